/*
 * Wires SettingActivity to its layout. onCreate registers this instance with its own
 * OnViewChangedNotifier before the base onCreate runs, restores the earlier notifier, and then
 * sets the content view. Setting the content view fires onViewChanged, which finds every view by
 * id and calls setupViews last. The screen reads no launch extras, so the builder only names the
 * target class.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import jp.co.weltalin.android.ychiebukuro.ui.view.SettingSwitchView;

/**
 * Binds the views of SettingActivity, then calls setupViews. Start it with intent(context).start().
 */
public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {
    /**
     * One notifier per activity, so view-change callbacks reach only this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers this activity as the listener before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; the override below then binds the views and runs setupViews.
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Home is passed to onHomeSelected, which toggles the drawer; returning true consumes the
        // event.
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // The drawer views must be bound before setupViews calls setupDrawer with them.
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout);
        navigationDrawer = (NavigationDrawerView) hasViews.internalFindViewById(R.id.navigationDrawer);
        pushLayout = (View) hasViews.internalFindViewById(R.id.setting_push_layout);
        pushProgress = (ProgressBar) hasViews.internalFindViewById(R.id.setting_push_progress);
        loginText = (TextView) hasViews.internalFindViewById(R.id.setting_login);
        // Each switch field must match a SettingSwitchView in the layout, or the cast throws.
        newAnswerSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_new_answer);
        newReplySwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_new_reply);
        bestAnswerSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_best_answer);
        voteSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_vote);
        resultBestAnswerSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_result_best_answer);
        supplementSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_supplement);
        empathySwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_empathy);
        questionGoodSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_question_good);
        answerGoodSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_answer_good);
        broadcastSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_push_broadcast);
        blogSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_local_blog);
        topUpdateSwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_local_top_update);
        searchHistorySwitch = (SettingSwitchView) hasViews.internalFindViewById(R.id.setting_search_history);
        // The blacklist row is a plain View; setupViews gives it its click listener.
        blacklistItem = (View) hasViews.internalFindViewById(R.id.setting_blacklist);
        // Runs last, once every view field and listener is in place.
        setupViews();
    }

    /**
     * Entry point for launching the settings screen.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Builds the launch intent; each method stores one extra under the key injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Targets the generated class, so the started activity goes through this binding.
         */
        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A plain Context cannot receive the result.
            if (context instanceof Activity) {
                // ActivityCompat also passes the options bundle kept by the builder; from a plain
                // Context the screen still starts, but no result comes back.
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
