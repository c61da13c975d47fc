/*
 * Builds search, stream, ranking, suggestion and feed requests for question lists and maps each
 * response into the app's beans. Every network call goes through dedupRequest from RequestModel
 * and is returned as a Single. Most search methods share one shape: a sort, a sort order, a start
 * position, a page size of 20 and a status, where a did of null or 0 means no category filter. Two
 * paged lists keep their own time windows in fields. Related questions and ranked questions are
 * cached in memory, keyed by did and by keyword.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.annotation.SuppressLint;

import androidx.collection.LongSparseArray;

import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.feed.FeedGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.request.ranking.RankingGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.bridge.SearchRequest;
import jp.co.weltalin.android.ychiebukuro.network.streamget.StreamGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.suggest.SuggestRequest;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.ranking.RankingGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.stream.StreamGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.suggest2.SuggestResponse;

public class QuestionListModel extends RequestModel {

    /**
     * Time window for fetchOpenQuestions. It stays empty until that method is called with start 1,
     * and is then reused for every later page so the pages come from the same range.
     */
    private String fromTime = "";
    private String toTime = "";
    /**
     * A separate window for fetchRecentQuestions, so paging one list never moves the other list's
     * window.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Ranking results per keyword from fetchQuestionsByKeyword. The constructor replaces this
     * initial map, and in this class entries are only added or overwritten, never removed.
     */
    private HashMap<String, QuestionBean[]> questionCache = new HashMap<String, QuestionBean[]>();
    /**
     * Related-question arrays per did from fetchRelatedQuestions. Once a did has a stored array,
     * later calls return it without a request.
     */
    private LongSparseArray<QuestionBean[]> questionListCache;

    public QuestionListModel(ModelProvider repository) {
        questionCache = new HashMap<>();
        questionListCache = new LongSparseArray<>();
    }

    public Single<SearchResultBean> fetchQuestionsByUser(String accessToken, long chiecoin) {
        // Delegates to fetchFilteredQuestions with updated, desc, first page and status available.
        // chiecoin fills the did slot, so 0 means no category filter, and accessToken fills the
        // query slot.
        return fetchFilteredQuestions("updated", "desc", 1L, "available", chiecoin, accessToken);
    }

    public Single<SearchResultBean> fetchOpenQuestions(long start) {
        // Only the first page recomputes the window: the last 24 hours (86,400,000 ms), ending 5
        // seconds before now. Later pages reuse it, so items posted in the meantime do not shift
        // the paging. Calling first with any other start sends empty dates.
        if (start == 1) {
            fromTime = DateUtils.formatCompact(System.currentTimeMillis() - 60 * 60 * 24 * 1000L);
            toTime = DateUtils.formatCompact(System.currentTimeMillis() - 5000);
        }
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setStatus("open");
        builder.setSort("created");
        builder.setSortOpt("desc");
        builder.setStart(start);
        builder.setResults(20L);
        builder.setDateTarget("updated");
        builder.setStartDate(fromTime);
        builder.setEndDate(toTime);
        // Drops the categories in ExcludedCategoryFilter.ids and caps three content scores at 0.5.
        builder.setExclusionDids(ExcludedCategoryFilter.ids);
        builder.setQadultMaxScore(0.5D);
        builder.setQunpleasantMaxScore(0.5D);
        builder.setQinsubstantialMaxScore(0.5D);
        // Mapped with fromSearchResponse, as in fetchRecentQuestions. The other search methods
        // here use fromQuestionListResponse.
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromSearchResponse(response.getResult()));
    }

    public Single<QuestionBean[]> fetchRelatedQuestions(final long did) {
        // A cache hit returns the stored array itself, so changes a caller makes to those beans
        // also show in later hits.
        if (questionListCache.get(did) != null) {
            return Single.just(questionListCache.get(did));
        }
        // did is both the cache key and the id passed to forQid.
        return dedupRequest(StreamGetRequest.forQid(did).build())
                .map(response -> {
                    StreamGetResponse.StreamGetFeed.StreamGetResult.StreamGetResultListItem[] items = response.getFeed().getResult().getList();
                    QuestionBean[] questions = new QuestionBean[items.length];
                    for (int i = 0; i < items.length; i++) {
                        StreamGetResponse.StreamGetFeed.StreamGetResult.StreamGetResultListItem item = items[i];
                        // Only the title, post date, image URL and qid come from the item. The
                        // other constructor slots get zero or empty values, and the last gets
                        // "-1". Line breaks are removed from the title before
                        // TextFormatter.format.
                        questions[i] = new QuestionBean(
                                0,
                                TextFormatter.format(item.getTitle().replace("\n","")),
                                "",
                                item.getPostDate(),
                                "",
                                0,
                                0L,
                                item.getImageUrl(),
                                false, 0, "", "",
                                item.getQid(),
                                0L, 0, 0, 0, "", "-1");
                        questions[i].setCategory(new CategoryBean(
                                item.getCategoryName(), item.getCategoryId(), 0, 0, 0, null, null));
                        questions[i].setAnsCount(item.getAnsNum());
                    }
                    // The array is stored only after a successful mapping. A failed request leaves
                    // no entry, so the next call requests again.
                    questionListCache.put(did, questions);
                    return questions;
                });
    }

    public Single<SearchResultBean> fetchQuestionsByPeriod(
            long chiecoin, Long startDate, Long endDate) {
        // chiecoin fills the did slot of fetchAnsweredQuestionsInPeriod. Both epoch times are
        // turned into compact date strings first.
        return fetchAnsweredQuestionsInPeriod("updated", "desc", 1L, chiecoin,
                DateUtils.formatCompact(startDate), DateUtils.formatCompact(endDate));
    }

    public Single<SearchResultBean> fetchAnsweredQuestions(
            String accessToken, Long startDate, Long endDate) {
        // accessToken fills the query slot and the status is fixed to answered, over the given
        // updated-date range.
        return fetchQuestionsByQueryAndPeriod("updated", "desc", 1L, "answered",
                accessToken, DateUtils.formatCompact(startDate), DateUtils.formatCompact(endDate));
    }

    public Single<SearchResultBean> fetchFilteredQuestions(String sort, String sortOpt, Long start,
            String status, Long did, String query) {
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setSort(sort);
        builder.setSortOpt(sortOpt);
        builder.setStart(start);
        builder.setResults(20L);
        builder.setStatus(status);
        // A null or zero did becomes null so that no category filter is sent. For example, 0L
        // gives null and 123L stays 123.
        builder.setDid(did == null || did.equals(0L) ? null : did);
        builder.setQuery(query);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    /**
     * Like fetchFilteredQuestions but without a query. The status is fixed to answered, and
     * results are limited to items whose updated date lies between the two compact date strings.
     */
    public Single<SearchResultBean> fetchAnsweredQuestionsInPeriod(String sort, String sortOpt,
            Long start, Long did, String startDate, String endDate) {
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setSort(sort);
        builder.setSortOpt(sortOpt);
        builder.setStart(start);
        builder.setResults(20L);
        builder.setStatus("answered");
        builder.setDid(did == null || did.equals(0L) ? null : did);
        builder.setDateTarget("updated");
        builder.setStartDate(startDate);
        builder.setEndDate(endDate);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    /**
     * Like fetchAnsweredQuestionsInPeriod, but it takes a status and a query from the caller
     * instead of a did.
     */
    public Single<SearchResultBean> fetchQuestionsByQueryAndPeriod(String sort, String sortOpt,
            Long start, String status, String query, String startDate, String endDate) {
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setSort(sort);
        builder.setSortOpt(sortOpt);
        builder.setStart(start);
        builder.setResults(20L);
        builder.setStatus(status);
        builder.setQuery(query);
        builder.setDateTarget("updated");
        builder.setStartDate(startDate);
        builder.setEndDate(endDate);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    /**
     * Lists a user's questions by nickname, newest first. The status argument goes into the target
     * field, not into status, and the access token is sent with the search.
     */
    public Single<SearchResultBean> fetchQuestionsByNickname(String nickname, String status,
            Long start, String accessToken) {
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setNickname(nickname);
        builder.setSort("created");
        builder.setSortOpt("desc");
        builder.setTarget(status);
        builder.setStart(start);
        builder.setResults(20L);
        builder.setAccessToken(accessToken);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    /**
     * Same request as fetchFilteredQuestions, except that the page size comes from limit instead
     * of 20.
     */
    public Single<SearchResultBean> fetchFilteredQuestionsWithLimit(String sort, String sortOpt,
            Long start, String status, Long did, String query, Long limit) {
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setSort(sort);
        builder.setSortOpt(sortOpt);
        builder.setStart(start);
        builder.setResults(limit);
        builder.setStatus(status);
        builder.setDid(did == null || did.equals(0L) ? null : did);
        builder.setQuery(query);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    public Single<String[]> fetchSuggestions(String query) {
        // An empty query returns an empty array without any request. A null query throws
        // NullPointerException here, before any Single exists.
        if (query.isEmpty()) {
            return Single.just(new String[] {});
        }
        return dedupRequest(SuggestRequest.forQuery(query).build())
                .map(SuggestResponse::getResult);
    }

    public Single<QuestionBean[]> fetchQuestionsByKeyword(String keyword,
            boolean forceUpdate) {
        // forceUpdate skips the cached array, but the fresh result still replaces it. Without
        // forceUpdate, a keyword is requested again only while nothing is stored for it.
        if (!forceUpdate && questionCache.get(keyword) != null) {
            return Single.just(questionCache.get(keyword));
        }
        RankingGetRequest.RankingGetRequestBuilder builder = RankingGetRequest.createBuilder();
        builder.type(keyword);
        // Ranking requests ask for 50 entries, not the 20 used by the searches.
        builder.results(50L);
        return dedupRequest(builder.build())
                .map(response -> {
                    RankingGetResponse.Feed.Entry[] entries = response.getFeed().getEntry();
                    QuestionBean[] questions = new QuestionBean[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        RankingGetResponse.Feed.Entry entry = entries[i];
                        // The ranking count fills the first slot, the date fields stay empty, and
                        // the entry id takes the slot that fetchRelatedQuestions fills with qid.
                        questions[i] = new QuestionBean(
                                entry.getCount(),
                                TextFormatter.format(entry.getTitle().replace("\n","")),
                                "",
                                "",
                                "",
                                0,
                                0L,
                                entry.getImageUrl(),
                                false, 0, "", "",
                                entry.getId(),
                                0L, 0, 0, 0, "", "-1");
                    }
                    questionCache.put(keyword, questions);
                    return questions;
                });
    }

    public Single<SearchResultBean> fetchRecentQuestions(long start) {
        // Same first-page window rule as fetchOpenQuestions, kept in startTime and endTime
        // instead.
        if (start == 1) {
            startTime = DateUtils.formatCompact(System.currentTimeMillis() - (60 * 60 * 24 * 1000L));
            endTime = DateUtils.formatCompact(System.currentTimeMillis() - 5000);
        }
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setStatus("open");
        builder.setSort("created");
        builder.setSortOpt("desc");
        builder.setStart(start);
        builder.setResults(20L);
        builder.setDateTarget("updated");
        builder.setStartDate(startTime);
        builder.setEndDate(endTime);
        builder.setExclusionDids(ExcludedCategoryFilter.ids);
        builder.setQadultMaxScore(0.5D);
        builder.setQunpleasantMaxScore(0.5D);
        builder.setQinsubstantialMaxScore(0.5D);
        // A fixed keyword query and setUseQhs(true) are the only request differences from
        // fetchOpenQuestions.
        builder.setQuery("(至急 大至急 急ぎ 緊急) -急いでない -緊急事態宣言 -緊急事態 -緊急小口資金");
        builder.setUseQhs(true);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromSearchResponse(response.getResult()));
    }

    public Single<SearchResultBean> fetchQuestionsByFilter(final long did
            , boolean isExcludeSpecial, final boolean isBoxMode) {
        // 現在時刻を10分単位に切り捨てて整形する
        final long time = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat time_format =
                new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        // Integer division drops the remainder below 600,000 ms. For example, 12:37:45 becomes
        // 12:30:00, which is then formatted as yyyyMMddHHmm in the device locale.
        String referenceTime = time_format.format(new Date(time / (10 * 60 * 1000) * (10 * 60 * 1000)));

        final List<Long> isExclusionDids = new ArrayList<>();

        // With isExcludeSpecial, one fixed did is excluded. Otherwise an empty exclusion list is
        // sent.
        if (isExcludeSpecial) {
            isExclusionDids.add(2078297353L);
        }

        // Three days back is 3 × 86,400,000 = 259,200,000 ms. Unlike the paged lists, the window
        // ends at now, not 5 seconds earlier, and is recomputed on every call.
        final String startDate = DateUtils.formatCompact(System.currentTimeMillis() - (60 * 60 * 24 * 1000L * 3));
        final String endDate = DateUtils.formatCompact(System.currentTimeMillis());

        // Oldest first, up to 100 items, with no start set. isBoxMode chooses status new over
        // open, and did 0 means no category filter.
        SearchRequest.SearchRequestBuilder builder = SearchRequest.builder();
        builder.setSort("created");
        builder.setSortOpt("asc");
        builder.setResults(100L);
        builder.setStatus(isBoxMode ? "new" : "open");
        builder.setDid(did == 0L ? null : did);
        builder.setExclusionDids(isExclusionDids);
        builder.setDateTarget("updated");
        builder.setStartDate(startDate);
        builder.setEndDate(endDate);
        return dedupRequest(builder.build())
                .map(response -> SearchResultBean.fromQuestionListResponse(response.getResult()));
    }

    /**
     * Returns the raw FeedGetResponse without mapping. page is widened to long, and the bucket is
     * a fixed string.
     */
    public Single<FeedGetResponse> fetchFeed(String accessToken,
            String rankDid, String sdate, String edate, List<Interest> interests, int page) {
        FeedGetRequest.FeedGetRequestBuilder builder = FeedGetRequest.builderWithAccessToken(accessToken);
        builder.bucket("mfn_2255.bucket1");
        builder.rankDid(rankDid);
        builder.rankSdate(sdate);
        builder.rankEdate(edate);
        builder.keywordList(interests);
        builder.page((long) page);
        return dedupRequest(builder.build());
    }

    /**
     * Continues a feed using only the given next token. No rank, keyword or page filters are set.
     */
    public Single<FeedGetResponse> fetchFeedNext(String accessToken, String next) {
        FeedGetRequest.FeedGetRequestBuilder builder = FeedGetRequest.builderWithAccessToken(accessToken);
        builder.nextParam(next);
        return dedupRequest(builder.build());
    }
}
