package jp.co.weltalin.android.ychiebukuro.common.util;

public class ErrorMessageMapper {
    /**
     * Maps API error codes to string resource ids. Codes 1000 and 1001 share one message. Unknown
     * codes return 0, which is never a valid resource id, so callers must check for it.
     */
    public static int getErrorMessageRes(int errorApiCode) {
        switch (errorApiCode) {
            case 1000:
            case 1001:
                return 2131886692;
            case 1002:
                return 2131886693;
            case 8200:
                return 2131886696;
            case 11:
                return 2131886695;
            case 1200:
                return 2131886697;
            case 12:
                return 2131886691;
            case 13:
                return 2131886694;
        }
        return 0;
    }
}
