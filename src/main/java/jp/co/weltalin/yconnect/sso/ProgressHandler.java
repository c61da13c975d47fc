/*
 * Shows and hides a progress dialog fragment on handler messages: what 1 adds a
 * ProgressDialogFragment tagged "progress" to the current activity, and what 2 dismisses it.
 * Between pause and resume, incoming messages are copied into a queue and then replayed in arrival
 * order on resume. setActivity must be called before messages take effect; with no activity or a
 * destroyed one, they are dropped.
 */
package jp.co.weltalin.yconnect.sso;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Vector;

public class ProgressHandler extends Handler {
    private FragmentActivity mActivity;
    private boolean paused;
    private ProgressDialogFragment mProgressDialog;
    /**
     * Copies are stored because the Looper recycles a Message once handleMessage returns.
     */
    private Vector<Message> queues = new Vector<Message>();

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public void resume() {
        paused = false;
        // Draining from the head keeps the replay in the order the messages arrived.
        while(queues.size() > 0) {
            Message m = queues.elementAt(0);
            queues.removeElementAt(0);
            processMessage(m);
        }
    }

    public void handleMessage(Message msg) {
        if (paused) {
            Message m = new Message();
            m.copyFrom(msg);
            queues.add(m);
            return;
        }
        processMessage(msg);
    }

    public void pause() {
        paused = true;
    }

    private void processMessage(Message msg) {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 1: { // show
                // A second show while a dialog is shown does nothing, so one hide clears any
                // number of shows.
                if (mProgressDialog != null) {
                    break;
                }
                FragmentManager fm = mActivity.getSupportFragmentManager();
                // progress
                Bundle args = new Bundle();
                // A non-null obj must be a String; a null obj uses the default loading text.
                args.putString("Message", (msg.obj != null) ? (String)msg.obj : "読み込み中...");
                mProgressDialog = ProgressDialogFragment.newInstance();
                mProgressDialog.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(mProgressDialog, "progress");
                ft.commit();
                break;
            }
            case 2: { // hide
                if (mProgressDialog != null) {
                    // dismissAllowingStateLoss lets a hide run even after the activity has saved
                    // its state.
                    mProgressDialog.dismissAllowingStateLoss();
                    mProgressDialog = null;
                }
                break;
            }
        }
    }
}
