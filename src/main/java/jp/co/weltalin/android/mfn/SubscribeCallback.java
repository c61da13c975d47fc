/*
 * Single callback that receives the experiment ids once a subscription completes.
 */
package jp.co.weltalin.android.mfn;

import java.util.List;

/**
 * {@link ExperimentClient#subscribe} の完了通知
 */
public interface SubscribeCallback {
    void onSubscribed(List<String> experimentIds);
}
