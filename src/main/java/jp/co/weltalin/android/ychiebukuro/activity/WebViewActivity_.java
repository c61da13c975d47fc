/*
 * Wires WebViewActivity to its layout. During onCreate it swaps in its own OnViewChangedNotifier,
 * registers itself as a listener and copies the "loadUrl" extra into homeUrl, all before the
 * parent onCreate runs. Calling setContentView notifies the listener, and onViewChanged then binds
 * the view fields, attaches the toolbar click handlers and finally calls setupViews. IntentBuilder
 * assembles the launching Intent and picks which component starts it for a result.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

@SuppressLint("Registered")
public final class WebViewActivity_ extends WebViewActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that holds this activity as its listener and fires on every
     * setContentView variant.
     */
    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public WebViewActivity_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener, called inside
        // injectBeforeCreate, attaches to bindingHelper; the previous notifier is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(bindingHelper);
        injectBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Setting the layout triggers onViewChanged and therefore setupViews, so homeUrl must
        // already hold any "loadUrl" extra at this point.
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        onNewIntentSetter(newIntent);
    }

    private void injectBeforeCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        onNewIntentSetter(getIntent());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindingHelper.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intentBuilder(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = (WebView) hasViews.internalFindViewById(R.id.web_view_web);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.web_view_progress_bar);
        stopButton = (ImageButton) hasViews.internalFindViewById(R.id.web_view_stop);
        reloadButton = (ImageButton) hasViews.internalFindViewById(R.id.web_view_reload);
        backButton = (ImageButton) hasViews.internalFindViewById(R.id.web_view_back);
        forwardButton = (ImageButton) hasViews.internalFindViewById(R.id.web_view_forward);
        titleView = (TextView) hasViews.internalFindViewById(R.id.web_view_title);
        View view_web_view_home = hasViews.internalFindViewById(R.id.web_view_home);
        // The null checks let a layout that omits a view skip its click handler instead of
        // failing.
        if (view_web_view_home!= null) {
            view_web_view_home.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.onHomeClick();
                }

            }
            );
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.checkLogin();
                }

            }
            );
        }
        if (forwardButton!= null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.refreshUserData();
                }

            }
            );
        }
        if (reloadButton!= null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.subscribeMaintenance();
                }

            }
            );
        }
        if (stopButton!= null) {
            stopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.startPushRegistration();
                }

            }
            );
        }
        setupViews();
    }

    private void onNewIntentSetter(Intent intent) {
        // homeUrl is overwritten only when the "loadUrl" key is present; otherwise the default
        // stays.
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("loadUrl")) {
                homeUrl = ((String) extras_.getString("loadUrl"));
            }
        }
    }

    /**
     * Builds the Intent for this activity; the extra added by withLoadUrl is the one
     * onNewIntentSetter reads.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.app.Fragment appFragment;
        private Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WebViewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder withLoadUrl(String loadUrl) {
            return super.extra("loadUrl", loadUrl);
        }

        /**
         * Uses the fragment's activity as the context but keeps the fragment, so startForResult
         * delivers the result to the fragment.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_ .class);
            this.supportFragment = fragment;
        }

    }

}
