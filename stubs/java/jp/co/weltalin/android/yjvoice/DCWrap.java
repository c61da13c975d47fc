package jp.co.weltalin.android.yjvoice;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * STAND-IN for the native speech engine (libyjvoice-4.9.2.so) and its Java face DCWrap, which
 * can't be had. It recognizes no speech: the audio handed to it is dropped, and each start()
 * queues the events of one recognition whose result is the text of the system property
 * "yjvoice.standin.text" (RECOGNIZE_START, PHRASE_START, a final result, RECOGNIZE_FINISH), or of a
 * recognition that heard nothing (RECOGNIZE_START, RECOGNIZE_FINISH) when the property is unset
 * or empty. Nothing loads the native library while this stand-in is in the build.
 */
public class DCWrap {
	/** [key, data] pairs not yet popped. */
	private final Deque<int[]> events = new ArrayDeque<>();
	/** Events queued since the last start(). */
	private int eventCount;
	private int eventData;
	private String text = "";
	private boolean finished = true;

	/** Starts a recognition; the settings are accepted and not used. */
	public synchronized int start(String appId, String appKey, YJVO_DOMAIN domain, YJVO_FILTER filter,
			YJVO_MODE mode, int selectedIndex, boolean partialResults, boolean punctuation) {
		events.clear();
		eventCount = 0;
		finished = false;
		text = System.getProperty("yjvoice.standin.text", "");
		queue(YJVO_STATE.RECOGNIZE_START.code, 0);
		if (!text.isEmpty()) {
			queue(YJVO_STATE.PHRASE_START.code, 0);
		}
		finish();
		return 0;
	}

	/** Takes audio; the stand-in drops it. */
	public synchronized int putAudio(ByteBuffer buffer, int length) {
		return 0;
	}

	/** Ends the audio: queues the result, if any, and RECOGNIZE_FINISH, once per start(). */
	public synchronized int finish() {
		if (finished) return 0;
		finished = true;
		if (!text.isEmpty()) {
			queue(YJVORecognizer.EVENT_RESULT, 1);
		}
		queue(YJVO_STATE.RECOGNIZE_FINISH.code, 0);
		return 0;
	}

	/** Drops what is queued and ends with RECOGNIZE_CANCEL. */
	public synchronized int cancel() {
		events.clear();
		finished = true;
		queue(YJVO_STATE.RECOGNIZE_CANCEL.code, 0);
		return 0;
	}

	public synchronized int getEventCount() {
		return eventCount;
	}

	/** @return the next event's key, -1 if none; its data is then read by getEventData(). */
	public synchronized int popEvent() {
		int[] event = events.poll();
		if (event == null) return -1;
		eventData = event[1];
		return event[0];
	}

	public synchronized int getEventData() {
		return eventData;
	}

	public synchronized int getResultCount() {
		return text.isEmpty() ? 0 : 1;
	}

	public synchronized String getResultText(int i) {
		return text;
	}

	public synchronized String getMaskedText() {
		return text;
	}

	private void queue(int key, int data) {
		events.add(new int[]{key, data});
		eventCount++;
	}
}
