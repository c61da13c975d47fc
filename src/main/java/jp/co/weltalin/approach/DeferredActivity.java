/*
 * Visible activity that starts DeferredInvisibleActivity for a result, then decides from that
 * result whether the deferred deep link completed or was canceled. It copies fallbackUrl, expire
 * and packageName from its own intent to the child, but only while the dispatcher holds a cancel
 * listener. The stopped flag, set in onStop, records whether this activity left the foreground
 * before the result arrived. Together with the listener, it picks the outcome.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DeferredActivity extends Activity {
    /**
     * False until onStop runs and never reset, so a single stop counts for the rest of this
     * instance's life.
     */
    private boolean stopped;
    private ApproachLogDispatcher dispatcher;

    /**
     * Launch DeferredInvisibleActivity.
     */
    private void startDeferredActivity() {
        // Without a listener there is no one to notify: the child is not started, no result will
        // arrive, and this activity does not finish itself.
        if (dispatcher.getCancelListener() == null) {
            Log.w("DeferredActivity " + hashCode(), " Unexpected Error: DeferredActivity may be recreated.");
        } else {
            final String fallbackUrl = getIntent().getStringExtra("fallbackUrl");
            // A missing expire extra becomes 0.
            final int expire = getIntent().getIntExtra("expire", 0);
            final String packageName = getIntent().getStringExtra("packageName");
            Intent next = new Intent(getApplicationContext(), DeferredInvisibleActivity.class);
            next.putExtra("fallbackUrl", fallbackUrl);
            next.putExtra("expire", expire);
            next.putExtra("packageName", packageName);
            Log.d("DeferredActivity " + hashCode(), "Deferred DeepLink started.");
            // Request code 200 is checked again in onActivityResult.
            this.startActivityForResult(next, 200);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final ApproachCancelListener listener = dispatcher.getCancelListener();
        Log.d("DeferredActivity " + hashCode(), "onActivityResult()");

        // Completed: this activity was stopped while the child ran, and no listener remains.
        if (requestCode == 200 && stopped && listener == null) {
            Log.d("DeferredActivity " + hashCode(), "Deferred DeepLink completed.");
        } else if (!stopped && listener != null) {
            Log.d("DeferredActivity " + hashCode(), "Deferred DeepLink canceled.");
            listener.onCancel();
            dispatcher.clearCancelListener();
        } else if (stopped && listener != null) {
            Log.w("DeferredActivity", "Unexpected Error: listener should be null");
        }
        // Every branch ends here, including the case with no listener and no stop, which only
        // logs.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeferredActivity " + hashCode(), "onCreate()");
        // Returns the process-wide dispatcher, so the listener read from it is shared state.
        dispatcher = ApproachComponents.createDispatcher(getApplicationContext());
        startDeferredActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DeferredActivity " + hashCode(), "onDestroy()");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("DeferredActivity " + hashCode(), "onNewIntent()");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DeferredActivity " + hashCode(), "onPause()");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("DeferredActivity " + hashCode(), "onRestart()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DeferredActivity " + hashCode(), "onResume()");
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("DeferredActivity " + hashCode(), "onStart()");
    }
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        Log.d("DeferredActivity " + hashCode(), "onStop()");
    }
}
