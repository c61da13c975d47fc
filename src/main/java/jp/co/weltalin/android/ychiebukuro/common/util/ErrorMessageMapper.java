/*
 * Maps an API error code to the string resource of its user-facing message; codes 1000 and 1001
 * share one message.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import jp.co.weltalin.android.ychiebukuro.R;

public class ErrorMessageMapper {
    public static int getErrorMessageRes(int errorApiCode) {
        switch (errorApiCode) {
            case 1000:
            case 1001:
                return R.string.user_status_message_1000;
            case 1002:
                return R.string.user_status_message_1002;
            case 8200:
                return R.string.user_status_message_8200;
            case 11:
                return R.string.user_status_message_11;
            case 1200:
                return R.string.user_status_message_1200;
            case 12:
                return R.string.user_status_message_12;
            case 13:
                return R.string.user_status_message_13;
        }
        // Unmapped codes return 0, which is never a valid resource id, so callers must check it
        // before resolving a string.
        return 0;
    }
}
