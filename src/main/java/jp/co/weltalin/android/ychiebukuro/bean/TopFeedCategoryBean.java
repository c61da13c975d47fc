/*
 * Builds a category-and-algorithm pair for a top-feed entry from a network feed record, or a
 * placeholder when the record lacks a category.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.text.TextUtils;

import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse.Feed.Response.Result.FeedSection.FeedList;
import lombok.Value;

@Value
public class TopFeedCategoryBean {
    CategoryBean category;
    String algorithm;

    public static TopFeedCategoryBean fromNetwork(FeedList feed) {
        TopFeedCategoryBean categoryBean = new TopFeedCategoryBean(CategoryBean.EMPTY, "");
        // If either field is empty, the result is CategoryBean.EMPTY with an empty algorithm;
        // otherwise categoryId must parse as a long, or Long.valueOf throws NumberFormatException.
        if (TextUtils.isEmpty(feed.categoryName) || TextUtils.isEmpty(feed.categoryId)) {
            return categoryBean;
        }
        return new TopFeedCategoryBean(
                new CategoryBean(feed.categoryName, Long.valueOf(feed.categoryId), 0, 0, 0, null, null),
                feed.algorithm
        );
    }
}
