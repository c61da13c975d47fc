/*
 * Shows the reasons a question, answer or reply can be reported, and sends the chosen one.
 * setupViews sets up the toolbar, turns two link labels in the description and footer texts into
 * clickable spans, and loads the reasons. loadReportOptions builds one radio button per reason and
 * uses the reason key as the button id, and startPushRegistration posts that id with the three
 * target ids. A failed load shows the error layout, whose retry button reloads. A failed post
 * offers a retry that runs the post again.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.ClickableSpanHelper;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;

public class ReportActivity extends BaseActivity {

    Toolbar toolbar;

    View contentView;

    TextView descriptionText;

    TextView footerText;

    RadioGroup optionGroup;

    ProgressBar progressBar;

    LinearLayout errorLayout;

    /**
     * The three ids are nullable and passed to both the fetch and the post as they are. A missing
     * extra leaves the field null.
     */
    Long questionId;

    Long answerId;

    Long replyId;

    void startPushRegistration() {
        // -1 means no radio button is checked, which only happens when no reasons were loaded,
        // because the first one is checked. In that case a toast is shown and nothing is sent.
        // Otherwise the checked id is the reason key set by loadReportOptions.
        if (optionGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.report_no_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        disposables.add(withProgress(getCategoryNameModel().postReport(questionId , answerId , replyId, optionGroup.getCheckedRadioButtonId()))
            .subscribe(
                res -> {
                    Toast.makeText(this, R.string.report_sent, Toast.LENGTH_SHORT).show();
                    finish();
                }
        , this::handleSubmitError));
    }

    /**
     * 送信に失敗した時の再実行処理.
     * @param e {Throwable} エラー.
     */
    public void handleSubmitError(Throwable e) {
        handleErrorWithRetry(e, this::startPushRegistration, true);
    }

    /**
     * リンクを開く.
     *
     * @param url String
     */
    private void openUrl(String url) {
        UrlUtils.openUrl(this, url);
    }

    /**
     * Only finishes the activity. The cancel button calls it.
     */
    void checkLogin() {
        finish();
    }

    void onHomeSelected() {
        finish();
    }

    /**
     * Called by the error layout's retry button, and runs the reason load again.
     */
    void subscribeMaintenance() {
        loadReportOptions();
    }

    /**
     * Shows exactly one of the content and the error layout.
     */
    private void setErrorState(boolean error) {
        if (!error) {
            contentView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    private void loadReportOptions() {
        // withFinallyAction hides the progress bar whether the fetch succeeds or fails.
        disposables.add(RxSingleUtils.withFinallyAction(getCategoryNameModel().fetchReportReasons(questionId , answerId , replyId), () -> progressBar.setVisibility(View.GONE)).subscribe(options -> {
            for (int i = 0; i < options.size(); i++) {
                RadioButton button = (RadioButton) View.inflate(this, R.layout.item_report_option, null);
                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The reason key becomes the button id, so checking a button selects that key. For
                // example, an entry with key 7 gives a button with id 7, and 7 is what gets
                // posted.
                button.setId(options.keyAt(i));
                button.setText(options.get(options.keyAt(i)));
                if (i == 0) {
                    button.setChecked(true);
                }
                optionGroup.addView(button);
            }

            setErrorState(false);
        }, e -> setErrorState(true)));
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_beta);
        }

        // Keys 0 and 1 must match the cases in onSpanClick below. The strings are the link labels
        // passed to createClickableText for both texts.
        SparseArray<String> links = new SparseArray<String>();
        links.append(0, "ガイドライン");
        links.append(1, "利用規約");

        ClickableSpanHelper.OnSpanClickListener onSpanClickListener = new ClickableSpanHelper.OnSpanClickListener() {
            @Override
            public void onSpanClick(int key) {
                // Maps a span key to the page it opens. Keys other than 0 and 1 do nothing.
                switch (key) {
                    case 0:
                        openUrl("https://terms.example/common/terms/chapter1/#cf5th ");
                        break;
                    case 1:
                        openUrl("https://terms.example/docs/info/terms/");
                        break;
                }
            }
        };

        descriptionText.setText(ClickableSpanHelper.createClickableText(
                descriptionText.getText().toString(),
                links, onSpanClickListener));
        // The clickable spans only receive taps when the TextView has a LinkMovementMethod. The
        // footer below needs the same setup.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        footerText.setText(ClickableSpanHelper.createClickableText(
                footerText.getText().toString(),
                links, onSpanClickListener));
        footerText.setMovementMethod(LinkMovementMethod.getInstance());

        loadReportOptions();
    }

}
