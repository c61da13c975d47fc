/*
 * Wraps a search history entry with display state: whether it is registered on home, an age-limit
 * flag, and the listener for bookmark taps. Only home registration can change after construction.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 検索履歴ビュー用クラス
 */
@Getter
@EqualsAndHashCode
@ToString
public class SearchHistoryViewBean {
    private SearchHistoryBean searchHistoryBean;
    @Setter
    private boolean isHomeRegistered = false;
    private BookmarkClickListener bookmarkClickListener = null;
    private boolean isAgeLimit;

    public SearchHistoryViewBean(SearchHistoryBean searchHistoryBean, boolean homeRegistered, BookmarkClickListener bookmarkClickListener, boolean ageLimit) {
        this.searchHistoryBean = searchHistoryBean;
        this.isHomeRegistered = homeRegistered;
        this.bookmarkClickListener = bookmarkClickListener;
        this.isAgeLimit = ageLimit;
    }

    /**
     * Receives the view bean whose bookmark was tapped.
     */
    public interface BookmarkClickListener{
        void onBookmarkClick(SearchHistoryViewBean viewBean);
    }
}
