/*
 * Polls a native event queue, reached through the callback's DCWrap, on a background thread and
 * passes each event key and data value to onEvent. startMonitoring creates the thread. stop and
 * halt only clear the thread field, and the loop ends at its next check because it runs only while
 * that field still points at the current thread. The loop also stops itself after forwarding one
 * of the ending keys.
 */
package jp.co.weltalin.android.yjvoice;

import android.util.Log;

/**
 * ネイティブエンジンのイベント監視クラス.
 *
 */
class EventMonitor implements Runnable {
	/** 登録するコールバック. */
	private MonitorCallback callback = null;
	/** 監視スレッド. */
	private Thread thread = null;
	/** 既に捌いたイベントの数. */
	private int processedCount = 0;

	/**
	 * 引数のコールバックを使った監視クラスのインスタンスを生成.
	 * @param cb コールバック
	 */
	public EventMonitor(final MonitorCallback cb){
		this.callback = cb;
	}

	/** 既にネイティブキューに入っているイベントを読み飛ばす. */
	public final void skipEvents(){
		DCWrap dataCopier = callback.getWrapper();
		// Pops events while processedCount is below the queue's event count, stopping early if
		// popEvent returns -1 for an empty queue.
		while(this.processedCount < dataCopier.getEventCount()
				&& dataCopier.popEvent() != -1){
			this.processedCount++;
		}
	}

	/** 監視スレッドの停止.　非同期です. */
	public final void halt(){
		this.stop();
	}

	/**
	 * 監視が起動中かどうかを返す.
	 * @return 監視スレッドが走っているかどうか
	 */
	public final boolean isMonitoring(){
		return (this.thread != null);
	}

	/** 監視スレッドの開始.　非同期です. */
	public final void startMonitoring(){
		if (this.thread == null){
			this.thread = new Thread(this);
			this.thread.start();
		} else {
			Log.e("YJVOICE:Monitor:","cannot call Start during running!");
		}
	}

	/** onEventの発火を止める.　非同期です. */
	public final void stop(){
		this.thread = null;
	}

	/** 監視ループ. イベントが無い間は10ms待機する. */
	@Override
	public final void run(){
		DCWrap source = this.callback.getWrapper();
		this.processedCount = 0;
		while(this.thread == Thread.currentThread()){
			final int key = source.popEvent();
			final int arg = source.getEventData();

			if (key != -1){
				// 終了系のイベントで監視を止める
				if (key == 3 || key == 17 || key == 13 || key == 14) {
					this.stop();
				}
				this.callback.onEvent(key, arg);
				++this.processedCount;
			} else {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					Log.e("YJVOICE:Monitor:", e.toString());
				}
			}
		}
	}
}
