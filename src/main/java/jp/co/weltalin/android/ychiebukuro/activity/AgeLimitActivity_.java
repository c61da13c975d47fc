/*
 * Binds AgeLimitActivity's views, reads its intent extras, and supplies an intent builder that
 * writes them. During onCreate it registers itself on a private notifier and reads the qid,
 * searchQuery and category extras before the superclass onCreate runs. Setting the layout then
 * triggers onViewChanged, which binds the toolbar, message and button, wires the button to
 * onActionClick and calls setupScreen. The builder's setters use the same keys that
 * readIntentExtras reads, and setIntent re-reads them when a new intent arrives.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public final class AgeLimitActivity_
    extends AgeLimitActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public AgeLimitActivity_() {
    }

    public static AgeLimitActivity_.IntentBuilder intentBuilder(Context context) {
        return new AgeLimitActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in viewInjector so that initInjector's listener registration lands there; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Extras were already read in initInjector, so setupScreen, reached through onViewChanged,
        // sees qid, searchQuery and category.
        setContentView(R.layout.activity_age_limit);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    /**
     * A field is only overwritten when its key is present. An intent lacking a key keeps the
     * earlier value, and an intent with no extras changes nothing.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        if (extras_.containsKey("qid")) {
            qid = extras_.getLong("qid");
        }
        if (extras_.containsKey("searchQuery")) {
            searchQuery = extras_.getString("searchQuery");
        }
        if (extras_.containsKey("category")) {
            // The stored value must be a CategoryBean; any other Serializable under this key fails
            // the cast with ClassCastException.
            category = ((CategoryBean) extras_.getSerializable("category"));
        }
    }

    /**
     * Refreshes the fields for the new intent but does not re-run setupScreen or checkAgeLimit;
     * the values are used the next time status 2 is handled.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        switch (_id) {
            // The toolbar home item goes to onBackClick, which tracks the back action and
            // finishes.
            case android.R.id.home:
                onBackClick();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.message));
        actionButton = ((Button) hasViews.internalFindViewById(R.id.action_btn));
        {
            // The click listener is only attached when the layout contains the action_btn id.
            if (actionButton!= null) {
                actionButton.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                AgeLimitActivity_.this.onActionClick();
                            }
                        });
            }
        }
        // Called after every bind, so each setContentView call logs the screen again and re-runs
        // the login or age check.
        setupScreen();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AgeLimitActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AgeLimitActivity_.class);
        }

        /**
         * Launch order: support fragment, then platform fragment, then Activity context. A plain
         * Context starts without a result, so requestCode is lost.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes the key that readIntentExtras looks for; renaming a key on one side
         * alone makes the extra silently absent.
         */
        public AgeLimitActivity_.IntentBuilder setQid(long qid) {
            super.extra("qid", qid);
            return this;
        }

        public AgeLimitActivity_.IntentBuilder setSearchQuery(String searchQuery) {
            super.extra("searchQuery", searchQuery);
            return this;
        }

        public AgeLimitActivity_.IntentBuilder setCategory(CategoryBean category) {
            super.extra("category", category);
            return this;
        }

    }

}
