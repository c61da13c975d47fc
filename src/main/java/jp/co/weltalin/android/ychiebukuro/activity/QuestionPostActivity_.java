/*
 * Launch and view-binding glue for the question post screen. PostIntentBuilder stores five extras
 * under fixed keys, and loadCategorySuggestions copies them into inherited fields during onCreate
 * and again on every setIntent. onCreate makes this instance's notifier current while initBinding
 * registers the activity, restores the prior notifier after the superclass runs, and then sets the
 * layout. Every setContentView overload fires the notifier, so onViewChanged looks up the view
 * fields by id, wires click handlers on the views that are present, and ends by calling
 * refreshUserData.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.PopupLayout;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionTextCountView;

public final class QuestionPostActivity_ extends QuestionPostActivity implements HasViews, OnViewChangedListener {
    /**
     * Owned by this instance; it is current only during initBinding, which is when the activity
     * registers itself as a listener.
     */
    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    public QuestionPostActivity_() {
    }

    // Copies the launch intent's extras into the activity's fields.
    private void loadCategorySuggestions() {
        // Reads whatever getIntent() currently returns. A null bundle changes nothing, and a
        // missing key leaves that field's earlier value in place.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("category")) {
                // A Serializable under category that is not a CategoryBean makes this cast throw
                // ClassCastException.
                selectedCategory = (CategoryBean) extras.getSerializable("category");
            }
            if (extras.containsKey("template")) {
                // Keys differ from the fields they fill: template fills initialText, placeHolder
                // fills placeholderText, and transitionSource fills source.
                initialText = extras.getString("template");
            }
            if (extras.containsKey("isAnonymous")) {
                // getBoolean returns false when the key is present but holds a non-boolean value.
                anonymous = extras.getBoolean("isAnonymous");
            }
            if (extras.containsKey("placeHolder")) {
                placeholderText = extras.getString("placeHolder");
            }
            if (extras.containsKey("transitionSource")) {
                source = extras.getString("transitionSource");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // onViewChanged resolves views through this method; ids missing from the layout come back
        // as null.
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The swap must surround initBinding, because registration adds this activity to the
        // current notifier, which here is bindingHelper.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.bindingHelper);
        // Extras are copied before super.onCreate, so the superclass already sees them.
        initBinding(bundle);
        super.onCreate(bundle);
        // The earlier notifier is restored so that later registrations elsewhere are not routed to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout after registration triggers onViewChanged to bind the view fields.
        setContentView(R.layout.activity_post_question);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // This framework id goes to onHomeSelected and is consumed. Other ids fall through to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        // Each content change re-runs onViewChanged, so fields and handlers always point at the
        // live hierarchy; the other setContentView overloads below do the same.
        this.bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        // The new intent is stored before the extras are re-read, so the reader sees it; fields
        // whose keys it lacks keep their values.
        super.setIntent(intent);
        loadCategorySuggestions();
    }

    private void initBinding(Bundle bundle) {
        Resources resources = getResources();
        // This registers on the notifier that onCreate made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        resources.getString(R.string.sent_question);
        // Extras are read during creation here and again by setIntent.
        loadCategorySuggestions();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.bindingHelper.notifyViewChanged(this);
    }

    public static PostIntentBuilder intentBuilder(Context context) {
        // The builder's context also decides where a result goes when it is started for a result.
        return new PostIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is reassigned on each call; an id absent from the layout gives null, which
        // the checks below skip.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        popupLayout = (PopupLayout) hasViews.internalFindViewById(R.id.view_layout);
        profileImage = (ImageView) hasViews.internalFindViewById(R.id.post_profile_image);
        profileName = (TextView) hasViews.internalFindViewById(R.id.post_profile_name);
        questionText = (EditText) hasViews.internalFindViewById(R.id.post_text);
        categoryText = (TextView) hasViews.internalFindViewById(R.id.post_category);
        categoryArrow = (ImageView) hasViews.internalFindViewById(R.id.arrowImageView);
        photoPreview = (ImageView) hasViews.internalFindViewById(R.id.post_photo);
        photoRemoveButton = (ImageView) hasViews.internalFindViewById(R.id.remove_picture_button);
        coinIcon = (ImageView) hasViews.internalFindViewById(R.id.post_coin);
        requestIcon = (ImageView) hasViews.internalFindViewById(R.id.request_icon);
        photoIcon = (ImageView) hasViews.internalFindViewById(R.id.post_photo_icon);
        statusText = (TextView) hasViews.internalFindViewById(R.id.post_status);
        textCountView = (QuestionTextCountView) hasViews.internalFindViewById(R.id.numberText);
        postButton = (TextView) hasViews.internalFindViewById(R.id.request_text);
        postButton2 = (Button) hasViews.internalFindViewById(R.id.post_button);
        abuseAlertLayout = (LinearLayout) hasViews.internalFindViewById(R.id.abuse_alert_layout_post);
        abuseReportButton = (TextView) hasViews.internalFindViewById(R.id.abuse_report_button);
        abuseView = hasViews.internalFindViewById(R.id.abuse_view);
        // Handlers are attached only to views that are not null, so a layout missing one of these
        // ids simply leaves that action unwired.
        if (this.postButton2 != null) {
            this.postButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPushRegistration();
                }
            });
        }
        if (this.statusText != null) {
            this.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onToggleAnonymous();
                }
            });
        }
        if (this.categoryText != null) {
            this.categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCategoryClick();
                }
            });
        }
        if (this.categoryArrow != null) {
            this.categoryArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubCategoryClick();
                }
            });
        }
        if (this.coinIcon != null) {
            this.coinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCoinClick();
                }
            });
        }
        if (this.requestIcon != null) {
            this.requestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRequestDialog();
                }
            });
        }
        if (this.photoIcon != null) {
            this.photoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickPhoto();
                }
            });
        }
        if (this.photoRemoveButton != null) {
            this.photoRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkLogin();
                }
            });
        }
        // Called after every field above is assigned, and again on each content-view change.
        refreshUserData();
    }

    /**
     * Each setter writes one extra under a key that loadCategorySuggestions reads and returns this
     * for chaining.
     */
    public static class PostIntentBuilder extends ActivityIntentBuilder<PostIntentBuilder> {
        private Fragment frameworkFragment;
        private androidx.fragment.app.Fragment supportFragment;

        public PostIntentBuilder(Context context) {
            super(context, QuestionPostActivity_.class);
        }

        public PostIntentBuilder setCategory(CategoryBean categoryBean) {
            super.extra("category", categoryBean);
            return this;
        }

        public PostIntentBuilder setIsAnonymous(boolean value) {
            super.extra("isAnonymous", value);
            return this;
        }

        public PostIntentBuilder setPlaceHolder(String value) {
            super.extra("placeHolder", value);
            return this;
        }

        public PostIntentBuilder setTemplate(String value) {
            super.extra("template", value);
            return this;
        }

        public PostIntentBuilder setTransitionSource(String value) {
            super.extra("transitionSource", value);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The route is chosen in this order: support fragment, framework fragment, Activity
            // context, then a plain start. Only the plain start omits the request code, because a
            // context that is not an Activity cannot receive a result.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.frameworkFragment != null) {
                this.frameworkFragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }
            // Returns a PostActivityStarter bound to the builder's context for follow-up calls
            // after the launch.
            return new PostActivityStarter(this.context);
        }
    }
}
