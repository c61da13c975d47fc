/*
 * Same check as OpenStatusCheck: true only for open or active, and a null status throws
 * NullPointerException.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public class QuestionStatus {
    public static Boolean isOpenOrActive(String status) {
        return status.equals("open") || status.equals("active");
    }
}
