/*
 * Concrete profile-action fragment that connects two buttons to the base class's
 * onMyQuestionsSelected and onMyAnswersSelected. In onCreate it installs its own
 * OnViewChangedNotifier so that init registers this fragment there, then puts the previous
 * notifier back. onCreateView keeps the root view, inflating fragment_profile_action if the
 * superclass returns none. onViewCreated then notifies the listener, and onViewChanged looks the
 * buttons up through internalFindViewById.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class ProfileActionFragment extends ProfileActionFragmentBase implements HasViews, OnViewChangedListener {

    private View rootView;
    /**
     * Per-instance notifier; it receives only the listener registered while it is installed in
     * onCreate.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ProfileActionFragment() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private void init(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has made
        // `viewChangedNotifier`.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View rootView = this.rootView;
        // Returns null before onCreateView and after onDestroyView, because rootView is unset
        // then.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 通知先を差し替えてから初期化し、終わったら元に戻す
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // init must run while this fragment's notifier is installed, or the registration would
        // land in some other notifier.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Fallback layout used when the superclass supplies no view.
            rootView = inflater.inflate(R.layout.fragment_profile_action, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root lets the destroyed view hierarchy go and makes lookups return null
        // until the next onCreateView.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is already set by onCreateView, so the lookups in onViewChanged can find the
        // buttons.
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View questionButton = hasViews.internalFindViewById(R.id.my_question_button);
        View answerButton = hasViews.internalFindViewById(R.id.my_answer_button);
        // A layout without the button id leaves that action unconnected instead of failing.
        if (questionButton != null) {
            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActionFragment.this.onMyQuestionsSelected();
                }
            });
        }
        if (answerButton != null) {
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActionFragment.this.onMyAnswersSelected();
                }
            });
        }
    }

    /**
     * Builds this concrete subclass but returns it as the base type, with the builder's argument
     * bundle attached.
     */
    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<Builder, ProfileActionFragmentBase> {
        public ProfileActionFragmentBase build() {
            ProfileActionFragment fragment = new ProfileActionFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

}
