/*
 * init builds the engine, the monitor and the recorder, and the setters store options that start
 * reads. start checks state, prepares the recorder for microphone input, then starts the engine,
 * the recording and the monitor thread. Audio arrives through onBuffer on the recording thread and
 * goes into the engine; engine events arrive through onEvent on the monitor thread. Every listener
 * call is posted to the main looper and re-reads listener when it runs, so once destroy clears it
 * nothing more is delivered. recognizing, volatile because three threads touch it, is set by start
 * and cleared by an end state or by destroy.
 */
package jp.co.weltalin.android.yjvoice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** 音声認識を行うクラス.
 *
 * マイクの音声を {@link YJVORecorder} で収録してエンジン ({@link DCWrap}) に渡し、
 * エンジンのイベントを {@link EventMonitor} で受けて {@link RecognitionListener} にメインスレッドで通知する.
 */
public class YJVORecognizer implements MonitorCallback, RecorderListener {
	/** 結果が用意できたことを表すエンジンのイベントキー. データは 0 が途中経過、1 が確定. */
	static final int EVENT_RESULT = 10;

	/** 収録できる最大の音声時間. */
	private static final int MAX_DURATION_MS = 30000;

	/**
	 * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private RecognitionListener listener;
	private Context context;
	private DCWrap engine;
	private EventMonitor monitor;
	private YJVORecorder recorder;

	private String appId;
	private String appKey;
	private boolean enabled = false;
	private YJVO_VOICE_ROUTE route = YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
	private YJVO_FILTER filter = YJVO_FILTER.NORMAL;
	private YJVO_MODE mode = YJVO_MODE.PHRASE;
	private YJVO_DOMAIN domain = YJVO_DOMAIN.SEARCH;
	private int selectedIndex = -1;
	private boolean partialResults = false;
	private boolean punctuation = true;

	/**
	 * volatile so the recording and monitor threads see the writes made by start and by the
	 * main-thread end handling.
	 */
	private volatile boolean recognizing = false;

	/** 初期化する.
	 *
	 * @param listener 認識のイベントを受け取るリスナー
	 * @param c コンテキスト
	 * @return ステータスコード
	 */
	public final int init(final RecognitionListener listener, final Context c) {
		// -32768 is the failure status every failing path here returns; the object is left
		// unchanged.
		if (listener == null || c == null) {
			return -32768;
		}
		this.listener = listener;
		// The application context keeps the recorder from holding on to an activity.
		this.context = c.getApplicationContext();
		this.engine = new DCWrap();
		this.monitor = new EventMonitor(this);
		this.recorder = new YJVORecorder();
		return 0;
	}

	public final void setAppCredentials(final String appId, final String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final void setVoiceRoute(final YJVO_VOICE_ROUTE route) {
		this.route = route;
	}

	public final void setFilter(final YJVO_FILTER filter) {
		this.filter = filter;
	}

	public final void setMode(final YJVO_MODE mode) {
		this.mode = mode;
	}

	public final void setDomain(final YJVO_DOMAIN domain) {
		this.domain = domain;
	}

	public final void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final void setPartialResults(final boolean partialResults) {
		this.partialResults = partialResults;
	}

	public final void setPunctuation(final boolean punctuation) {
		this.punctuation = punctuation;
	}

	/**
	 * @return 認識の開始から終了イベントまでの間 true
	 */
	public final boolean isRecognizing() {
		return recognizing;
	}

	/** 認識を開始する. 結果は非同期にリスナーへ通知される.
	 *
	 * @return ステータスコード
	 */
	public final synchronized int start() {
		// Fails when init has not run or destroy has cleared engine, when setEnabled(true) was
		// never called, or while a recognition is in progress.
		if (engine == null || !enabled || recognizing) {
			return -32768;
		}
		if (route == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE) {
			// For example, TALK_8K records at 8 kHz and SEARCH at 16 kHz.
			final YJVORecorder.SAMPLERATE rate = isNarrowBand(domain)
					? YJVORecorder.SAMPLERATE.SAMPLERATE_8K : YJVORecorder.SAMPLERATE.SAMPLERATE_16K;
			// A failure here returns before the engine starts, so nothing needs undoing.
			if (recorder.init(rate, MAX_DURATION_MS, this, context) != 0) {
				return -32768;
			}
		}
		// 前回の認識で読み残したイベントを捨ててから開始する
		monitor.skipEvents();
		// A nonzero engine status is returned unchanged, and recognizing stays false.
		final int ret = engine.start(appId, appKey, domain, filter, mode, selectedIndex, partialResults, punctuation);
		if (ret != 0) {
			return ret;
		}
		// Set before recording and monitoring begin, so a buffer or event that arrives at once
		// already sees an active recognition.
		recognizing = true;
		// 終了イベントで収録を止めるため、監視より先に収録を始める
		if (route == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE) {
			// With ROUTE_DATA no recorder runs, so onBuffer gets nothing from it.
			recorder.start();
		}
		monitor.startMonitoring();
		return 0;
	}

	/** 音声の入力を終え、それまでの音声で結果を確定させる.
	 *
	 * @return ステータスコード
	 */
	public final synchronized int stop() {
		// Valid only while recognizing; the end event, not this call, clears the flag.
		if (!recognizing) {
			return -32768;
		}
		// Stopping the recorder first stops onBuffer from pushing audio after finish.
		recorder.stop();
		// finish only ends the input; the final result and the end state arrive later through
		// onEvent.
		return engine.finish();
	}

	/** 認識を中止してリソースを解放する. 以後イベントは通知されない.
	 *
	 * @return ステータスコード
	 */
	public final synchronized int destroy() {
		if (engine == null) {
			return -32768;
		}
		// cancel is sent only when a recognition is active.
		if (recognizing) {
			engine.cancel();
		}
		// Monitor and recorder are stopped while engine is still set; afterwards start returns
		// -32768 until init runs again.
		monitor.halt();
		recorder.release();
		recognizing = false;
		// Tasks already posted read listener when they run, so they see null and drop their
		// callbacks.
		listener = null;
		engine = null;
		return 0;
	}

	/**
	 * The monitor reaches the engine through this, and gets null after destroy.
	 */
	@Override
	public DCWrap getWrapper() {
		return engine;
	}

	/** 監視スレッドから呼ばれる. */
	@Override
	public void onEvent(final int event, final int data) {
		// The result is read on the monitor thread before the post, so it holds the engine's texts
		// at the time of the event; onResult always gets 1 as its first argument.
		if (event == EVENT_RESULT) {
			final RecognitionResult result = readResult(data);
			post(() -> {
				final RecognitionListener l = listener;
				if (l != null) l.onResult(1, result);
			});
			return;
		}
		// An event key with no matching state is dropped without any notification.
		final YJVO_STATE state = YJVO_STATE.fromCode(event);
		if (state == null) {
			return;
		}
		// Only FINISH, ERROR, CANCEL and TIMEOUT end a recognition; VOICE_TOO_LONG is reported but
		// does not end it.
		final boolean end = isEnd(state);
		if (end) {
			// Stopped at once on the monitor thread rather than in the posted task, so no audio is
			// captured while the post waits.
			recorder.stop();
		}
		// onState and onEnd run in the same main-thread task, so a listener always sees the end
		// state before onEnd.
		post(() -> {
			final RecognitionListener l = listener;
			if (l == null) return;
			// 終了の通知の中から次の認識を始められるよう、先に認識中を解く
			if (end) recognizing = false;
			l.onState(state);
			if (end) l.onEnd();
		});
	}

	/**
	 * One list serves as both texts and interim texts; the constructor copies each, so the two
	 * lists do not share storage.
	 */
	private RecognitionResult readResult(final int data) {
		final List<String> texts = new ArrayList<>();
		// A count of 0 gives an empty candidate list, and getText(0) then returns null.
		final int count = engine.getResultCount();
		for (int i = 0; i < count; i++) {
			texts.add(engine.getResultText(i));
		}
		return new YJVONbestResult(texts, texts, engine.getMaskedText(),
				data == 0 ? YJVONbestResult.YJVO_STATE_RESULT.RESULT_STATE_PARTIAL
						: YJVONbestResult.YJVO_STATE_RESULT.RESULT_STATE_FINAL);
	}

	/** 収録スレッドから呼ばれる. 音声をエンジンに渡し、音量を通知する. */
	@Override
	public void onBuffer(final ByteBuffer buffer, final int length, final boolean last) {
		// A local copy, so a destroy on another thread between the check and the calls cannot null
		// engine mid-way.
		final DCWrap e = engine;
		if (e == null) return;
		e.putAudio(buffer, length);
		// peakLevel reads a duplicate, so the buffer's position and byte order are left as the
		// engine saw them.
		final short level = peakLevel(buffer, length);
		post(() -> {
			final RecognitionListener l = listener;
			if (l != null) l.onVolume(level);
		});
		// finish goes straight to the engine, bypassing stop(), so recognizing stays true until
		// the end event arrives.
		if (last) {
			// 最大収録時間に達したので音声を打ち切る
			e.finish();
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStatus(final int status) {
		// Only a negative status during a recognition acts; other statuses, or failures after the
		// end, are ignored.
		final DCWrap e = engine;
		// 収録の失敗は認識エラーとして終える
		if (status < 0 && e != null && recognizing) {
			e.cancel();
		}
	}

	/** 16bit PCM の最大振幅. */
	static short peakLevel(final ByteBuffer buffer, final int length) {
		// duplicate shares the bytes but has its own position and order, so little-endian is set
		// here without touching the caller's buffer.
		final ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		pcm.position(0);
		int peak = 0;
		// Reads shorts at absolute byte indexes; an odd length skips the last byte, so a length of
		// 5 reads indexes 0 and 2.
		for (int i = 0; i + 1 < length; i += 2) {
			peak = Math.max(peak, Math.abs((int) pcm.getShort(i)));
		}
		// abs(-32768) is 32768, which does not fit in a short; the clamp gives 32767 instead of
		// wrapping to -32768.
		return (short) Math.min(peak, Short.MAX_VALUE);
	}

	private static boolean isNarrowBand(final YJVO_DOMAIN domain) {
		return domain == YJVO_DOMAIN.SEARCH_8K || domain == YJVO_DOMAIN.TALK_8K || domain == YJVO_DOMAIN.CARNAVI_8K;
	}

	private static boolean isEnd(final YJVO_STATE state) {
		return state == YJVO_STATE.RECOGNIZE_FINISH || state == YJVO_STATE.RECOGNIZE_ERROR
				|| state == YJVO_STATE.RECOGNIZE_CANCEL || state == YJVO_STATE.RECOGNIZE_TIMEOUT;
	}

	private void post(final Runnable r) {
		handler.post(r);
	}
}
