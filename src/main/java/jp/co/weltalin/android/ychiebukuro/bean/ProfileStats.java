/*
 * Immutable holder of three current values and three targets; a value and a target in the same
 * position (first, second, third) belong together.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Value;

/**
 * Progress towards the next grade, as shown by NextGradeInfoView. The constructor takes the three
 * current values (answers, best answers, best answer rate) and then the three targets of the
 * grade, in the same order.
 */
@Value
public class ProfileStats {

    private final int firstValue;

    private final int secondValue;

    private final int thirdValue;

    private final int firstTarget;

    private final int secondTarget;

    private final int thirdTarget;

}
