package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Wires the profile's question and answer buttons. It uses the base class's view if one is
 * returned and otherwise inflates fragment_profile_action.
 */
public final class ProfileActionFragment extends ProfileActionFragmentBase implements a_2, b_2 {

    private View rootView;
    private final c_2 viewChangedNotifier = new c_2();

    public ProfileActionFragment() {
        new HashMap<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    private void init(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    @Override
    public <T extends View> T a(int id) {
        View rootView = this.rootView;
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 通知先を差し替えてから初期化し、終わったら元に戻す
        c_2 previousNotifier = c_2.a(viewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_action, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later lookups through a(id) return null instead of views from a
        // destroyed layout.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier.a((a_2) this);
    }

    @Override
    public void a(a_2 hasViews) {
        // Either button may be missing from the layout; only the ones found get click handlers.
        View questionButton = hasViews.a(R.id.my_question_button);
        View answerButton = hasViews.a(R.id.my_answer_button);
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

    public static class Builder extends j.a.a.a.c_2<Builder, ProfileActionFragmentBase> {
        public ProfileActionFragmentBase a() {
            ProfileActionFragment fragment = new ProfileActionFragment();
            // The builder's argument bundle becomes the fragment's arguments.
            fragment.setArguments(a);
            return fragment;
        }
    }

}
