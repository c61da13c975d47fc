/*
 * Shows one answer to a question, with its replies, a reply box and, below them, related questions
 * that may be mixed with ads. refreshUserData sets up the toolbar, the click listeners and the
 * repository subscriptions. It watches the question, the answer and the list of reply ids,
 * creating one ReplyView per new id, and then calls loadAnswer. loadAnswer loads the question, the
 * answer and the replies in turn, then either hides the recommendation area or starts
 * loadRecommendations, which adds items in batches of ten as each batch's last item scrolls into
 * view. Reply text is checked for length, debounced and passed to the abuse predictor, whose
 * verdict shows or hides an alert that sendReply later logs. onStop saves or deletes a draft, and
 * most subscriptions go into the shared disposables container.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smrtbeat.SmartBeat;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.abusesdk.AbusePredictor;
import jp.co.weltalin.android.abusesdk.PostType;
import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.DraftReply;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.ReplyBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.AbuseThresholds;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.constants.QuestionStatus;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.CategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.common.util.ImageUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.MediaFileUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.BindingConfirmDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.ConfirmDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.AbuseAlertDialogFragment;
import jp.co.weltalin.android.ychiebukuro.network.AdSdkWrapper;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ObservableScrollView;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RecommendQuestionItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RecommendQuestionItemView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView_;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;
import jp.co.weltalin.yconnect.YJLoginManager;

public class AnswerDetailActivity extends BaseActivity {

  /**
   * Ids of the shown question and answer, passed to every repository, draft and screen call; both
   * stay 0 until set.
   */
  long questionId = 0;
  long answerId = 0;
  /**
   * Read only when the best-answer area becomes visible: true moves focus into the reply input,
   * false forces the soft keyboard hidden.
   */
  boolean shouldFocusReply = false;
  /**
   * Both the initial state of the swipe indicator and the force flag of the first loadAnswer call
   * in refreshUserData.
   */
  boolean refreshing = false;

  Toolbar toolbar;
  SwipeRefreshLayout swipeRefresh;
  ObservableScrollView scrollView;
  QuestionView questionView;
  TextView typeLabel;
  AnswerView answerView;
  ProgressBar progressBar;
  View loadingView;
  TextView loadingText;
  LinearLayout recommendLayout;
  LinearLayout bestAnswerLayout;
  ImageView bookmarkIcon;
  EditText replyInput;
  ImageView sendButton;
  LinearLayout abuseAlertLayout;
  TextView abuseAlertLink;
  View abuseAlertDivider;

  InputMethodManager inputMethodManager;

  /**
   * Latest question from observeQuestion; null until the first emission, so the report and delete
   * handlers return early while it is null.
   */
  QuestionBean question = null;
  /**
   * Latest answer from observeAnswer; sendReply returns early and reply views are not bound while
   * it is null.
   */
  private AnswerBean answer = null;
  /**
   * Uri returned by launchImagePicker. onActivityResult falls back to it when the result intent
   * carries no data, and deletes and clears it when MediaFileUtil reports it as empty media.
   */
  private Uri photoUri;
  /**
   * Holds the return value of the last saveDraft call in onStop; onDestroy shows the draft-saved
   * toast when it is true.
   */
  private boolean draftSaved = false;
  /**
   * Built and initialized in onCreate; the text watcher pushes nothing for prediction while it is
   * null.
   */
  private AbusePredictor abusePredictor;
  /**
   * Makes onResume send logScreen only once for each activity instance.
   */
  private boolean viewTracked = false;

  /**
   * Reply chosen by a reply's report button, kept so that reportReply can still use it after the
   * login round trip with request code 10023; openReportScreen resets it to null.
   */
  private Long reportReplyId;

  /**
   * Ad data for every ad slot that has been filled, handed to MeasurementHelper.finishMeasurement
   * in onDestroy.
   */
  private List<jp.co.weltalin.android.ads.nativead.YJNativeAdData> adViews = new ArrayList<>();

  /**
   * Wires the screen. It sets the toolbar, logs the screen view, applies any posting restriction,
   * attaches listeners and repository observers, connects the reply box to the abuse pipeline,
   * then starts loadAnswer and restores a saved draft.
   */
  void refreshUserData() {

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The screen-view log has an empty tag map and one link module, "anslst", which holds a single
    // "nice" link with value "0".
    HashMap<String, String> sensTag = new HashMap<String, String>();
    YSSensList sensList = new YSSensList();
    YSSensLinkModule sens = new YSSensLinkModule("anslst");
    sens.addLink("nice", "0");
    sensList.add(sens.getMap());

    trackScreen("2080364729", "detail", "ans", sensTag, sensList);
    AppLogger appLogger = AppLogger.getInstance();
    appLogger.sendLog("ans");

    disposables.add(
      getCampaignModel().getActiveCampaign()
        .subscribe(
          result -> {
            // If the active campaign restricts posting, the reply input can no longer take focus
            // and the send button is disabled. A dialog then offers a close button and a button
            // that opens the campaign's details URL.
            if (result.isWarnPost()) {
              replyInput.setFocusable(false);
              sendButton.setEnabled(false);

              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setMessage(R.string.restricted_reply_message);
              builder.setPositiveButton(R.string.restriction_close, (dialog, which) -> dialog.dismiss());
              builder.setNegativeButton(R.string.restriction_details, (dialog, which) -> UrlUtils.openUrl(this, result.getUrl()));
              builder.show();
            }
          },
          DebugLog::logThrowable
        )
    );

    // Set up click events
    questionView.setOnClickDeleteQuestionListener(v -> {
      confirmDeleteQuestion();
    });
    swipeRefresh.setColorSchemeResources(R.color.answer_refresh_indicator);
    // Pulling to refresh always forces a reload, unlike the first load, which uses the refreshing
    // field.
    swipeRefresh.setOnRefreshListener(() -> loadAnswer(true));
    swipeRefresh.setRefreshing(refreshing);

    // Reporting the question does nothing before it has loaded or when the viewer owns it. A
    // logged-out user is sent to login with 10021, and onActivityResult then retries through
    // reportQuestion.
    questionView.setOnClickReportQuestionListener(v -> {
      if (question == null) {
        return;
      }

      if (question.isMyQuestion()) {
        return;
      }

      if (!YJLoginManager.isLoggedIn(this)) {
        YJLoginManager.getInstance().startLoginActivity(this, 10021);
        return;
      }

      openReportScreen(question.getQid(), null, null);
    });
    questionView.setOnClickDeleteSubCategoryListener(v -> {
      deleteSubCategory();
    });
    questionView.setOnClickNiceListener(v -> {
      niceQuestion();
    });
    // The campaign is fetched again on every tap, so a restriction that starts while the screen is
    // open still blocks adding a supplement; without one, QuestionSupplementActivity opens for
    // questionId.
    questionView.setOnClickAddSupplementListener(v -> {
      disposables.add (
          getCampaignModel().getActiveCampaign()
          .subscribe(
              result -> {
                if (result.isWarnPost()) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  builder.setMessage(R.string.restricted_supplement_message);
                  builder.setPositiveButton(R.string.restriction_close, (dialog, which) -> dialog.dismiss());
                  builder.setNegativeButton(R.string.restriction_details, (dialog, which) -> UrlUtils.openUrl(this, result.getUrl()));
                  builder.show();
                } else {
                  QuestionSupplementActivity_.builder(this).qid(questionId).start();
                }
              },
              DebugLog::logThrowable
              )
          );
    });
    questionView.setOnClickNiceListener(v -> {
      niceQuestion();
    });
    questionView.setCollapse(true);
    // Unlike the question report, this does not check ownership; logging in uses 10022 so that
    // onActivityResult can retry through reportAnswer.
    answerView.setOnReportListener(view -> {

      if (question == null) {
        return;
      }

      if (!YJLoginManager.isLoggedIn(this)) {
        YJLoginManager.getInstance().startLoginActivity(this, 10022);
        return;
      }
      openReportScreen(question.getQid(), answerId, null);
    });
    answerView.setOnEditListener(view -> EditAnswerActivity_.newIntentBuilder(this).questionId(questionId).answerId(answerId).start());
    answerView.setOnDeleteListener(v -> {
      confirmDeleteAnswer();
    });
    answerView.setOnClickNiceListener(v -> {
      niceAnswer();
    });

    disposables.add(getQuestionRepository().observeQuestion(questionId).subscribe(
            questionBean -> {
              // A question whose status is "deleted" or "cancel" closes this screen instead of
              // being shown.
              if (questionBean.getQueStatus().equals("deleted") || questionBean.getQueStatus().equals("cancel")) {
                finish();
                return;
              }
              question = questionBean;
              questionView.setQuestion(question);
            }
    ));

    // Load the answer
    disposables.add(getQuestionRepository().observeAnswer(answerId).subscribe(
        answerBean -> {
          answer = answerBean;

          if (getSupportActionBar() != null) {
            // Toolbar colour comes from the answer status: open or active gives toolbar_open,
            // "vote" gives toolbar_vote, and any other status gives toolbar_closed.
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, QuestionStatus.isOpenOrActive(answer.getAnsStatus()) ? R.color.toolbar_open : (answer.getAnsStatus().equals("vote") ? R.color.toolbar_vote : R.color.toolbar_closed)));
          }
          // Only the status "ba" gets the best-answer label; every other status shows the plain
          // answer label.
          typeLabel.setText(answer.getAnsStatus().equals("ba") ? R.string.answer_type_best_answer : R.string.answer_type_answer);
          // The best-answer listener set next is non-null only when the viewer owns the question,
          // the question is open, active or "vote", and its category id is not in ExcludedIds.
          // Otherwise null is passed, so no selection action is attached.
          answerView.bindAnswer(answerBean, false, false, false);
          //ベストアンサー機能が有効か判定
          answerView.setOnSelectBestAnswerListener(question.isMyQuestion()
              && (OpenStatusCheck.isOpenOrActive(question.getQueStatus()) || question.getQueStatus().equals("vote"))
              && !ExcludedIds.isExcluded(question.getCategory().getDid()) ? view -> {
            BestAnswerActivity_.createIntent(this).setQuestionId(questionId).setAnswerId(answerBean.getAid()).setPreviousFrom("reply")
                    .start();
          } : null);

          // A profile link is attached only when the answer has a nickname.
          if(!answer.getNickName().isEmpty()) {
            answerView.setOnProfileListener(view -> {
              MyChiebukuroActivity_.intent(this).nickname(answer.getNickName()).start();
            });
          }

          //addAnswerViewに画像が含まれていれば、setOnClickImageListenerを付加
          if (answer.getImageUrl() != null && !answer.getImageUrl().isEmpty()) {
            answerView.setOnClickImageListener(view -> {
              Intent intent = new Intent();
              intent.setAction(Intent.ACTION_VIEW);
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.setDataAndType(Uri.parse(answer.getImageUrl()), "image/*");
              try {
                startActivity(intent);
              } catch (ActivityNotFoundException e) {
                DebugLog.logThrowable(e);
              }
            });
          }

          disposables.add(
              getQuestionRepository().observeQuestion(questionId).subscribe(
                  question -> {
                    // The reply area is shown only while the answer is open or active and the
                    // viewer wrote the answer or owns the question. For example, a third party
                    // viewing an open answer sees it hidden, and so does the author of a closed
                    // answer.
                    boolean showBestAnswer = QuestionStatus.isOpenOrActive(answerBean.getAnsStatus()) &&
                        (answerBean.isMe() || question.isMyQuestion());
                    bestAnswerLayout.setVisibility(showBestAnswer ? View.VISIBLE : View.GONE);
                    if (showBestAnswer) {
                      if (shouldFocusReply) {
                        replyInput.requestFocus();
                      } else {
                        // Without a request to focus the reply box, the keyboard is kept hidden so
                        // it does not pop up when the reply input appears.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                      }
                    }
                  }
              )
          );
    }));

    // Load the replies

    List<Long> replyIds = new ArrayList<Long>();

    // replyIds remembers which ids already have a view, so a repeated emission only appends views
    // for new ids, in emission order. Emitting [1, 2] and then [1, 2, 3] adds views for 1 and 2,
    // then just one for 3; a removed id keeps its view.
    disposables.add(getQuestionRepository().observeReplyIds(answerId).subscribe(
            replyIdList -> {
              for(Long replyIdItem : replyIdList) {
                if(replyIds.contains(replyIdItem)){
                  continue;
                }
                replyIds.add(replyIdItem);
                ReplyView view = ReplyView_.create(this);
                answerView.getReplies().addView(view);
                // Each reply view has its own subscription, so later changes to that reply rebind
                // the same view.
                disposables.add(getQuestionRepository().observeReply(replyIdItem).subscribe(
                        replyItem -> {
                          // Binding needs the answer, because the last flag passed to setReply is
                          // whether the answer is still open or active.
                          if (answer == null) {
                            return;
                          }

                          // A reply without content is bound with no user and both flags false,
                          // and gets no profile, image, delete or report listeners.
                          if (replyItem.getContent() == null) {
                            view.setReply(replyItem, null, false, false);
                          } else {
                            // Otherwise the reply is bound only after a token, the viewer's
                            // profile and the cached entry for the reply's nickname have arrived
                            // in that order.
                            subscribeString(
                                    token -> getProfileRepository().getProfile(token).subscribe(
                                            profile -> {
                                              getProfileRepository().getProfileCacheEntry(token, replyItem.getNickname()).subscribe(
                                                      user -> {

                                                        // With no nickname on the reply, the third flag is
                                                        // true only when the viewer owns the question and
                                                        // getOwnerType() is 1. With a nickname, it is true
                                                        // when that nickname equals the viewer's profile
                                                        // nickname.
                                                        if (replyItem.getNickname().isEmpty()) {
                                                          disposables.add(getQuestionRepository().observeQuestion(questionId).subscribe(
                                                                  question -> {
                                                                    view.setReply(replyItem, user, question.isMyQuestion()&&replyItem.getOwnerType()==1, QuestionStatus.isOpenOrActive(answer.getAnsStatus()));
                                                                  }));
                                                        } else {
                                                          view.setReply(replyItem, user, replyItem.getNickname().equals(profile.getNickname()), QuestionStatus.isOpenOrActive(answer.getAnsStatus()));
                                                        }

                                                        if(!replyItem.getNickname().isEmpty()) {
                                                          view.setOnProfileListener(replyView -> {
                                                            MyChiebukuroActivity_.intent(this).nickname(replyItem.getNickname()).start();
                                                          });
                                                        }

                                                        //addReplyViewに画像が含まれていれば、setOnClickImageListenerを付加
                                                        if (replyItem.getImageURL() != null && !replyItem.getImageURL().isEmpty()) {
                                                          view.setOnClickImageListener(showImageView -> {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                            intent.setDataAndType(Uri.parse(replyItem.getImageURL()), "image/*");
                                                            try {
                                                              startActivity(intent);
                                                            } catch (ActivityNotFoundException e) {
                                                              DebugLog.logThrowable(e);
                                                            }
                                                          });

                                                        }
                                                        view.setOnDeleteListener(deleteView -> {
                                                          confirmDeleteReply(replyItem);
                                                        });

                                                        // The reply id is stored before the login check so
                                                        // that it survives the login round trip; the login
                                                        // uses 10023, which onActivityResult retries through
                                                        // reportReply.
                                                        view.setOnReportListener(reportView -> {
                                                          reportReplyId = replyItem.getReplyId();
                                                          if (!YJLoginManager.isLoggedIn(this)) {
                                                            YJLoginManager.getInstance().startLoginActivity(this, 10023);
                                                          } else {
                                                            openReportScreen(question.getQid(), answerId, reportReplyId);
                                                          }
                                                        });
                                                      }, DebugLog::logThrowable
                                              );
                                            }, DebugLog::logThrowable
                                    )
                            );
                          }
                        }));
              }

            }
    ));

    // Load the recommendations when reaching the bottom of the answers
    scrollView.setOnScrollChangedListener(new ObservableScrollView.BottomReachedListener(100) {
      @Override
      public void onBottomReached() {
        // Scrolling to the bottom asks for more replies first; only when loadMoreReplies reports
        // that nothing more was loaded does the recommendation list start.
        disposables.add(
          getQuestionRepository().loadMoreReplies(questionId, answerId)
            .subscribe(
              isLoaded -> {
                if (!isLoaded) {
                  loadRecommendations();
                }
              },
              AnswerDetailActivity.this::handleError
            )
        );
      }
    });

    // Display the bookmark button state
    disposables.add(getProfileModel().observeHasImage()
        .subscribe(
          isBookmarked -> bookmarkIcon.setImageResource(isBookmarked ? R.drawable.ic_attach_photo_on : R.drawable.ic_attach_photo)
        )
    );

    // Set up the reply box
    final PublishSubject<String> bodySubject = PublishSubject.create();
    replyInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The allowed length runs from 5 to 2000 characters, both inclusive: 4 characters leave
        // sending disabled, while 5 or 2000 enable it and 2001 disables it again.
        boolean validBody = s.length() >= 5 && s.length() <= 2000;
        sendButton.setImageResource(validBody ? R.drawable.ic_send : R.drawable.ic_send_disabled);
        sendButton.setEnabled(validBody);

        // Only valid text is sent for prediction, and only once both the predictor and the
        // question exist, because the prediction needs the question's categories.
        if (validBody && abusePredictor != null && question != null) {
            bodySubject.onNext(s.toString());
        }
        // The alert link's listener is set again on every text change. A tap opens the abuse
        // explanation dialog and logs a "click" event.
        abuseAlertLink.setOnClickListener(fragment -> {
          AbuseAlertDialogFragment.newBuilder().build().show(getSupportFragmentManager(), "AbuseAlertDialogFragment");
          trackPageWithMap("2080364729", "detail", "ans", "lqalrtvw", new HashMap<String, String>(){{put("type", "click");}});
        });
      }
    });
    // debounce keeps only the last text after 200 ms without changes, and distinctUntilChanged
    // skips a text equal to the one just predicted. For example, typing "hello" and then "hello!"
    // 150 ms later causes a single prediction, for "hello!". Each prediction runs with the result
    // of isCategorySupported and is observed on the main thread.
    disposables.add(
        bodySubject.debounce(200, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((body) -> disposables.add(
                AbuseUtils.predict(
                        abusePredictor,
                        PostType.ANSWER,
                        body,
                        isCategorySupported(question))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                      // Only a PredictionResult.Abuse result shows the alert. Any other result hides it. Its
                      // visibility is later sent as the "alrt" value when a reply is posted.
                      if (result instanceof PredictionResult.Abuse) {
                        abuseAlertLayout.setVisibility(View.VISIBLE);
                        abuseAlertDivider.setVisibility(View.VISIBLE);
                        // The "view" event logs the abuse value built from the prediction and a
                        // category id value from the question's category and subcategory.
                        trackPageWithMap("2080364729", "detail", "ans", "lqalrtvw", new HashMap<String, String>(){{
                          put("type", "view");
                          put("abuse", AbuseUtils.createAbuseLogValue((PredictionResult.Abuse) result));
                          put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                        }});
                      } else {
                          abuseAlertLayout.setVisibility(View.GONE);
                          abuseAlertDivider.setVisibility(View.GONE);
                      }
                    })
            ))
    );
    // Sending stays disabled until the text watcher sees a valid length.
    sendButton.setEnabled(false);

    replyInput.setOnFocusChangeListener((view, hasFocus) -> YJLoginManager.isLoggedIn(this));

    // Load the answer content
    loadAnswer(refreshing);
    // Fill out previously saved draft data
    DraftReply draft = getDraftReplyRepository().findDraftByAnswerId(answerId);
    // setText fires the text watcher, so a restored draft immediately updates the send button and,
    // if valid, is queued for prediction.
    if (draft != null) {
      replyInput.setText(draft.getContent());
    }

    // Logs the "open" event after loading has started and the draft has been restored.
    trackPageWithMap("2080364729", "detail", "ans", "open", null);
  }

  /**
   * Closing the screen is the only action of the home button.
   */
  void onHomeSelected() {
    finish();
  }

  /**
   * Liking the question requires login (request 10003) and a confirmation dialog; after
   * confirmation a token is fetched and niceQuestion is called, and both its success and its error
   * are ignored.
   */
  private void niceQuestion() {
    if (!YJLoginManager.isLoggedIn(this)) { //ログインしていない場合
      YJLoginManager.getInstance().startLoginActivity(this, 10003);
      return;
    }
    ConfirmDialogFragment f = BindingConfirmDialogFragment.builder()
            .build();
    f.setListener(() ->
            subscribeAsync(
                    token -> disposables.add(
                            getQuestionRepository().niceQuestion(token, questionId).subscribe(
                                    nices -> {
                                    },
                                    error -> {
                                    }
                            )
                    ),
                    DebugLog::logThrowable
            )
    );
    f.show(getSupportFragmentManager(), "NiceDialogFragment");
  }

  private void niceAnswer() {
    // The tap is logged before the login check, so taps by logged-out users are counted too.
    trackActionMap("2080364729","anslst","nice", "0",null);
    if (!YJLoginManager.isLoggedIn(this)) { //ログインしていない場合
      YJLoginManager.getInstance().startLoginActivity(this, 10003);
      return;
    }
    // After the call, the outcome is logged under "pochi" with "error" set to "0" on success and
    // "1" on failure; nothing else is shown to the user.
    subscribeAsync(
            token -> disposables.add(
                    getQuestionRepository().niceAnswer(token, questionId, answerId).subscribe(
                            nices -> {
                              HashMap<String, String> sensTag1 = new HashMap<String, String>() {{
                                put("type", "nice");
                                put("error", "0");
                              }};
                              trackPageWithMap("2080364729", "detail", "ans", "pochi", sensTag1);
                            },
                            error -> {
                              HashMap<String, String> sensTag1 = new HashMap<String, String>() {{
                                put("type", "nice");
                                put("error", "1");
                              }};

                              trackPageWithMap("2080364729", "detail", "ans", "pochi", sensTag1);
                            }
                    )
            ),
            DebugLog::logThrowable
    );
  }

  /**
   * Only the question's owner can start deletion. An open or active question goes straight to
   * QuestionDeleteActivity. In any other state the server is asked first: if deletion is allowed,
   * a confirmation leads to QuestionDeleteActivity with confirmed(true), and if not, an
   * information dialog is shown.
   */
  private void confirmDeleteQuestion() {
    if (question == null) {
      return;
    }
    if (!question.isMyQuestion()) {
      return;
    }
    if (OpenStatusCheck.isOpenOrActive(question.getQueStatus())) {
      QuestionDeleteActivity_.intent(this).questionId(question.getQid()).start();
      return;
    }

    subscribeString(token -> disposables.add(
      withProgress(getQuestionRepository().confirmDelete(token, questionId))
        .subscribe(
          isDeletable -> {
            if (isDeletable) {
              AlertDialog.Builder builder = new AlertDialog.Builder(AnswerDetailActivity.this);
              builder.setTitle(R.string.delete_question_title);
              builder.setMessage(R.string.delete_question_confirm_message);
              builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                QuestionDeleteActivity_.intent(this).questionId(question.getQid()).confirmed(true).start();
              });
              builder.setNegativeButton(R.string.dialog_cancel, null);
              builder.show();
            } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(AnswerDetailActivity.this);
              builder.setTitle(R.string.delete_question_title);
              builder.setMessage(R.string.delete_question_not_deletable);
              builder.setPositiveButton(R.string.dialog_ok, null);
              builder.show();
            }
          },
          error -> {
            // Error code 1602 shows the restricted-posting message; every other error goes to
            // handleErrorWithRetry, with this method as the retry action.
            if (error instanceof ChiebukuroApiException &&
              ((ChiebukuroApiException) error).getErrorCode() == 1602) {
              AlertDialog.Builder builder = new AlertDialog.Builder(AnswerDetailActivity.this);
              builder.setTitle(R.string.error_title);
              builder.setMessage(R.string.restricted_message);
              builder.setPositiveButton(R.string.dialog_ok, null);
              builder.show();
            } else {
              handleErrorWithRetry(error, this::confirmDeleteQuestion, true);
            }
          }
        )
    ));
  }

  /**
   * Requires a loaded answer, because its id is taken from the answer field rather than answerId.
   * A true result shows a toast and closes the screen, while false does nothing.
   */
  private void deleteAnswer() {
    subscribeString(token -> disposables.add(
        withProgress(getQuestionRepository().deleteAnswer(token, questionId, answer.getAid()))
            .subscribe(res -> {
              if (res) {
                Toast.makeText(this, R.string.answer_deleted, Toast.LENGTH_SHORT).show();
                finish();
              }
            }, throwable -> {
              if (throwable instanceof ChiebukuroApiException) {
                final int errorCode = ((ChiebukuroApiException) throwable).getErrorCode();

                // Code 1203 shows the not-deletable message and 1602 shows the restriction
                // message; any other code, or any other kind of error, falls through to
                // handleErrorWithRetry.
                if (errorCode == 1203) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(AnswerDetailActivity.this);
                  builder.setTitle(R.string.error_title);
                  builder.setMessage(R.string.delete_answer_error_not_deletable);
                  builder.setPositiveButton(R.string.dialog_ok, null);
                  builder.show();
                  return;
                } else if (errorCode == 1602) {
                  AlertDialog.Builder builder = Factories.createAlertBuilder(this);
                  builder.setTitle(R.string.error_title);
                  builder.setMessage(R.string.restricted_message);
                  builder.setPositiveButton(R.string.dialog_ok, null);
                  builder.show();
                  return;
                }
              }
              handleErrorWithRetry(throwable, this::deleteAnswer, true);
            })
    ));
  }

  /**
   * Removes the subcategory by calling moveCategory with null and true. The toast appears on any
   * success, whatever value the call returns, and a failure offers a retry of this method.
   */
  private void deleteSubCategory() {
    subscribeString(token -> disposables.add(
      withProgress(getQuestionRepository().moveCategory(token, questionId, null, true))
        .subscribe(
          res -> Toast.makeText(this, R.string.sub_category_removed, Toast.LENGTH_SHORT).show(),
          throwable -> handleErrorWithRetry(throwable, this::deleteSubCategory, true)
        )
    ));
  }

  /**
   * The three report helpers below are the retry targets after a login started from a report
   * button; each uses question.getQid() and expects the question to be loaded.
   */
  private void reportQuestion() {
    openReportScreen(question.getQid(), null, null);
  }

  private void reportAnswer() {
    openReportScreen(question.getQid(), answerId, null);
  }

  private void reportReply() {
    // Uses the reply id stored by the reply's report button before the login started.
    openReportScreen(question.getQid(), answerId, reportReplyId);
  }

  /**
   * The answer is deleted only after the user confirms; cancelling leaves everything unchanged.
   */
  private void confirmDeleteAnswer() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.delete_answer_title);
    builder.setMessage(R.string.delete_answer_confirm_message);
    builder.setPositiveButton(R.string.delete_answer_button, (dialog, which) -> deleteAnswer());
    builder.setNegativeButton(R.string.delete_answer_cancel, null);
    builder.show();
  }

  @Override
  protected void onKeyboardShown() {
    // Hiding the toolbar while the keyboard is up leaves more room for the reply box, and
    // onKeyboardHidden shows it again.
    toolbar.setVisibility(View.GONE);
  }

  @Override
  protected void onKeyboardHidden() {
    toolbar.setVisibility(View.VISIBLE);
  }

  /**
   * Toggles an attached reply image. With no image, a logged-out user gets nothing; a logged-in
   * user is asked for storage permission (request 102) or, if it is already granted, goes straight
   * to the picker (request 10002). With an image, it is cleared and a toast confirms the removal.
   */
  void checkLogin() {
    if(TextUtils.isEmpty(getProfileModel().getImage())) {
      if(!YJLoginManager.isLoggedIn(this)){//ログインしていないなら
        return;
      }
      boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
      if (!hasPermission) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
      } else {
        photoUri = launchImagePicker(10002);
      }
    }else{
      getProfileModel().setImage("");
      Toast.makeText(this, R.string.reply_image_removed, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An interrupted permission request delivers empty results
    if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Only a granted request 102 opens the picker; a denial or any other request code does
      // nothing.
      photoUri = launchImagePicker(10002);
    }
  }

  /**
   * Posts the reply. It leaves a crash breadcrumb, ignores the call before the answer has loaded,
   * checks the same 5 to 2000 bounds as the text watcher, and posts through the profile model with
   * a token.
   */
  void sendReply() {
    SmartBeat.leaveBreadcrumbs("Crashed at sendReply!");
    if (answer == null) {
      return;
    }
    String body = replyInput.getText().toString();

    if (body.length() < 5 || 2000 < body.length()) {
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AnswerDetailActivity.this);
      alertBuilder.setTitle(R.string.reply_length_error_title);
      // The bounds are passed into the message as format arguments, so the dialog shows 5 and
      // 2000.
      alertBuilder.setMessage(getResources().getString(R.string.reply_length_error_message, 5, 2000));
      alertBuilder.setNegativeButton(R.string.length_error_ok, null);
      alertBuilder.show();
      return;
    }

      // Post the reply
      AppLogger.getInstance().sendLog("ans", "reply", "post_reply", null, null);

      // withProgress wraps the post, so progress is shown while the request runs.
      subscribeString(token -> disposables.add(
              withProgress(getProfileModel().postReply(questionId, answerId, body, token))
                      .subscribe(
                              res -> {
                                trackPageWithMap("2080364729", "detail", "ans", "post", new HashMap<String, String>(){{
                                  // "alrt" records whether the abuse alert was visible when the
                                  // post succeeded; "did" is added only when the question has
                                  // loaded.
                                  put("alrt", String.valueOf(abuseAlertLayout.getVisibility() == View.VISIBLE));
                                  if (question != null) {
                                    put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                                  }
                                }});
                                // Reset the reply form
                                replyInput.setText("");
                                // Hides the keyboard after the text is cleared; clearing the text
                                // also makes the text watcher disable the send button again.
                                inputMethodManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                                abuseAlertLayout.setVisibility(View.GONE);
                                abuseAlertDivider.setVisibility(View.GONE);
                              },
                              error -> {
                                if (error instanceof ChiebukuroApiException) {
                                  final ChiebukuroApiException apiError = (ChiebukuroApiException) error;
                                  final int errorCode = apiError.getErrorCode();

                                  // Display error to the user
                                  final int message;
                                  // Known API codes map to specific messages; -1 marks "no
                                  // specific message" and sends the error to the base class
                                  // instead. Code 1 gets the body message only when the error's
                                  // fields include "body".
                                  switch (errorCode) {
                                    case 2017:
                                      message = R.string.reply_error_daily_limit;
                                      break;

                                    case 1:
                                      if (apiError.getError().getFields().contains("body")) {
                                        message = R.string.reply_error_body;
                                      } else {
                                        message = -1;
                                      }
                                      break;

                                    case 2:
                                      message = R.string.restricted_message;
                                      break;

                                    case 3:
                                      message = R.string.reply_error_answer_deleted;
                                      break;

                                    case 4:
                                      message = R.string.reply_error_closed;
                                      break;

                                    case 5:
                                      message = R.string.reply_error_duplicate;
                                      break;

                                    case 6:
                                      message = R.string.reply_error_blocked;
                                      break;

                                    default:
                                      message = -1;
                                  }
                                  // A mapped message is shown without a retry; everything else is
                                  // given sendReply as its retry action.
                                  if (message != -1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AnswerDetailActivity.this);
                                    builder.setTitle(R.string.error_title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.dialog_ok, null);
                                    builder.show();
                                  } else {
                                    // Lets the other errors be handled by the base class method
                                    handleErrorWithRetry(error, this::sendReply, true);
                                  }
                                } else {
                                  handleErrorWithRetry(error, this::sendReply, true);
                                }
                              }
                      )
      ));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // 10021 to 10023 are login requests made from the three report buttons. super gets 10003 so
      // the base class handles them as login results, and the report is retried only if YJLoginManager.isLoggedIn(this) is
      // now true.
      case 10021:
        super.onActivityResult(10003, resultCode, data);
        if (!YJLoginManager.isLoggedIn(this)) {
          return;
        }
        refreshAndRetry(this::reportQuestion);
        break;
      case 10022:
        super.onActivityResult(10003, resultCode, data);
        if (!YJLoginManager.isLoggedIn(this)) {
          return;
        }
        refreshAndRetry(this::reportAnswer);
        break;
      case 10023:
        super.onActivityResult(10003, resultCode, data);
        if (!YJLoginManager.isLoggedIn(this)) {
          return;
        }
        refreshAndRetry(this::reportReply);
        break;
      // Result of the image picker opened by checkLogin or onRequestPermissionsResult.
      case 10002:
        if (resultCode == RESULT_OK) {
          try {
            // The URI from the result intent is preferred, with photoUri as the fallback; if both
            // are missing, the IOException leads to the same failure toast as a load error.
            Uri imageUri = (data != null && data.getData() != null) ? data.getData() : photoUri;
            if(imageUri == null){
              throw new IOException();
            }
            // The picked image is loaded, encoded to a string and stored in the profile model,
            // where checkLogin later finds it as the attached image.
            Bitmap rotate = ImageUtils.loadBitmap(this, imageUri);
            String base64 = ImageUtils.encodeBitmap(rotate);
            getProfileModel().setImage(base64);
          } catch (IOException e) {
            Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
            DebugLog.logThrowable(e);
          }
        }
        // This check also runs when the picker was cancelled, so an empty file left at photoUri is
        // deleted and the field cleared.
        if (MediaFileUtil.isEmptyMedia(photoUri)) {
          getContentResolver().delete(photoUri, null, null);
          photoUri = null;
        }
        break;
      default:
        break;
    }
    // Every result, whatever its request code, ends with a forced reload of the question, answer
    // and replies.
    loadAnswer(true);
  }

  /**
   * Runs three loads in sequence: question, then answer, then replies. The question's progress bar
   * is hidden once the question load ends, and the swipe indicator stops once the reply load ends,
   * on success or failure. A failure at any step offers a retry of the whole chain with the same
   * force flag.
   */
  private void loadAnswer(boolean force) {
    subscribeString(
        token -> disposables.add(
            RxSingleUtils.withFinallyAction(getQuestionRepository().loadQuestion(token, questionId, force), () -> {
              questionView.setProgressBarVisibility(View.GONE);
            })
                .subscribe(
                    question -> disposables.add(
                        getQuestionRepository().loadBestAnswer(token, questionId, answerId, force).subscribe(
                            answer -> {
                              disposables.add(
                                  RxSingleUtils.withFinallyAction(getQuestionRepository().loadReplies(questionId, answerId), () -> {
                                    swipeRefresh.setRefreshing(false);
                                  }).subscribe(
                                      isHidden -> {
                                        // The result of loadReplies decides the recommendation
                                        // area: true hides the loading views and the
                                        // recommendation list, and false starts
                                        // loadRecommendations.
                                        if (isHidden) {
                                          loadingView.setVisibility(View.GONE);
                                          loadingText.setVisibility(View.GONE);
                                          recommendLayout.setVisibility(View.GONE);
                                        } else {
                                          loadRecommendations();
                                        }
                                      },
                                      error -> handleErrorWithRetry(error, () -> loadAnswer(force), false)
                                  )
                              );
                            },
                            error -> handleErrorWithRetry(error, () -> loadAnswer(force), false)
                        )
                    ),
                    error -> handleErrorWithRetry(error, () -> loadAnswer(force), false)
                )
        )
    );
  }

  /**
   * A true result shows a toast; false shows nothing, and an error offers a retry of this method
   * with the same reply.
   */
  private void deleteReply(ReplyBean r) {
    subscribeString(token -> disposables.add(
      withProgress(getQuestionRepository().deleteReply(token, questionId, r.getReplyId()))
        .subscribe(
          res -> {
            if (res) {
              Toast.makeText(this, R.string.reply_deleted, Toast.LENGTH_SHORT).show();
            }
          },
          error -> handleErrorWithRetry(error, () -> deleteReply(r), true)
        )
    ));
  }

  /**
   * The reply is deleted only after the user confirms.
   */
  private void confirmDeleteReply(ReplyBean r) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.delete_reply_title);
    builder.setMessage(R.string.delete_reply_confirm_message);
    builder.setPositiveButton(R.string.delete_reply_button, (dialog, which) -> {
      deleteReply(r);
    });
    builder.setNegativeButton(R.string.delete_reply_cancel, null);
    builder.show();
  }

  /**
   * Only leaves a crash breadcrumb; focus and login handling happen elsewhere.
   */
  void onReplyInputClick() {
    SmartBeat.leaveBreadcrumbs("Crashed at getReplyTextFocus");
  }

  private void loadRecommendations() {
    // Only load once, while the loading indicator is still hidden
    if (loadingText.getVisibility() != View.GONE) {
      return;
    }

    // Making the loading views visible also serves as the "already started" mark tested above, so
    // later calls from scrolling or reloading return early.
    loadingView.setVisibility(View.VISIBLE);
    loadingText.setVisibility(View.VISIBLE);
    disposables.add(
        getQuestionListModel().fetchRelatedQuestions(questionId)
            .subscribe(
                questions -> {
                  // If the question is not eligible under CategoryFilter, the recommendations are
                  // added without ads and no ad wrapper is created.
                  if(question != null && !CategoryFilter.isEligible(question)) {
                    addRecommendationItems(questions, null);
                    return;
                  }
                  // The wrapper is created disabled; when the user is logged in, a token becomes
                  // its space id before ads are requested.
                  final AdSdkWrapper adSdk = new AdSdkWrapper(this, "YOUR_AD_APP_ID");
                  adSdk.setEnabled(false);
                  // When YJLoginManager.isLoggedIn(this) is false, or the token call fails, the ad wrapper is disposed
                  // before it is passed on. loadAd on it then decides whether ads appear.
                  if (YJLoginManager.isLoggedIn(this)) {
                    subscribeAsync(
                        token -> {
                          adSdk.setSpaceId(token);
                          showRecommendations(adSdk, questions);
                        },
                        throwable -> {
                          adSdk.dispose();
                          showRecommendations(adSdk, questions);
                        }
                    );
                  } else {
                    adSdk.dispose();
                    showRecommendations(adSdk, questions);
                  }
                },
                error -> {
                  // Error code 1102 ends quietly, with the loading views still visible, so later
                  // calls return early; other errors offer a retry of this method.
                  if (error instanceof ChiebukuroApiException &&
                      ((ChiebukuroApiException) error).getErrorCode() == 1102
                  ) {
                    return;
                  }
                  handleErrorWithRetry(error, this::loadRecommendations, false);
                }
            )
    );
  }

  /**
   * Opens the report screen for the question, the answer or a reply. Parts that don't apply are
   * passed as null, and the stored reply id is then cleared so that a later report does not reuse
   * it.
   */
  private void openReportScreen(Long questionId, Long answerId, Long replyId) {
    ReportActivity_.builder(this)
        .qid(questionId)
        .aid(answerId)
        .replyId(replyId)
        .start();
    reportReplyId = null;
  }

  /**
   * Ads are offered to the list only when loadAd emits true; false or an error passes null, so no
   * ad slots are created.
   */
  private void showRecommendations(AdSdkWrapper adSdk, QuestionBean[] questions) {
    disposables.add(adSdk.loadAd().subscribe(
        result -> {
          final AdSdkWrapper adSdkResult;
          if (result) {
            adSdkResult = adSdk;
          } else {
            adSdkResult = null;
          }
          addRecommendationItems(questions, adSdkResult);
        },
        error -> addRecommendationItems(questions, null)
    ));
  }

  /**
   * Makes the list visible, then waits until the loading text is actually on screen. At that point
   * the listener removes itself so it fires only once, waits one second, and adds the first ten
   * items, indices 0 to 9, on the main thread. onPreDraw returns true, so drawing is never held
   * back.
   */
  private void addRecommendationItems(QuestionBean[] questions, AdSdkWrapper adSdk) {
    recommendLayout.setVisibility(View.VISIBLE);

    loadingText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (loadingText.getLocalVisibleRect(new Rect())) {
          loadingText.getViewTreeObserver().removeOnPreDrawListener(this);

          disposables.add(
              io.reactivex.Observable.timer(1000, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(msec -> {
                    for (int i = 0; i < 10; i++) {
                      addRecommendationItem(questions, adSdk, i);
                    }
                  })
          );
        }
        return true;
      }
    });
  }

  private void addRecommendationItem(QuestionBean[] questions, AdSdkWrapper adSdk, int index) {
    // Past the end of the array, the progress bar is hidden and nothing more is added. Of the ten
    // indices in a batch, those beyond the end all land here.
    if (index >= questions.length) {
      progressBar.setVisibility(View.GONE);
      return;
    }

    final QuestionBean question = questions[index];
    final RecommendQuestionItemView item = RecommendQuestionItemView_.create(this);
    item.setQuestion(question);
    item.setOnClickListener(view ->
        QuestionDetailActivity_.intentBuilder(this)
            .setQid(question.getQid())
            .setLogPrev("answer_detail_recommend")
            .start()
    );
    // Every tenth item loads the next ten once it becomes visible
    if ((index + 1) % 10 == 0) {
      // Items at indices 9, 19, 29 and so on trigger the next batch. With 23 questions, seeing
      // item 9 adds 10 to 19, and seeing item 19 adds 20 to 22, after which indices 23 to 29 only
      // hide the progress bar.
      item.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          if (item.getLocalVisibleRect(new Rect())) {
            item.getViewTreeObserver().removeOnPreDrawListener(this);

            disposables.add(
                io.reactivex.Observable.timer(1000, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(msec -> {
                      for (int j = 0; j < 10; j++) {
                        addRecommendationItem(questions, adSdk, index + 1 + j);
                      }
                    })
            );
          }
          return true;
        }
      });
    }
    recommendLayout.addView(item);

    //アドが無い場合は追加しない
    if (adSdk == null)
    {return;}

    // Add an ad to the layout
    if (((index + 1) - 3) % 7 == 0) {
      // An ad slot follows the items at indices 2, 9, 16, 23 and so on, where index + 1 is 3 more
      // than a multiple of 7. The slot is filled once it first becomes visible: if the wrapper is
      // ready, the ad is set and measured, and otherwise the slot is removed from the layout.
      final RecommendQuestionItemView adItem = RecommendQuestionItemView_.create(this);
      adItem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          if (adItem.getLocalVisibleRect(new Rect())) {
            adItem.getViewTreeObserver().removeOnPreDrawListener(this);

            if (adSdk.isReady()) {
              jp.co.weltalin.android.ads.nativead.YJNativeAdData adData = adSdk.getAdConfig();
              // Every ad shown on this screen is collected here so it can be passed to MeasurementHelper.finishMeasurement once
              // in onDestroy.
              adViews.add(adData);
              jp.co.weltalin.android.ads.MeasurementHelper.startMeasurement(adData, adItem);
              // アイテムのスポンサードに広告情報をセット
              adItem.setAd(adData);
              // Listener for clicking on the entire sponsored item
              adItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Tapping the item opens the ad's getLpUrl address in any app that can view it.
                  Uri uri = Uri.parse(adData.getLpUrl());
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  AnswerDetailActivity.this.startActivity(intent);
                }
              });
              // Listener for clicking on the sponsored text information
              adItem.setOnClickBottomTextListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Tapping the bottom text opens the ad's getImarkOptoutUrl address instead.
                  Uri uri = Uri.parse(adData.getImarkOptoutUrl());
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  AnswerDetailActivity.this.startActivity(intent);
                }
              });
            } else {
              recommendLayout.removeView(adItem);
            }
          }
          return true;
        }
      });
      recommendLayout.addView(adItem);
    }
  }

  @Override
  protected void onStop() {
    // Saves the reply text as a draft for this answer. Empty text deletes the stored draft. Other
    // text is saved only when no draft exists or the stored content differs, so a stored "abc"
    // with body "abc" causes no save and leaves draftSaved unchanged.
    String body = replyInput.getText().toString();
    // Save a copy of the reply as a draft
    if (TextUtils.isEmpty(body)) {
      // Remove the draft since there isn't any content
      getDraftReplyRepository().deleteDraft(answerId);
    } else {
      DraftReply draft = getDraftReplyRepository().findDraftByAnswerId(answerId);
      if (draft == null || !draft.getContent().equals(body)) {
        // Content doesn't match the saved version
        draftSaved = getDraftReplyRepository().saveDraft(questionId, answerId, body);
      }
    }

    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // draftSaved holds the value from the last save in onStop, so the toast reports only a save
    // that succeeded then.
    if (draftSaved) {
      Toast.makeText(this, R.string.reply_draft_saved, Toast.LENGTH_SHORT).show();
    }
    // Ads gathered in addRecommendationItem are handed to MeasurementHelper.finishMeasurement once, before the base class tears
    // down.
    if(adViews.size() > 0) {
      // All filled ad slots end measurement in a single call; nothing is passed when no ad was
      // shown.
      jp.co.weltalin.android.ads.MeasurementHelper.finishMeasurement(adViews);
    }
    super.onDestroy();
  }

  /**
   * Null category or subcategory is replaced by CategoryBean.EMPTY, so the filter always gets two
   * entries. The result is true when ExcludedCategoryFilter.containsAnyCategory reports a match
   * for either one, and it is passed to each abuse prediction.
   */
  protected boolean isCategorySupported(final QuestionBean question){
    final CategoryBean[] targetCategories = {
            question.getCategory() == null ? CategoryBean.EMPTY : question.getCategory(),
            question.getSubCategory() == null ? CategoryBean.EMPTY : question.getSubCategory(),
    };
    return ExcludedCategoryFilter.containsAnyCategory(targetCategories);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    new AppPreferences(this);

    super.onCreate(savedInstanceState);

    // The predictor is built with the activity's lifecycle and the lenient thresholds, and
    // initialized before any text can reach it.
    abusePredictor = new AbusePredictor(
      this.getLifecycle(),
      this,
      AbuseThresholds.lenientPredictor
    );
    abusePredictor.initialize(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Logs the screen once per instance, using questionId as the id; later resumes log nothing.
    if (!viewTracked) {
      viewTracked = true;

      UserActionLogger.logScreen("detail-reply", "2080364729", String.valueOf(questionId));
    }
  }
}
