/*
 * Base fragment that gives its subclasses the app-wide models, an access-token call, progress and
 * error display, and page and event tracking. Each model getter goes through the host activity's
 * application to its ModelProvider, so these getters work only while the fragment is attached.
 * Token subscriptions go into `disposables`, which is emptied in onDestroyView. Progress and error
 * display are passed on to the host only when it is a BaseActivity. All four tracking methods
 * share one AnalyticsTracker, which is built by whichever of them runs first and then reused.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.activity.BaseActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.model.AnswerListModel;
import jp.co.weltalin.android.ychiebukuro.model.CategoryModel;
import jp.co.weltalin.android.ychiebukuro.model.DraftAnswerRepository;
import jp.co.weltalin.android.ychiebukuro.model.InterestModel;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;
import jp.co.weltalin.android.ychiebukuro.model.ProfileRepository;
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel;
import jp.co.weltalin.android.ychiebukuro.model.QuestionRepository;
import jp.co.weltalin.android.ychiebukuro.model.QuestionSearchModel;
import jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper;
import jp.co.weltalin.android.yssens.YSSensList;

public abstract class ChiebukuroFragment extends Fragment {

    /**
     * Holds every subscription made by this fragment and its subclasses. `clear()` in
     * onDestroyView disposes them but leaves the container usable for the next view.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private ChiebukuroApplication getChiebukuroApp() {
        // getActivity() is null once the fragment is detached, so this line and every model getter
        // built on it fail then. The cast requires the application class to be
        // ChiebukuroApplication.
        return (ChiebukuroApplication) getActivity().getApplication();
    }

    private ModelProvider getModelProvider() {
        return getChiebukuroApp().getModel();
    }

    /*
     * 以下 トラッキング用
     */
    private AnalyticsTracker tracker = null;

    /**
     * Returns null until trackPage, trackPageWithFlag, trackEvent or trackEventDetailed has run
     * once.
     */
    public AnalyticsTracker getTracker() {
        return this.tracker;
    }

    protected DraftAnswerRepository getDraftAnswerRepository() {
        return getModelProvider().getDraftAnswerRepository();
    }

    protected AnswerListModel getAnswerListModel() {
        return getModelProvider().getAnswerListModel();
    }

    protected InterestModel getInterestModel() {
        return getModelProvider().getInterestModel();
    }

    protected QuestionRepository getQuestionRepository() {
        return getModelProvider().getQuestionRepository();
    }

    protected QuestionSearchModel getQuestionSearchModel() {
        return getModelProvider().getQuestionSearchModel();
    }

    protected QuestionListModel getQuestionListModel() {
        return getModelProvider().getQuestionListModel();
    }

    protected ProfileRepository getProfileRepository() {
        return getModelProvider().getProfileRepository();
    }

    /**
     * Errors from the token request are dropped by the empty handler, so only success gets a
     * callback.
     */
    protected void subscribeSuccess(Consumer<? super String> onAccessToken) {
        subscribeWithErrorHandler(onAccessToken, (throwable) -> {
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing first drops pending callbacks that would otherwise touch views torn down in
        // super.onDestroyView().
        this.disposables.clear();
        super.onDestroyView();
    }

    protected CategoryModel getCategoryModel() {
        return getModelProvider().getCategoryModel();
    }

    protected void subscribeWithErrorHandler(Consumer<? super String> onAccessToken, Consumer<Throwable> onError) {
        // Both the helper and the login flow are given the current activity. The subscription is
        // kept in `disposables`, so its callbacks stop once the view is destroyed.
        disposables.add(SharedLoginHelper.getInstance(getActivity()).getAccessTokenWithLogin(getActivity()).subscribe(onAccessToken, onError));
    }

    protected <T> Single<T> bindActivityLifecycle(Single<T> observable) {
        FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity, or no host at all (instanceof on null is false), gets
        // the Single back with no progress wrapper.
        if (!(activity instanceof BaseActivity)) {
            return observable;
        }
        return ((BaseActivity) activity).withProgress(observable);
    }

    protected void showError(Throwable t) {
        showErrorWithCallback(t, null, false);
    }

    protected void showErrorWithCallback(Throwable t, BaseActivity.ActionCallback callback, boolean cancelled) {
        FragmentActivity activity = getActivity();
        // Without a BaseActivity host the error is not shown at all, and the callback is never
        // called.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) activity).showErrorDialog(t, callback, cancelled, getView());
    }

    /**
     * トラッキング実行 - アプリ
     *
     * @param screenName  screenName
     * @param pageType    pageType
     * @param contentType contentType
     * @param paramMap    拡張パラメータ
     * @param sensList    YSSensList
     */
    protected void trackPage(
            String screenName,
            String pageType,
            String contentType,
            HashMap<String, String> paramMap,
            YSSensList sensList) {

        // Writes "pagetype" and "conttype" into the caller's map, so that map must not be null
        // when either value is non-empty.
        if (!TextUtils.isEmpty(pageType)) {
            paramMap.put("pagetype", pageType);
        }
        if (!TextUtils.isEmpty(contentType)) {
            paramMap.put("conttype", contentType);
        }

        // Only the first tracking call builds the tracker, from its own screenName and map. A
        // later call reuses that tracker, and its screenName and map are not passed to it.
        if (tracker == null) {
            tracker = new AnalyticsTracker(
                    getActivity(),
                    screenName,
                    paramMap
            );
        }

        // The launch flag is always true here; trackPageWithFlag differs only in letting the
        // caller choose it.
        tracker.trackPageView(true, sensList);
    }

    /**
     * トラッキング実行 - アプリ
     *
     * @param screenName  screenName
     * @param pageType    pageType
     * @param contentType contentType
     * @param paramMap    拡張パラメータ
     * @param sensList    YSSensList
     * @param isLaunch    isLaunch
     */
    protected void trackPageWithFlag(
            String screenName,
            String pageType,
            String contentType,
            HashMap<String, String> paramMap,
            YSSensList sensList,
            boolean isLaunch) {

        if (!TextUtils.isEmpty(pageType)) {
            paramMap.put("pagetype", pageType);
        }
        if (!TextUtils.isEmpty(contentType)) {
            paramMap.put("conttype", contentType);
        }

        if (tracker == null) {
            tracker = new AnalyticsTracker(
                    getActivity(),
                    screenName,
                    paramMap
            );
        }

        tracker.trackPageView(isLaunch, sensList);
    }

    /**
     * トラッキング用パラメータ追加
     *
     * @param paramMap 拡張パラメータ
     */
    public void addTrackParams(HashMap<String, String> paramMap) {
        // Does nothing until a tracker exists, so parameters added before the first page view are
        // lost.
        if (this.tracker == null) {
            return;
        }
        this.tracker.addParams(paramMap);
    }

    public void trackEvent(
            String screenName,
            String pageType,
            String contentType,
            boolean launchFlag,
            YSSensList sensList) {

        if (this.tracker == null) {
            // Uses the constructor that takes pageType and contentType directly, with no parameter
            // map.
            this.tracker = new AnalyticsTracker(
                    getActivity(),
                    screenName,
                    pageType,
                    contentType
            );
        }
        this.tracker.trackPageView(launchFlag, sensList);
    }

    public void trackEventDetailed(
            String screenName,
            String pageType,
            String contentType,
            String category,
            String action,
            String label,
            HashMap<String, String> paramMap) {
        if (this.tracker == null) {
            this.tracker = new AnalyticsTracker(
                    getActivity(),
                    screenName,
                    pageType,
                    contentType
            );
        }
        this.tracker.trackClick(category, action, label, paramMap);
    }

}
