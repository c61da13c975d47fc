/*
 * Returns true only for the exact strings open or active. A null status throws
 * NullPointerException.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public class OpenStatusCheck {
    public static Boolean isOpenOrActive(String status){
        return status.equals("open") || status.equals("active");
    }
}
