/*
 * Concrete profile fragment that wires the layout's views into the fields of ProfileBaseFragment.
 * newBuilder stores a ProfileBean under the "user" argument key, onCreate reads it back into
 * profile, and onCreateView inflates the profile layout. When onViewCreated runs, the notifier
 * calls onViewChanged, which looks up each view, attaches the click handlers and then calls
 * bindProfile. onDestroyView clears every view reference, so the fragment keeps no view from the
 * destroyed tree.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.NextGradeInfoView;

public final class ProfileFragment extends ProfileBaseFragment implements HasViews, OnViewChangedListener {

    public ProfileFragment() {
    }

    public static ProfileFragmentBuilder newBuilder() {
        return new ProfileFragmentBuilder();
    }

    /**
     * Leaves profile unchanged, and possibly null, when there are no arguments or no "user" key;
     * the key must match the one withProfile writes.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("user")) {
            this.profile = (ProfileBean) args.getSerializable("user");
        }
    }

    private android.view.View rootView;

    @Override
    public <T extends android.view.View> T internalFindViewById(int resId) {
        // Returns null before onCreateView has stored the root and after onDestroyView clears it;
        // a lookup at those times gives null for every id.
        return rootView == null ? null : (T) rootView.findViewById(resId);
    }

    /**
     * Notifier owned by this instance; onViewCreated uses it to deliver onViewChanged.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Registers this fragment with whichever notifier is current, which onCreate has just made
     * viewBinder, and then loads the profile from the arguments.
     */
    private void injectDependencies(android.os.Bundle savedInstanceState) { 
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewBinder is swapped in before injectDependencies, so the registration there lands on
        // it. The previous notifier is restored after super.onCreate, so later registrations go to
        // that notifier again.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence. The profile layout is inflated only
        // when super returns null, and it is not attached to container because attachToRoot is
        // false.
        if ((this.rootView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            this.rootView = inflater.inflate(R.layout.fragment_my_chiebukuro_profile, container, false);
        }
        return rootView;
    }

    /**
     * super runs first, then every view field is nulled; profile, drafts and showAllDrafts keep
     * their values for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.draftsSection = null;
        this.clearDraftsButton = null;
        this.draftsContainer = null;
        this.showMoreButton = null;
        this.draftsHeader = null;
        this.nextGradeView = null;
        this.answerCountText = null;
        this.bestAnswerRateText = null;
        this.thanksCountText = null;
        this.bestAnswerCountText = null;
        this.bestAnswerPercentText = null;
        this.openWebButton = null;
        this.joinDateText = null;
        this.rankText = null;
        this.genderText = null;
        this.introText = null;
        this.introDivider = null;
        this.titleText = null;
        this.titleDivider = null;
        this.skillsText = null;
        this.noSkillsDivider = null;
        this.skillsTitle = null;
        this.nicknameText = null;
    }

    /**
     * The view tree is complete at this point, so notifying here lets onViewChanged find the views
     * through internalFindViewById.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    /**
     * Collects arguments into a bundle; build returns a ProfileFragment typed as
     * ProfileBaseFragment.
     */
    public static class ProfileFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<ProfileFragmentBuilder, ProfileBaseFragment> {

        /**
         * Stores the bean as a Serializable under "user", the key readArguments reads.
         */
        public ProfileFragmentBuilder withProfile(ProfileBean value) {
            args.putSerializable("user", value);
            return this;
        }

        public ProfileBaseFragment build() {
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * A lookup yields null when the layout lacks that id, and listeners are attached only to views
     * that were found. The other fields are used without such checks.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.draftsSection = (LinearLayout) finder.internalFindViewById(R.id.draftsLayout);
        this.clearDraftsButton = (TextView) finder.internalFindViewById(R.id.clearDraftsButton);
        this.draftsContainer = (LinearLayout) finder.internalFindViewById(R.id.draftProfile);
        this.showMoreButton = (LinearLayout) finder.internalFindViewById(R.id.showMoreButton);
        this.draftsHeader = (TextView) finder.internalFindViewById(R.id.draftTitle);
        this.nextGradeView = (NextGradeInfoView) finder.internalFindViewById(R.id.nextGradeInfoView);
        this.answerCountText = (TextView) finder.internalFindViewById(R.id.answerCount);
        this.bestAnswerRateText = (TextView) finder.internalFindViewById(R.id.knowledgeRatio);
        this.thanksCountText = (TextView) finder.internalFindViewById(R.id.thxCount);
        this.bestAnswerCountText = (TextView) finder.internalFindViewById(R.id.knowledgeCount);
        this.bestAnswerPercentText = (TextView) finder.internalFindViewById(R.id.knowledgePercent);
        this.openWebButton = (TextView) finder.internalFindViewById(R.id.openMaintenance);
        this.joinDateText = (TextView) finder.internalFindViewById(R.id.regDate);
        this.rankText = (TextView) finder.internalFindViewById(R.id.rankTitle);
        this.genderText = (TextView) finder.internalFindViewById(R.id.genderTitle);
        this.introText = (TextView) finder.internalFindViewById(R.id.jobTitle);
        this.introDivider = (View) finder.internalFindViewById(R.id.jobDivider);
        this.titleText = (TextView) finder.internalFindViewById(R.id.commentTitle);
        this.titleDivider = (View) finder.internalFindViewById(R.id.commentDivider);
        this.skillsText = (TextView) finder.internalFindViewById(R.id.hobbyTitle);
        this.noSkillsDivider = (View) finder.internalFindViewById(R.id.zeroHobbyTitle);
        this.skillsTitle = (TextView) finder.internalFindViewById(R.id.skillsTitle);
        this.nicknameText = (TextView) finder.internalFindViewById(R.id.nick);
        if (this.clearDraftsButton != null) {
            this.clearDraftsButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    ProfileFragment.this.getChiebukuroApp();
                }
            });
        }
        if (this.showMoreButton != null) {
            this.showMoreButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    ProfileFragment.this.showAllDrafts();
                }
            });
        }
        if (this.openWebButton != null) {
            this.openWebButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    ProfileFragment.this.openWebPage();
                }
            });
        }
        // Runs last because bindProfile writes to the fields assigned above without null-checking
        // them.
        bindProfile();
    }

}
