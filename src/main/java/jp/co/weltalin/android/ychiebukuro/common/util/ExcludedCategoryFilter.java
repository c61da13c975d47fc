/*
 * Checks categories or raw ids against one fixed list of excluded category ids. A category counts
 * as excluded when either its own id or its parent id is on the list.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public class ExcludedCategoryFilter {

    public final static List<Long> ids = Arrays.asList(
            2078297371L,
            2080401254L,
            2080401256L,
            2080401258L,
            2080401260L,
            2080401262L,
            2080401264L,
            2080401266L,
            2080401268L,
            2080401270L,
            2080401272L,
            2080401274L,
            2080401276L,
            2080401278L
    );

    public static boolean containsAnyCategory(CategoryBean... categories) {
        for (int i = 0; i < categories.length; i++) {
            // Each category is tested on both getDid() and getParent(), so a child of an excluded
            // category also matches. A null element throws NullPointerException, and an empty
            // argument list returns false.
            if(ids.contains(categories[i].getDid()) || ids.contains(categories[i].getParent())){
                return true;
            }
        }
        return false;
    }

    /**
     * Each long is boxed to Long for the lookup. No ids returns false, and the first match returns
     * true at once.
     */
    public static boolean containsAnyId(long... categoryIds) {
        for (int i = 0; i < categoryIds.length; i++) {
            if(ids.contains(categoryIds[i])){
                return true;
            }
        }
        return false;
    }

}
