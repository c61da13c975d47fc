/*
 * Runs submitted tasks one at a time, in submission order, on a single pool thread; post uses one
 * shared instance. Each task is wrapped so that finishing, even by throwing, starts the next
 * queued task. activeTask being null means nothing is running, and then execute starts the new
 * task at once.
 */
package jp.co.weltalin.android.yssens;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SerialExecutor implements Executor {
	private final LinkedList<Runnable>	taskQueue	= new LinkedList<Runnable>();
	private ExecutorService				pool		= Executors.newFixedThreadPool(1);
	private Runnable					activeTask	= null;

	private static final SerialExecutor	sharedInstance	= new SerialExecutor();

	private synchronized void runNext() {
		activeTask = taskQueue.poll();
		if (activeTask != null) {
			pool.execute(activeTask);
		}
	}

	public static void post(Runnable task) {
		sharedInstance.execute(task);
	}

	@Override
	public synchronized void execute(final Runnable task) {
		taskQueue.offer(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					runNext();
				}
			}
		});

		if (activeTask == null) {
			runNext();
		}
	}
}
