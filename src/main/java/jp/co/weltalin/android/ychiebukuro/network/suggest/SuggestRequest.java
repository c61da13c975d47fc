/*
 * Sends a search-suggestion query through the inherited searchSuggest call and parses the JSON
 * body into a SuggestResponse. Requests come from the Lombok builder, usually via forQuery, and
 * fetch builds the parameters from whichever fields are set.
 */
package jp.co.weltalin.android.ychiebukuro.network.suggest;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.SuggestSearchApi;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.suggest2.SuggestResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(setterPrefix = "set")
@EqualsAndHashCode(callSuper = false)
public class SuggestRequest extends SuggestSearchApi implements Fetchable<SuggestResponse> {
    /**
     * Lombok makes build() throw NullPointerException when query was never set, so forQuery is the
     * usual entry point.
     */
    @NonNull
    private String query;

    private Integer results;

    private Integer start;

    public static SuggestRequestBuilder forQuery(String query) {
        SuggestRequestBuilder suggestRequestBuilder = SuggestRequest.builder();
        suggestRequestBuilder.setQuery(query);
        return suggestRequestBuilder;
    }

    @Override
    public Single<SuggestResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();

        httpParameters.put("query", this.query);
        if (this.results != null) {
            httpParameters.put("results", this.results.toString());
        }
        // results and start are each added only when set, so either can be omitted on its own.
        if (this.start != null) {
            httpParameters.put("start", this.start.toString());
        }
        return searchSuggest(httpParameters, null).map(p -> new Gson().fromJson(p.getBody(), SuggestResponse.class));
    }

}
