package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TabHostView;

/**
 * Binds the views and launch extras of MyChiebukuroActivity, then calls setupViews. Start it with
 * intent(context).nickname(name).start(); without a nickname it shows the signed-in user's page, and
 * page(n) opens it at tab n (0 profile, 1 questions, 2 answers, 3 favourites).
 */
public final class MyChiebukuroActivity_ extends MyChiebukuroActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_my_chiebukuro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A field keeps its current value when its key is absent.
        if (extras_ != null) {
            if (extras_.containsKey("nickname")) {
                nickname = extras_.getString("nickname");
            }
            if (extras_.containsKey("page")) {
                page = extras_.getInt("page");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected(item);
            return true;
        }
        if (item.getItemId() == R.id.menu_block) {
            blockUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout);
        navigationDrawer = (NavigationDrawerView) hasViews.internalFindViewById(R.id.navigationDrawer);
        tabHostView = (TabHostView) hasViews.internalFindViewById(R.id.my_chiebukuro_tabs);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.my_chiebukuro_progress);
        errorText = (TextView) hasViews.internalFindViewById(R.id.my_chiebukuro_error);
        retryButton = (Button) hasViews.internalFindViewById(R.id.my_chiebukuro_retry);
        // Runs last, once every view field and listener is in place.
        setupViews();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Starting through a fragment lets that fragment receive the result of startForResult.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Builds the launch intent; each method stores one extra under the key injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, MyChiebukuroActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MyChiebukuroActivity_.class);
            supportFragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment gets the result when there is one; a plain Context cannot receive it.
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ nickname(String nickname) {
            return super.extra("nickname", nickname);
        }

        public IntentBuilder_ page(int page) {
            return super.extra("page", page);
        }
    }
}
