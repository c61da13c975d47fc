/*
 * Callbacks for one page-view send: start, error with an ErrorInfo, and finish.
 */
package yjpv.tracker;

/**
 * PV計測処理にコールバックを使用するクラス
 */
public interface PageViewListener
{
    void onStart();

    void onError(ErrorInfo errorInfo);

    void onFinish();
}
