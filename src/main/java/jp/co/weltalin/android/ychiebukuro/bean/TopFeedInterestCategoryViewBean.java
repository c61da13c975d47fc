/*
 * Describes one top-feed section that shows a titled list of categories and the listener to call
 * when one is clicked; equals and hashCode also compare the inherited section fields.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedInterestCategoryView;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TopFeedInterestCategoryViewBean extends TopFeedSectionViewBean {
    List<TopFeedCategoryBean> categories;
    String title;
    TopFeedInterestCategoryView.OnCategoryClickListener onClickCategoryListener;

    public void setCategories(List<TopFeedCategoryBean> categories) {
        this.categories = categories;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
