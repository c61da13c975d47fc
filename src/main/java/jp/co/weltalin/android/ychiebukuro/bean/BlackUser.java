/*
 * Bean for one blacklisted user, made from an entry of the blacklist response; fromResponses maps
 * a whole array in order, one bean per entry.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.List;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserGetBlacklistResponse;
import lombok.Data;

@Data
public class BlackUser {

    public static final BlackUser EMPTY = new BlackUser("", "");

    private final String nickname;

    private final String chieName;

    public static BlackUser fromResponse(UserGetBlacklistResponse.Feed.Entry source) {
        // Only chieName passes through TextFormatter.format. The nickname is kept exactly as
        // received.
        return new BlackUser(source.getNickname(), TextFormatter.format(source.getChieName()));
    }

    @NonNull
    public static List<BlackUser> fromResponses(@NonNull final UserGetBlacklistResponse.Feed.Entry[] source) {
        // An empty array yields a new mutable list, so callers can add to it safely.
        if (source.length == 0) {
            return new ArrayList<>();
        }
        final List<BlackUser> result = new ArrayList<>();
        // Keeps the response order; each entry goes through fromResponse, so a null entry would
        // throw there.
        for (final UserGetBlacklistResponse.Feed.Entry entry : source) {
            result.add(fromResponse(entry));
        }
        return result;
    }

}
