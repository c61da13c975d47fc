/*
 * Exposes AppealFunctionModel through a static factory that builds a new instance on every call.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.Context;

public final class AppealFunctionModelImpl extends AppealFunctionModel {
    public static AppealFunctionModelImpl getInstance(Context context) {
        return new AppealFunctionModelImpl(context);
    }

    private AppealFunctionModelImpl(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {

    }
}
