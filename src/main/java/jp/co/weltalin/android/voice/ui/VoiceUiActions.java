package jp.co.weltalin.android.voice.ui;

/**
 * 音声入力UI表示中のユーザアクションを受け取るインタフェース
 */
public interface VoiceUiActions {
    /**
     * 閉じるボタンタップ時のアクションを処理します。
     */
    void onCloseClick();

    /**
     * 音声ボタンタップ時のアクションを処理します。
     */
    void onVoiceClick();

    /**
     * 音声入力UI表示中のバックボタン押下時のアクションを処理します。
     */
    void onBackPressed();

    /**
     * キーボードボタンタップ時のアクションを処理します。
     */
    void onKeyboardClick();

    /**
     * ヘルプボタンタップ時のアクションを処理します。
     */
    void onHelpClick();
}
