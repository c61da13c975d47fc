/*
 * Runs an action repeatedly with growing waits: each attempt sleeps, runs the action, then asks
 * the condition whether to go again and recurses with the count raised by one. Instances come only
 * from RetryBuilder, whose unset fields stay at zero or null, so a condition must be set or the
 * first check throws NullPointerException. With maxRetries 3, attempts 0, 1 and 2 run; if the
 * condition is still true after attempt 2, attempt 3 throws IOException. With maxRetries 0 it
 * throws before calling the action at all.
 */
package jp.co.weltalin.yconnect.core.http;

import java.io.IOException;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * HTTP呼び出しに対する再試行機能を提供するクラス。
 *
 */
public class RetryingCall {
    private static final String TAG = "a";

    /**
     * Upper bound on the number of attempts, not on the retries after a first call.
     */
    private int maxRetries;
    private int delayMillis;
    private double backoffMultiplier;
    private RetryCondition retryCondition;

    @FunctionalInterface
    public interface RetryAction {
        void call() throws IOException;
    }

    @FunctionalInterface
    public interface RetryCondition {
        boolean shouldRetry();
    }

    /**
     * 再試行を構築するためのビルダークラス。
     *
     */
    public static class RetryBuilder {
        private int delayMillis;
        private int maxRetries;
        private double backoffMultiplier;
        private RetryCondition retryCondition;

        public RetryBuilder setDelayMillis(final int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public RetryBuilder setMaxRetries(final int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RetryBuilder setBackoffMultiplier(final double backoffMultiplier) {
            this.backoffMultiplier = backoffMultiplier;
            return this;
        }

        public RetryBuilder setRetryCondition(final RetryCondition retryCondition) {
            this.retryCondition = retryCondition;
            return this;
        }

        public RetryingCall build() {
            return new RetryingCall(this);
        }
    }

    /**
     * ブロッキングでHTTP呼び出しを実行する。
     *
     * @param action HTTP呼び出しの処理
     * @throws IOException maxRetriesに達したら例外をスロー
     */
    public void execute(final RetryAction action) throws IOException {
        attempt(action, 0);
    }

    private RetryingCall(final RetryBuilder builder) {
        this.maxRetries = builder.maxRetries;
        this.delayMillis = builder.delayMillis;
        this.backoffMultiplier = builder.backoffMultiplier;
        this.retryCondition = builder.retryCondition;
    }

    private void attempt(final RetryAction action, final int retryCount) throws IOException {
        if (retryCount >= maxRetries) {
            throw new IOException("reached retry max attempt");
        }

        backoff(retryCount);
        // An exception from the action propagates at once and ends the retrying.
        action.call();

        // The condition is checked after every successful call, so it has to read state that the
        // action has just updated.
        if (retryCondition.shouldRetry()) {
            AppLogger.info(TAG, "retry condition is true. retry call");
            attempt(action, retryCount + 1);
        }
    }

    /**
     * The first attempt waits delayMillis; later ones wait backoffMultiplier to the power of the
     * count, in seconds, e.g. with 2.0 attempt 1 waits 2000 ms and attempt 2 waits 4000 ms.
     * delayMillis plays no part after the first wait.
     */
    private void backoff(final int retryCount) {
        try {
            if (retryCount == 0) {
                Thread.sleep(delayMillis);
            } else {
                double delay = Math.pow(backoffMultiplier, retryCount) * 1000;
                Thread.sleep((long) delay);
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait escapes as an unchecked RuntimeException, not as an
            // IOException.
            throw new RuntimeException(e);
        }
    }

}
