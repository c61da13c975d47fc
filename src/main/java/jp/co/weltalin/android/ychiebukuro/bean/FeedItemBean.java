/*
 * Holds one feed entry's author, title, description and category plus a visibility flag, each of
 * which can be reassigned through its setter.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Getter;
import lombok.Setter;

public final class FeedItemBean {
    @Getter private SearchHistoryViewBean author;
    @Getter private String title;
    @Getter private String description;
    @Getter @Setter private CategoryBean category;
    /**
     * Starts true, so a new item counts as visible until setVisible(false) is called.
     */
    @Getter @Setter private boolean visible = true;

    public void setAuthor(SearchHistoryViewBean author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
