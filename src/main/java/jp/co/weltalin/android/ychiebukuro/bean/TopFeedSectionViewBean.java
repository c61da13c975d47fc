/*
 * Base for top-feed sections, carrying a section type, page and section index; equality also
 * covers ViewBean's fields.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TopFeedSectionViewBean extends ViewBean {
    String type;
    int page;
    int sectionIndex;

    public void setPage(int page) {
        this.page = page;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

}
