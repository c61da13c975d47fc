/*
 * Reuses the whole OneTapLoginActivity flow and changes only the login type reported to events and
 * LoginFlow.
 */
package jp.co.weltalin.yconnect.sso;

public class PromotionLoginActivity extends OneTapLoginActivity {

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.PROMOTION_LOGIN;
    }

}
