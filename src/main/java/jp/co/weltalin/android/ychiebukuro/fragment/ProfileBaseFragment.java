/*
 * Renders a user profile screen from the ProfileBean in profile, and on the user's own profile
 * also lists saved draft answers with delete actions. bindProfile fills every text view from
 * profile once the view fields are set. On the own page it also subscribes to the draft stream, so
 * each emission replaces drafts and calls showDrafts to rebuild the list. Tapping show-more sets
 * showAllDrafts and rebuilds the list with no cap. Other users' profiles hide the draft section,
 * the next-grade view and the writer-page button. onAction runs from onResume and through the
 * ActionListener interface, and logs the screen view at most once per instance.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.MyChiebukuroActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.WebViewActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.DraftAnswer;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.common.util.MySpaceUrl;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.ui.view.NextGradeInfoView;
import jp.co.weltalin.yconnect.YJLoginManager;

public class ProfileBaseFragment extends ChiebukuroFragment implements ActionListener {

    /**
     * id: draftsLayout
     */
    LinearLayout draftsSection;
    /**
     * id: clearDraftsButton
     */
    TextView clearDraftsButton;
    /**
     * id: draftProfile
     */
    LinearLayout draftsContainer;
    /**
     * id: showMoreButton
     */
    LinearLayout showMoreButton;
    /**
     * id: draftTitle
     */
    TextView draftsHeader;
    /**
     * id: nextGradeInfoView
     */
    NextGradeInfoView nextGradeView;
    /**
     * id: answerCount
     */
    TextView answerCountText;
    /**
     * id: knowledgeRatio
     */
    TextView bestAnswerRateText;
    /**
     * id: thxCount
     */
    TextView thanksCountText;
    /**
     * id: knowledgeCount
     */
    TextView bestAnswerCountText;
    /**
     * id: knowledgePercent
     */
    TextView bestAnswerPercentText;
    /**
     * id: openMaintenance
     */
    TextView openWebButton;
    /**
     * id: regDate
     */
    TextView joinDateText;
    /**
     * id: rankTitle
     */
    TextView rankText;
    /**
     * id: genderTitle
     */
    TextView genderText;
    /**
     * id: jobTitle
     */
    TextView introText;
    /**
     * id: jobDivider
     */
    View introDivider;
    /**
     * id: commentTitle
     */
    TextView titleText;
    /**
     * id: commentDivider
     */
    View titleDivider;
    /**
     * id: hobbyTitle
     */
    TextView skillsText;
    /**
     * id: zeroHobbyTitle
     */
    View noSkillsDivider;
    /**
     * id: skillsTitle
     */
    TextView skillsTitle;
    /**
     * id: nick
     */
    TextView nicknameText;

    /**
     * Set once the screen view has been logged and never cleared, so onAction logs at most once
     * for the life of this fragment instance.
     */
    private boolean profileTracked = false;

    /**
     * Null until drafts have loaded. showDrafts does nothing while it is null.
     */
    protected List<DraftAnswer> drafts = null;
    /**
     * The profile being shown. bindProfile, hasNoSkills, isOwnProfileLoggedIn and openWebPage read
     * it without a null check, so it must be set before the views are bound.
     */
    ProfileBean profile;
    /**
     * When false, showDrafts stops after three entries and shows the show-more button. Once
     * showAllDrafts sets it true it stays true, so later emissions of the draft stream also render
     * the full list.
     */
    protected boolean showAllDrafts = false;

    /**
     * Asks for confirmation before clearing every saved draft; nothing is deleted if the dialog is
     * cancelled. This method never calls showDrafts, so changes to the on-screen list come only
     * from the draft stream subscribed in bindProfile.
     */
    void getChiebukuroApp() {
        final AlertDialog.Builder builder = Factories.createAlertBuilder(getContext());
        builder.setTitle(R.string.my_profile_clear_drafts_confirm_title);
        builder.setMessage(R.string.my_profile_clear_drafts_confirm_message);
        builder.setPositiveButton(R.string.my_profile_clear_drafts_confirm_dialog_ok, (dialog, which) -> {
            // Read before the delete: the reminders to cancel are those of the drafts deleted.
            final List<DraftAnswer> deleted = getDraftAnswerRepository().loadDrafts();
            // When the repository reports failure, the method returns before the toast and the
            // loop, so neither runs for a failed delete.
            if (!getDraftAnswerRepository().deleteAllDrafts()) {
                return;
            }
            Toast.makeText(getContext(), R.string.my_profile_clear_drafts_done, Toast.LENGTH_SHORT).show();
            for (DraftAnswer draft : deleted) {
                getDraftAnswerRepository().startDraftReminder(getContext(), draft);
            }
        });
        // A null listener makes the negative button just dismiss the dialog.
        builder.setNegativeButton(R.string.my_profile_clear_drafts_confirm_dialog_cancel, null);
        builder.show();
    }

    /**
     * Rebuilds the draft rows from drafts. It clears the container first, so repeated calls, one
     * per stream emission, never stack duplicate rows. An empty list hides the whole section;
     * otherwise up to three rows are added unless showAllDrafts is set. For example, five drafts
     * give three rows plus the show-more button. Exactly three drafts give three rows and no
     * button, because the loop ends before index reaches 3.
     */
    protected void showDrafts() {
        if (drafts == null) {
            return;
        }
        draftsContainer.removeAllViews();
        if (drafts.size() == 0) {
            draftsSection.setVisibility(View.GONE);
            draftsContainer.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            draftsHeader.setVisibility(View.GONE);
        } else {
            draftsSection.setVisibility(View.VISIBLE);
            draftsContainer.setVisibility(View.VISIBLE);
            // Hidden by default and made visible only inside the loop, when a fourth draft is
            // skipped.
            showMoreButton.setVisibility(View.GONE);
            draftsHeader.setVisibility(View.VISIBLE);
            draftsHeader.setText(getFormattedString(R.string.my_profile_draft_title, 10));

            int index = 0;
            for (final DraftAnswer draft : drafts) {
                // index counts the rows already added, so this check fires on the fourth draft and
                // stops the loop there.
                if (!showAllDrafts && index == 3) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    break;
                }
                final View view = View.inflate(getContext(), R.layout.view_draft, null);
                final TextView textView = (TextView) view.findViewById(R.id.draftDetail);
                // The row is still added and stays clickable when the detail view is missing; only
                // its text is skipped.
                if (textView != null) {
                    textView.setText(draft.getContent());
                }
                // Tapping a row opens the question the draft belongs to, with the profile draft
                // list recorded as the previous screen.
                view.setOnClickListener(view2 -> QuestionDetailActivity_.intentBuilder(this).setQid(draft.getQid()).setLogPrev("my_profile_draft_answer").start());
                // A long press asks before deleting that single draft, which is found by its
                // question id. Returning true consumes the press, so the click listener does not
                // also fire.
                view.setOnLongClickListener(view2 -> {
                    final AlertDialog.Builder builder = Factories.createAlertBuilder(ProfileBaseFragment.this.getContext());
                    builder.setTitle(R.string.my_profile_delete_draft_confirm_title);
                    builder.setMessage(R.string.my_profile_delete_draft_confirm_message);
                    builder.setPositiveButton(R.string.my_profile_delete_draft_confirm_dialog_ok, (dialog, which) -> {
                        // Only a successful delete shows the toast; this handler does not remove
                        // the row itself.
                        if (getDraftAnswerRepository().deleteDraft(draft.getQid())) {
                            Toast.makeText(ProfileBaseFragment.this.getContext(), R.string.my_profile_delete_draft_done, Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton(R.string.my_profile_delete_draft_confirm_dialog_cancel, null);
                    builder.show();
                    return true;
                });
                draftsContainer.addView(view);
                index++;
            }
        }
    }

    void openWebPage() {
        // Opens the writer page only for the user's own profile and only when YJLoginManager.isLoggedIn
        // passes. When an activity is present it is cast to MyChiebukuroActivity and flagged for
        // refresh.
        if (!YJLoginManager.isLoggedIn(getContext()) || !profile.isMyPage()) {
            return;
        }
        WebViewActivity_.intentBuilder(this).withLoadUrl(MySpaceUrl.buildWriterUrl(profile.getUid())).start();
        if (getActivity() != null) {
            ((MyChiebukuroActivity) getActivity()).setNeedsRefresh(true);
        }
    }

    /**
     * Must run after the view fields are assigned, since it writes to nearly all of them without
     * null checks. Subscriptions for drafts and grade stats are added to disposables.
     */
    void bindProfile() {
        if (profile.isMyPage()) {
            disposables.add(getDraftAnswerRepository().observeDrafts().subscribe(draftAnswers -> {
                drafts = draftAnswers;
                showDrafts();
            }));
        } else {
            draftsSection.setVisibility(View.GONE);
            clearDraftsButton.setVisibility(View.GONE);
            draftsContainer.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            draftsHeader.setVisibility(View.GONE);
        }
        // Shown only on the own page; the stats request further down hides it again if it fails.
        nextGradeView.setVisibility(profile.isMyPage() ? View.VISIBLE : View.GONE);
        // The writer-page button needs both a login and the own page, the same test openWebPage
        // repeats on click.
        openWebButton.setVisibility(isOwnProfileLoggedIn() ? View.VISIBLE : View.GONE);

        answerCountText.setText(getFormattedString(R.string.my_profile_total_answer_count,
                (profile.getQueKnowledge() + profile.getQueDelete())));

        // Rounded percentage of queKnowledge over queKnowledge plus queDelete. For example, 3 and
        // 1 give 100*3/4 = 75, and 2 and 1 give 66.67, which Math.round makes 67. A zero total
        // takes the guard and shows 0 instead of dividing by zero.
        int bestAnswerRate = (profile.getQueKnowledge() + profile.getQueDelete()) > 0
                ? Math.round(100.0f * profile.getQueKnowledge() / (profile.getQueKnowledge() + profile.getQueDelete())) : 0;
        bestAnswerRateText.setText(getFormattedString(R.string.my_profile_total_answer_knowledge, bestAnswerRate));
        thanksCountText.setText(getFormattedString(R.string.my_profile_total_best_answer_count,
                (profile.getAnsBa() + profile.getAnsKnowledge() + profile.getAnsDelete())));
        bestAnswerCountText.setText(getFormattedString(R.string.my_profile_knowledge_count, profile.getAnsBa()));
        // Same rounding for ansBa over the three answer counts summed above. For example, 1, 1 and
        // 2 give 25, and a zero total shows 0.
        int bestAnswerPercent = (profile.getAnsBa() + profile.getAnsKnowledge() + profile.getAnsDelete()) > 0
                ? Math.round(100.0f * profile.getAnsBa() / (profile.getAnsBa() + profile.getAnsKnowledge() + profile.getAnsDelete())) : 0;
        bestAnswerPercentText.setText(getFormattedString(R.string.my_profile_knowledge_ratio, bestAnswerPercent));
        joinDateText.setText(getFormattedString(R.string.my_profile_registration_date, DateUtils.toDateOnly(profile.getUserRegDate())));
        rankText.setText(getFormattedString(R.string.my_profile_rank_title, getRankLabel(profile.getAge())));
        genderText.setText(getFormattedString(R.string.my_profile_gender_title, getGenderLabel(profile.getSex())));
        nicknameText.setText(getFormattedString(R.string.my_profile_nickname_title, profile.getUid()));
        // TextUtils.isEmpty treats null and "" alike, so either one hides the job line and its
        // divider.
        if (TextUtils.isEmpty(profile.getJob())) {
            introText.setVisibility(View.GONE);
            introDivider.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
            introDivider.setVisibility(View.VISIBLE);
            introText.setText(getFormattedString(R.string.my_profile_intro_title, profile.getJob()));
        }
        if (TextUtils.isEmpty(profile.getComment())) {
            titleText.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            titleText.setText(getFormattedString(R.string.my_profile_hex_code_title, profile.getComment()));
        }
        // hasNoSkills also returns true for other users' profiles, so the hobby list appears only
        // on the own page and only when it is non-empty.
        if (hasNoSkills()) {
            skillsText.setVisibility(View.GONE);
            noSkillsDivider.setVisibility(View.GONE);
            skillsTitle.setVisibility(View.GONE);
        } else {
            skillsText.setVisibility(View.VISIBLE);
            noSkillsDivider.setVisibility(View.VISIBLE);
            skillsTitle.setVisibility(View.VISIBLE);
            // Hobbies are joined with the ideographic comma "、"; two entries A and B render as A、B
            // inside the formatted string.
            skillsText.setText(getFormattedString(R.string.my_profile_skills_title,
                    TextUtils.join("、", profile.getHobby())));
        }
        if (profile.isMyPage()) {
            // Stats are requested only once subscribeSuccess supplies a session. Success passes
            // the bean to nextGradeView, and a failure hides that view.
            subscribeSuccess(session -> disposables.add(getProfileRepository().getProfileStats(session)
                    .subscribe(nextGradeView::setNextGradeInfoBean, throwable -> nextGradeView.setVisibility(View.GONE))));
        }
    }

    /**
     * Bound to the show-more button; after this call the three-row limit no longer applies to any
     * later rebuild.
     */
    void showAllDrafts() {
        showAllDrafts = true;
        showDrafts();
    }

    /**
     * True when there are no hobbies or the profile belongs to someone else; getHobby() has to
     * return a non-null list because size() is called on it.
     */
    protected boolean hasNoSkills() {
        return (profile.getHobby().size() == 0) || !profile.isMyPage();
    }
    /**
     * bindProfile uses this for the writer-page button's visibility, and openWebPage checks the
     * same two conditions inline.
     */
    protected boolean isOwnProfileLoggedIn() {
        return YJLoginManager.isLoggedIn(getContext()) && profile.isMyPage();
    }
    /**
     * Maps only the exact values 10 through 70, in steps of ten, to a rank string. Any other
     * value, such as 0 or 15, falls to rank_unknown.
     */
    protected String getRankLabel(int age) {
        switch (age) {
            case 10:
                return getStringRes(R.string.rank_young);
            case 20:
                return getStringRes(R.string.rank_novice);
            case 30:
                return getStringRes(R.string.rank_saint_related);
            case 40:
                return getStringRes(R.string.rank_calamity_related);
            case 50:
                return getStringRes(R.string.rank_legendary);
            case 60:
                return getStringRes(R.string.rank_divine_related);
            case 70:
                return getStringRes(R.string.rank_deity);
            default:
                return getStringRes(R.string.rank_unknown);
        }
    }
    /**
     * 1 and 2 map to their labels; any other value, such as 0, falls through to on_the_way.
     */
    protected String getGenderLabel(int sex) {
        switch (sex) {
            case 1:
                return getStringRes(R.string.male);
            case 2:
                return getStringRes(R.string.female);
        }
        return getStringRes(R.string.on_the_way);
    }
    /**
     * Every label lookup goes through this protected method, so a subclass can override the lookup
     * in one place.
     */
    protected String getStringRes(int id) {
        return getString(id);
    }

    /**
     * Calling onAction on each resume lets the screen view be logged on return if it was not
     * logged earlier, for example while this fragment was not the current one.
     */
    @Override
    public void onResume() {
        super.onResume();
        onAction();
    }

    /**
     * Logs only when the host is MyChiebukuroActivity, this fragment is its current one and
     * profile is set. The own page or ProfileBean.DEFAULT yields "profile-detail-my"; anyone else
     * yields "profile-detail-other". profileTracked is set before logging, so later calls do
     * nothing.
     */
    @Override
    public void onAction() {
        if (!(getActivity() instanceof MyChiebukuroActivity)) {
            return;
        }
        if (!profileTracked && ((MyChiebukuroActivity) getActivity()).isCurrentFragment(this) && profile != null) {
            profileTracked = true;
            String pageId = "profile-detail-";
            if (profile.isMyPage() || ProfileBean.DEFAULT.equals(profile)) {
                pageId += "my";
            } else {
                pageId += "other";
            }
            UserActionLogger.logScreen(pageId);
        }
    }

    /**
     * Resources.getString(id, args) fills the resource string's format specifiers with args, as
     * String.format does.
     */
    protected String getFormattedString(int id, Object... args) {
        return getResources().getString(id, args);
    }
}
