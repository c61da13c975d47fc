/*
 * Runs a periodic flush on one shared daemon timer thread. Each tick flushes the buffer through
 * SensCore when it holds events and the flush interval has passed since the last send.
 */
package jp.co.weltalin.android.yssens;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * start 後に動き続ける定期送信。送信間隔 (CONFIG_KEY_FLUSH_FREQUENCY_SECONDS) ごとに、
 * バッファに残っているイベントを送る
 */
class StartTask {
	private static ScheduledExecutorService timer;

	synchronized void start() {
		synchronized (StartTask.class) {
			// The timer is static, so only the first start on any instance schedules the task;
			// later calls return here.
			if (timer != null) {
				return;
			}
			timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "YSSensFlushTimer");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		final SensCore core = SensCore.getInstance();
		// The period is at least one second: a flush frequency of 0 gives a one-second period.
		long period = Math.max(1, core.getFlushFrequency());
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					Object buffer = core.getBuffer();
					long elapsed = System.currentTimeMillis() / 1000 - core.getLastSendTime();
					if (buffer instanceof EventBuffer && ((EventBuffer) buffer).hasEvents()
							&& elapsed >= core.getFlushFrequency()) {
						core.flushNow();
					}
				} catch (Throwable e) {
					// Catching everything keeps the schedule alive, since a scheduled executor
					// stops repeating a task that throws.
					SensLog.logException("StartTask.run", e);
				}
			}
		}, period, period, TimeUnit.SECONDS);
	}
}
