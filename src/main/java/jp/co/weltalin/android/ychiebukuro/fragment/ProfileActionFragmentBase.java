/*
 * Sends both of the dialog's actions to one helper, which starts the own-page activity at a given
 * tab and then closes the dialog. Only the tab index differs between the two actions.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.activity.MyChiebukuroActivity_;

/**
 * Small dialog with two buttons that open the signed-in user's own page at the tab of their
 * questions or of their answers. ProfileActionFragment supplies the view (fragment_profile_action)
 * and wires the buttons; create it through ProfileActionFragment.builder().
 */
public class ProfileActionFragmentBase extends DialogFragment {

    /**
     * Tab positions of the own page: profile 0, questions 1, answers 2.
     */
    static final int PAGE_QUESTIONS = 1;
    static final int PAGE_ANSWERS = 2;

    void onMyQuestionsSelected() {
        openMyPage(PAGE_QUESTIONS);
    }

    void onMyAnswersSelected() {
        openMyPage(PAGE_ANSWERS);
    }

    /**
     * No nickname opens the signed-in user's page (MyChiebukuroActivity asks for a login when
     * nobody is signed in).
     */
    private void openMyPage(int page) {
        // The intent is built from this fragment before dismiss, so the fragment is still attached
        // and has a context at that point.
        MyChiebukuroActivity_.intent(this).page(page).start();
        dismiss();
    }
}
