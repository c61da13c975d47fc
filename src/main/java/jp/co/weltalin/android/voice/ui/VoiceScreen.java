/*
 * Manages a voice-input overlay that is added straight to the activity's WindowManager, not to its
 * layout, and moves it between listening, idle and suggestion states. open() or openAt() attaches
 * the view, saves and locks the orientation and applies the colours, then resets the UI and plays
 * the reveal. dismiss() removes the view, restores the orientation and notifies the
 * WindowListener. Button and back-key events go to an ActionListener that is read at event time.
 * Suggestion rows are inflated once, sized by the config's maxima, then filled with random picks
 * from the search and talk lists. Everything touches views and so belongs on the UI thread, except
 * startBeating and stopBeating, which post their work.
 */
package jp.co.weltalin.android.voice.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import jp.co.weltalin.android.voice.ui.internal.orientation.ScreenOrientation;
import jp.co.weltalin.android.voice.ui.internal.orientation.ViewTranslator;
import jp.co.weltalin.android.voice.ui.internal.view.AnimationCallback;
import jp.co.weltalin.android.voice.ui.internal.view.BeatingView;
import jp.co.weltalin.android.voice.ui.internal.view.RevealAnimationLayout;

/**
 * Voice Input UI の各種ステートに応じたViewのアクセス・更新を行う
 */
class VoiceScreen {
    /**
     * Supplies the inflater, window manager, resources and requested orientation, and is held for
     * the life of the screen.
     */
    private final Activity activity;
    private final VoiceConfig config;
    private final View rootView;
    private final RevealAnimationLayout revealLayout;
    private final TextView resultText;
    private final BeatingView beatingView;
    private final HorizontalScrollView suggestionScroll;
    private final LinearLayout suggestionContainer;
    private final ImageView startButton;
    private final TextView messageText;
    private final ImageView closeButton;
    private final ImageView helpButton;
    private final ImageView keyboardButton;
    /**
     * Distance in pixels that a view starts below its resting place when it slides in;
     * getDimension has already converted it from the resource unit.
     */
    private final float animationDistance;
    /**
     * One entry per inflated row, in container order. Only populateSuggestions adds to it, so its
     * size is fixed after construction.
     */
    private final List<SuggestionItem> suggestionItems = new ArrayList<>();
    private final WindowManager windowManager;
    /**
     * Left at the defaults, a full-size application window, apart from the translucent format. The
     * same object is reused on every show().
     */
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Kept in a field because the listener removes itself on back, and show() must reinstall the
     * same instance.
     */
    private final View.OnKeyListener backKeyListener;

    /**
     * Holds -1 until show() records the activity's requested orientation, which hide() then
     * restores.
     */
    private int savedOrientation = -1;

    /**
     * Both listeners start as no-op objects and setters swap null for them, so callbacks never
     * need a null check.
     */
    private ActionListener listener = NO_OP_LISTENER;
    private WindowListener windowListener = NO_OP_WINDOW_LISTENER;

    /**
     * Shared by all instances, since it holds no state.
     */
    private static final ActionListener NO_OP_LISTENER = new ActionListener() {
        @Override
        public void onCloseClicked() {}

        @Override
        public void onExampleClicked(String suggestion) {}

        @Override
        public void onStopClicked() {}

        @Override
        public void onBackClicked() {}

        @Override
        public void onKeyboardClicked() {}

        @Override
        public void onHelpClicked() {}

        @Override
        public void onMicClicked() {}
    };

    private static final WindowListener NO_OP_WINDOW_LISTENER = new WindowListener() {
        @Override
        public void onDismissed() {}

        @Override
        public void onHidden() {}
    };

    /**
     * Stored candidate lists. updateSuggestionTexts polls copies of them, so these keep every
     * entry between reveals.
     */
    private final List<String> searchSuggestions = new ArrayList<>();
    private final List<String> talkSuggestions = new ArrayList<>();

    /**
     * Unseeded, so the order in which suggestions are picked differs from run to run.
     */
    private final Random random = new Random();

    VoiceScreen(final Activity activity, final VoiceConfig config) {
        this.activity = activity;
        this.config = config;
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated against the decor view only to resolve layout params; it is not attached here
        // but added later through the WindowManager in show().
        this.rootView = inflater.inflate(R.layout.voice_ui_view_screen, decorView, false);
        this.revealLayout = (RevealAnimationLayout) rootView.findViewById(R.id.voice_ui_root);
        this.resultText = (TextView) rootView.findViewById(R.id.voice_ui_result_text);
        this.beatingView = (BeatingView) rootView.findViewById(R.id.voice_ui_beating_view);
        this.suggestionScroll = (HorizontalScrollView) rootView.findViewById(R.id.voice_ui_suggestion_scroll);
        this.suggestionContainer = (LinearLayout) rootView.findViewById(R.id.voice_ui_suggestion_container);
        this.startButton = (ImageView) rootView.findViewById(R.id.voice_ui_start_button);
        this.keyboardButton = (ImageView) rootView.findViewById(R.id.voice_ui_keyboard_button);
        this.helpButton = (ImageView) rootView.findViewById(R.id.voice_ui_help_button);
        this.messageText = (TextView) rootView.findViewById(R.id.voice_ui_message);
        this.closeButton = (ImageView) rootView.findViewById(R.id.voice_ui_close_button);
        // Each click handler reads the listener field at click time, so a later setActionListener()
        // takes effect without re-registering.
        this.closeButton.setOnClickListener(v -> listener.onCloseClicked());
        this.beatingView.setOnClickListener(v -> listener.onStopClicked());
        this.startButton.setOnClickListener(v -> listener.onMicClicked());
        this.helpButton.setOnClickListener(v -> listener.onHelpClicked());
        this.keyboardButton.setOnClickListener(v -> listener.onKeyboardClicked());
        // Must follow the assignment of config and suggestionContainer, which it reads. Row
        // colours come later, from applyConfig() in show().
        populateSuggestions(activity);

        // The same dimension is read again in whole pixels for the last row in
        // populateSuggestions.
        this.animationDistance = activity.getResources().getDimension(R.dimen.voice_ui_animation_distance);
        this.windowManager = activity.getWindowManager();
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.TRANSLUCENT;

        // The root view takes focus so it receives key events, including back, while the overlay
        // window is shown.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Returns true for every key, so the overlay consumes all keys. Back fires once, on key
        // up, and then the key listener is removed until show() installs it again.
        backKeyListener = (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                listener.onBackClicked();
                rootView.setOnKeyListener(null);
            }
            return true;
        };
        // Installed here and again in every show(), because a back press clears it.
        rootView.setOnKeyListener(backKeyListener);
    }

    void open() {
        // Opening an overlay that is already attached does nothing, so the window is not added
        // twice.
        if (isShowing()) {
            return;
        }

        // show() attaches the view and applies the config before resetUi() puts it into the
        // listening layout.
        show();
        resetUi();
        // The result text slides in 300 ms after the reveal starts.
        slideInWithDelay(resultText, 300);
        // The reveal runs with no callback, so nothing here learns when it ends.
        revealLayout.show(null);
    }

    void dismiss() {
        // hide() does nothing when the overlay is not attached, but onDismissed still fires, so
        // every dismiss() call notifies.
        hide();
        windowListener.onDismissed();
    }

    void collapse() {
        // hide suggestions
        hideSuggestionViews();
    }

    void refresh() {
        // findViewById returns null when the layout has no view with this id, and the scroll reset
        // is then skipped.
        if (suggestionScroll != null) {
            suggestionScroll.scrollTo(0, 0);
        }

        // reset the hint and text, if changed
        if (hasInputText()) {
            // Example: after setResultText("weather") the hint still equals the suggestion hint
            // but the text is not empty, so the text is cleared and the hint is rewritten.
            config.setSuggestionHint(resultText);
            resultText.setText("");
            slideIn(resultText);
        }

        // show suggestions, if enabled
        if (config.isHintEnabled()) {
            // Fills and shows getVisibleItemCount() rows; rows beyond that keep the visibility
            // that resetUi or hideSuggestionViews gave them.
            revealSuggestions();
        }
    }

    void startBeating() {
        // Posted to the view so pulsing starts on its UI thread; this lets callers on other
        // threads use it.
        beatingView.post(beatingView::startPulsing);
    }

    void stopBeating() {
        // Posted for the same reason as startBeating, so a stop issued after a start runs after it
        // in the view's queue.
        beatingView.post(beatingView::stopPulsing);
    }

    void setResultText(final String text) {
        // resetView acts only on a legacy view Animation, so a slide started through animate()
        // keeps running while the text changes.
        resetView(resultText);
        resultText.setText(text);
    }

    void setVolumeLevel(final short rawLevel) {
        // Maps the raw level onto 0..1 before the curve. For example, 5000 becomes 0.5, then about
        // 0.62 after the curve. Anything over 10000, up to the short maximum of 32767, clamps to
        // 1.
        final float level = rawLevel / 10000.0f;
        final float newLevel = applyVolumeCurve(level);
        // The clamp comes after the curve because pow keeps values above 1 above 1; for example,
        // 2.0 becomes about 1.62.
        final float clampedLevel = MathUtils.clamp(newLevel, 0.0f, 1.0f);
        beatingView.setPulseLevel(clampedLevel);
    }

    void prepareListening() {
        // Does the same reset as open() without attaching or revealing, and the result text slides
        // in with no delay.
        resetUi();
        slideIn(resultText);
    }

    void switchToKeyboard() {
        // Only the hint and the slide change; button and row visibility stay as they were.
        config.setListeningHint(resultText);
        slideIn(resultText);
    }

    void startInput() {
        config.setErrorHint(resultText);
        returnToIdle();
    }

    /**
     * Differs from startInput only in which config hint is written into resultText before
     * returnToIdle().
     */
    void cancelInput() {
        config.setNotRecognizedHint(resultText);
        returnToIdle();
    }

    void showHelp() {
        // The start controls appear first. refresh() then runs only when the result text has left
        // the suggestion hint or holds text.
        showStartState();
        fadeInIfHasText();
    }

    void setActionListener(final ActionListener listener) {
        // Passing null restores the no-op listener.
        this.listener = listener != null ? listener : NO_OP_LISTENER;
    }

    void setWindowListener(final WindowListener listener) {
        // Null restores the no-op window listener, as setActionListener does for actions.
        this.windowListener = listener != null ? listener : NO_OP_WINDOW_LISTENER;
    }

    void setBeatingListener(final AnimationCallback listener) {
        // Starts the beating view's sequence right away, with the given callback.
        beatingView.playSequence(listener);
    }

    void setRevealListener(final AnimationCallback listener) {
        // Starts hiding the reveal layout right away, with the given callback.
        revealLayout.hide(listener);
    }

    void setSearchSuggestions(final Collection<String> suggestions) {
        // Copies the contents, so later changes to the caller's collection are not seen. A null
        // collection throws.
        searchSuggestions.clear();
        searchSuggestions.addAll(suggestions);
    }

    void setHints(final Collection<String> suggestions) {
        // Fills the list used for the rows after the search rows. Like setSearchSuggestions, it
        // copies the collection and throws on null.
        talkSuggestions.clear();
        talkSuggestions.addAll(suggestions);
    }

    void openAt(final float x, final float y) {
        if (isShowing()) {
            return;
        }

        // Same sequence as open(), except that the reveal starts from the given point; x and y go
        // to the reveal layout unchanged.
        show();
        resetUi();
        slideInWithDelay(resultText, 300);
        revealLayout.showAt(x, y, null);
    }

    void revealAt(final float x, final float y, final AnimationCallback listener) {
        // Runs hideAt from the given point with the given callback. It does not call hide(), so
        // the window stays attached and the orientation stays locked.
        revealLayout.hideAt(x, y, listener);
    }

    /**
     * Runs on every show(). The start button and suggestion backgrounds must be GradientDrawable,
     * or the casts throw.
     */
    private void applyConfig() {
        beatingView.setConfig(config);
        rootView.setBackgroundColor(config.getAccentColor());
        DrawableCompat.setTint(startButton.getDrawable(), config.getIconColor());
        DrawableCompat.setTint(closeButton.getDrawable(), config.getHintTextColor());
        DrawableCompat.setTint(helpButton.getDrawable(), config.getHintTextColor());
        DrawableCompat.setTint(keyboardButton.getDrawable(), config.getHintTextColor());
        resultText.setHintTextColor(config.getPlaceholderTextColor());
        resultText.setTextColor(config.getListeningTextColor());
        messageText.setTextColor(config.getSubTextColor());
        ((GradientDrawable) startButton.getBackground()).setColor(config.getBackgroundColor());
        // Covers every created row, visible or not, so rows shown later already carry the colours.
        for (final SuggestionItem item : suggestionItems) {
            ((GradientDrawable) item.getItemView().getBackground()).setColor(config.getHintBackgroundColor());
            item.getTextView().setTextColor(config.getMainTextColor());
            item.getIconView().setColorFilter(config.getHintIconColor());
        }
    }

    /**
     * Creates one item per possible alternative and retry up front. Only the first
     * getVisibleItemCount() are ever shown. A total of zero creates none.
     */
    private void populateSuggestions(final Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Example: 3 alternatives and 2 retries create 5 rows; search rows take the front slots
        // and talk rows follow.
        final int itemCount = config.getMaxAlternatives() + config.getMaxRetries();
        for (int i = 0; i < itemCount; i++) {
            // Inflated with the container as parent only for layout params; the row is added
            // explicitly below.
            final View itemView = inflater.inflate(R.layout.voice_ui_item_suggestion, suggestionContainer, false);
            final SuggestionItem item = new SuggestionItem(itemView);

            // Reads the label when clicked, so it reports the text set by the latest
            // updateSuggestionTexts().
            itemView.setOnClickListener(v -> listener.onExampleClicked(item.getTextValue()));
            suggestionItems.add(item);
            suggestionContainer.addView(itemView);
        }
        final SuggestionItem last = lastElement(suggestionItems);
        // The list is empty when both maxima are zero.
        if (last != null) {
            // Only the last row gets this translation, which is sized from the same dimension as
            // animationDistance, in whole pixels.
            ViewTranslator.apply(last.getItemView(), activity.getResources().getDimensionPixelSize(R.dimen.voice_ui_animation_distance));
        }
    }

    private float applyVolumeCurve(final float level) {
        // An exponent below 1 lifts quiet input. For example, 0.1 becomes about 0.2 and 1 stays 1.
        return (float) Math.pow(level, 0.7d);
    }

    private void resetUi() {
        config.setDefaultHint(resultText);
        resultText.setText("");
        // Clears the beating view's state before it becomes the visible control in place of the
        // start button.
        beatingView.reset();
        beatingView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        keyboardButton.setVisibility(View.INVISIBLE);
        // The help button is shown only when help is enabled.
        if (config.isHelpEnabled()) {
            helpButton.setVisibility(View.VISIBLE);
        }
        // With help disabled, the help button keeps whatever visibility it had, since resetUi
        // never hides it.
        messageText.setVisibility(View.INVISIBLE);
        for (final SuggestionItem item : suggestionItems) {
            item.getItemView().setVisibility(View.INVISIBLE);
        }
    }

    private void hideSuggestionViews() {
        // Hides help even when it is enabled; showStartState shows it again when the config
        // allows.
        helpButton.setVisibility(View.INVISIBLE);
        for (final SuggestionItem item : suggestionItems) {
            item.getItemView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works on copies so polling removes entries without draining the stored lists. The first
     * searchItemCount slots get search icons and the rest get talk icons. Each count is capped by
     * its maximum, so indices stay within suggestionItems.
     */
    private void updateSuggestionTexts() {
        final int searchItemCount = getSearchItemCount();
        final int visibleItemCount = getVisibleItemCount();
        final List<String> searchSuggestions = new ArrayList<>(this.searchSuggestions);
        final List<String> talkSuggestions = new ArrayList<>(this.talkSuggestions);
        for (int i = 0; i < visibleItemCount; i++) {
            final SuggestionItem item = suggestionItems.get(i);
            // Example: with 2 search and 3 talk entries, 3 alternatives and 1 retry, the counts
            // are 2 and 1, so rows 0 and 1 are search rows and row 2 is a talk row.
            if (i < searchItemCount) {
                item.getIconView().setImageResource(R.drawable.voice_ui_ic_search);
                // With a copy of two entries, the first poll removes one at random and the second
                // returns the one left.
                item.getTextView().setText(pollSuggestion(searchSuggestions));
            } else {
                item.getIconView().setImageResource(R.drawable.voice_ui_ic_buzz);
                item.getTextView().setText(pollSuggestion(talkSuggestions));
            }
        }
    }

    private boolean hasInputText() {
        // True when the hint is no longer the suggestion hint, or when any text is present.
        return !TextUtils.equals(this.resultText.getHint(), config.getSuggestion(this.activity))
            || !TextUtils.isEmpty(this.resultText.getText());
    }

    private void returnToIdle() {
        // Rows and help are hidden first, so that showStartState at the end decides whether help
        // becomes visible again.
        hideSuggestionViews();
        resultText.setText("");
        slideIn(resultText);
        showStartState();
    }

    private void fadeInIfHasText() {
        if (hasInputText()) {
            // Hands the work to refresh(): the hint reset, the slide-in and the optional
            // suggestion reveal.
            this.refresh();
        }
    }

    private void revealSuggestions() {
        // Texts are written before any row is made visible.
        updateSuggestionTexts();
        final int visibleItemCount = this.getVisibleItemCount();
        long delay = 0;
        for (int i = 0; i < visibleItemCount; i++) {
            final SuggestionItem item = suggestionItems.get(i);
            // The row is visible at once, but slideInWithDelay sets it fully transparent until its
            // delay has passed.
            item.getItemView().setVisibility(View.VISIBLE);
            // Staggers the items: the first starts after 100 ms, the second after 200 ms, and so
            // on.
            delay += 100;
            slideInWithDelay(item.getItemView(), delay);
        }
    }

    private void showStartState() {
        beatingView.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        // Keyboard and help are shown here but never hidden, so disabled options keep their
        // earlier visibility.
        if (config.isKeyboardEnabled()) {
            keyboardButton.setVisibility(View.VISIBLE);
        }
        if (config.isHelpEnabled()) {
            helpButton.setVisibility(View.VISIBLE);
        }
        messageText.setVisibility(View.VISIBLE);
        fadeIn(messageText);
    }

    private <T> T lastElement(final List<T> items) {
        // Returns null for an empty list.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    private void slideIn(View view) {
        slideInWithDelay(view, 0L);
    }

    private void slideInWithDelay(View view, long delay) {
        // Starts offset and transparent, then animates to rest over 300 ms after the delay.
        view.setTranslationY(animationDistance);
        view.setAlpha(0f);
        // The delay is always set, 0 included, because a view's ViewPropertyAnimator keeps the
        // last start delay for later animations.
        view.animate()
            .alpha(1f)
            .translationY(0)
            .setDuration(300)
            .setStartDelay(delay)
            .start();
    }

    private void fadeIn(View view) {
        // Animates only alpha; translation and any earlier start delay on the view's animator are
        // left as they are.
        view.setAlpha(0f);
        view.animate()
            .alpha(1f)
            .setDuration(300)
            .start();
    }

    private void resetView(View view) {
        // Does nothing unless a view Animation is attached. Translation and alpha are then left as
        // they are.
        if (view.getAnimation() == null) {
            return;
        }
        view.clearAnimation();
        view.setTranslationY(0);
        view.setAlpha(1f);
    }

    private int getTalkItemCount() {
        // Example: 2 retries with 5 talk entries gives 2, and an empty talk list gives 0, so no
        // talk rows show.
        return Math.min(config.getMaxRetries(), talkSuggestions.size());
    }

    private int getVisibleItemCount() {
        return getSearchItemCount() + getTalkItemCount();
    }

    private int getSearchItemCount() {
        return Math.min(config.getMaxAlternatives(), searchSuggestions.size());
    }

    private String pollSuggestion(final List<String> suggestions) {
        // A single remaining entry is returned without being removed. Otherwise a random entry is
        // removed, so no string repeats while more than one remains. Callers never poll an empty
        // list, because slot counts are capped by list size.
        return suggestions.size() == 1
            ? suggestions.get(0)
            : suggestions.remove(random.nextInt(suggestions.size()));
    }

    /**
     * Implemented by the screen's owner. Calls come from click and key handlers, so they arrive on
     * the UI thread.
     */
    interface ActionListener {
        void onCloseClicked();
        void onExampleClicked(String suggestion);
        void onStopClicked();
        void onBackClicked();
        void onKeyboardClicked();
        void onHelpClicked();
        void onMicClicked();
    }

    /**
     * onHidden fires from hide() only when the view was attached, while onDismissed fires on every
     * dismiss().
     */
    interface WindowListener {
        void onDismissed();
        void onHidden();
    }

    /**
     * Removal happens synchronously, so isShowing() is false as soon as this returns.
     */
    private void hide() {
        if (isShowing()) {
            windowManager.removeViewImmediate(rootView);
            // savedOrientation is always set here, because hide() acts only while showing and only
            // show() attaches the view.
            activity.setRequestedOrientation(savedOrientation);
            // Fires before dismiss() sends onDismissed.
            windowListener.onHidden();
        }
    }

    private void show() {
        // The orientation is recorded before locking, so hide() restores the value from before the
        // lock.
        if (!isShowing()) {
            windowManager.addView(rootView, layoutParams);
            // Reinstalls the back-key listener that an earlier back press removed.
            rootView.setOnKeyListener(backKeyListener);
            savedOrientation = activity.getRequestedOrientation();
            ScreenOrientation.lockOrientation(activity);
            // Runs on every attach, so the config's current values are read each time the overlay
            // opens.
            applyConfig();
        }
    }

    boolean isShowing() {
        // addView gives the root view a parent and removeViewImmediate clears it; attachment alone
        // defines showing.
        return rootView.getParent() != null;
    }

    /**
     * Holds one inflated suggestion row and its icon and label views.
     */
    private static class SuggestionItem {
        final View itemView;
        final ImageView iconView;
        final TextView label;

        SuggestionItem(View itemView) {
            this.itemView = itemView;
            // The row layout must contain both ids; otherwise these fields are null and later row
            // updates throw.
            this.iconView = itemView.findViewById(R.id.voice_ui_icon);
            this.label = itemView.findViewById(R.id.voice_ui_text);
        }

        ImageView getIconView() {
            return iconView;
        }

        View getItemView() {
            return itemView;
        }

        TextView getTextView() {
            return label;
        }

        String getTextValue() {
            // Reads the label's current text, which updateSuggestionTexts replaces on each reveal.
            return label.getText().toString();
        }
    }
}
