/*
 * Stores events that arrive through a queue. Callers enqueue events, and one daemon consumer
 * thread takes them in order. For each event it appends it, trims the oldest, and asks SensCore to
 * flush when the store is full or the flush interval has passed. Subclasses supply the storage and
 * flush steps, and afterOpen starts the consumer.
 */
package jp.co.weltalin.android.yssens;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * イベントバッファ。enqueue されたイベントは consumer スレッドが順に保存し、
 * 保存件数が上限に達したか送信間隔が過ぎたら送信を始める
 */
abstract class EventBuffer {
	protected LinkedBlockingQueue<SensEvent>	queue		= new LinkedBlockingQueue<SensEvent>();
	protected volatile boolean				opened		= false;
	protected volatile boolean				hasEvents	= false;
	protected Consumer						consumer	= new Consumer();

	abstract void cleanup();

	abstract void deleteEvents(ArrayList<Integer> deleteRowIds);

	abstract void enqueue(SensEvent event);

	/**
	 * 送信するイベントを modArray に、その行 ID を deleteRowIds に詰める
	 */
	abstract void prepareToFlush(JSONArray modArray, ArrayList<Integer> deleteRowIds, int maxSize);

	abstract void trimOldest();

	abstract void appendEvent(SensEvent evt);

	abstract boolean isFull();

	abstract boolean isOpen();

	abstract void releaseQueue();

	boolean hasEvents() {
		return hasEvents;
	}

	/**
	 * 開いた直後に consumer を起動する
	 */
	protected void afterOpen() {
		Thread thread = new Thread(consumer, "YSSensEventBuffer");
		thread.setDaemon(true);
		thread.start();
	}

	class Consumer implements Runnable {
		private volatile boolean running = true;

		void stop() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					SensEvent event = queue.take();
					// A DUMMY event is never stored; it ends the loop even while the thread is
					// waiting in take.
					if (event.type == SensEvent.EventType.DUMMY) {
						break;
					}
					appendEvent(event);
					trimOldest();
					SensCore core = SensCore.getInstance();
					// Times are in seconds: with a last send at 1000 and now 1030, elapsed is 30,
					// so a flush frequency of 30 triggers a flush.
					long elapsed = System.currentTimeMillis() / 1000 - core.getLastSendTime();
					if (isFull() || elapsed >= core.getFlushFrequency()) {
						core.flushNow();
					}
				} catch (InterruptedException e) {
					break;
				} catch (Throwable e) {
					// Other failures are logged and the loop keeps running, so one bad event does
					// not stop the ones after it.
					SensLog.logException("EventBuffer.Consumer", e);
				}
			}
		}
	}
}
