/*
 * View-less activity that reads fallbackUrl, expire and packageName from its intent, passes them
 * to the shared dispatcher's sendLog, and finishes inside onCreate. A missing expire becomes 0.
 * Finishing returns control to DeferredActivity's onActivityResult.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * A UI Less Activity for handling the Deferred Deeplink. This Activity does not contain any views.
 */
public class DeferredInvisibleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeferredInvActivity", "onCreate");
        String fallbackUrl = getIntent().getStringExtra("fallbackUrl");
        int expire = getIntent().getIntExtra("expire", 0);
        String packageName = getIntent().getStringExtra("packageName");

        ApproachLogDispatcher dispatcher =
                ApproachComponents.createDispatcher(getApplicationContext());
        dispatcher.sendLog(fallbackUrl, expire, packageName);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d("DeferredInvActivity", "onDestroy");
        super.onDestroy();
    }
}
