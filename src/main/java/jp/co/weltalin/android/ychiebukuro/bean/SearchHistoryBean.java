/*
 * Holds one saved search: id, query text, category id and name, and update time. The no-arg
 * constructor leaves query null, categoryName "" and the numbers at 0. Only query and category
 * have setters, so id and updateDate come solely from the full constructor.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 検索履歴モデルクラス
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class SearchHistoryBean {
    @Getter
    private long id = 0;
    @Setter
    @Getter
    private String query;
    @Setter
    @Getter
    private long categoryId = 0;
    @Setter
    @Getter
    private String categoryName = "";
    @Getter
    private long updateDate = 0;

    public SearchHistoryBean(long id, String query, long categoryId, String categoryName, long updateDate) {
        this.id = id;
        this.query = query;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.updateDate = updateDate;
    }
}
