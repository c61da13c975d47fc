/*
 * Puts a custom progress view, inflated from appsso_dialog_progress, into an AppCompat
 * AlertDialog. Callers can set its message at any time, before or after the dialog has been
 * created.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.weltalin.yconnect.sdk.R;

/**
 * The constructor is package-private, so only code in this package creates the dialog.
 */
public class ProgressDialog extends androidx.appcompat.app.AlertDialog {

    private TextView messageView;
    private ProgressBar progressBar; //progress
    private CharSequence pendingMessage;

    /**
     * Kept for the LayoutInflater in onCreate.
     */
    private Context context;

    ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    //setMessage が呼ばれた場合は progressBar と messageView がまだ生成されていないため保留する
    //progressBar と messageView が生成した後で保留された変数があれば setMessage を呼ぶ
    public void setMessage(CharSequence message) {
        if (progressBar != null && messageView != null) {
            messageView.setText(message);
        } else {
            // Only the last message set before onCreate is kept; earlier ones are overwritten.
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both views must be looked up before the pending message is applied, because setMessage
        // writes to the view only when both fields are set.
        View view = LayoutInflater.from(context).inflate(R.layout.appsso_dialog_progress, null);

        // If either id is missing from the layout, a field stays null. Later setMessage calls then
        // only update pendingMessage, which is not applied again.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.messageView = (TextView) view.findViewById(R.id.message);

        setView(view);

        // A message set before onCreate waits in pendingMessage. A null one is never applied.
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        // The superclass onCreate runs only after the view is set up and the message applied.
        super.onCreate(savedInstanceState);
    }
}
