/*
 * Decides whether a question may be shown. The question is rejected when its category or
 * sub-category id appears in either CategoryIds list, or when its adult-quality flag is "1".
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.CategoryIds;

public class CategoryFilter {
    public static boolean isEligible(QuestionBean question) {
        // All four checks must fail for the question to pass. A null category or sub-category
        // counts as no match instead of throwing.
        boolean hasNoUnwantedCategory = !(containsPrimary(question.getCategory()) || containsPrimary(question.getSubCategory()) || containsSecondary(question.getCategory()) || containsSecondary(question.getSubCategory()));
        // Only the exact string "1" marks a question as adult. A null or any other value passes.
        boolean isNonAdult = !"1".equals(question.getIsAdultQuality());
        return hasNoUnwantedCategory && isNonAdult;
    }

    private static boolean containsSecondary(CategoryBean category) {
        // getDid() is boxed to match the Long entries in the list. A question with null category
        // and sub-category and adult flag "0" is eligible.
        return category != null && CategoryIds.secondaryIds.contains(category.getDid());
    }

    private static boolean containsPrimary(CategoryBean category) {
        return category != null && CategoryIds.primaryIds.contains(category.getDid());
    }
}
