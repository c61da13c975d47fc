/*
 * Records 16-bit PCM from the configured audio source on a background thread and hands each chunk
 * to a RecorderListener. initWithChunks must run first: it stores the rate, applies the mode taken
 * from the static loaderState (which also sets the channel count used in byte sizes), computes the
 * byte limits and creates the focus controller. start launches a thread that runs recordAudio and
 * reports its result through onStatus. stop only raises a volatile flag that the thread polls.
 */
package jp.co.weltalin.android.yjvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

/** 収録を行うクラス.
 *
 */
public class YJVORecorder {
	// ********* サンプルレート
	/** 収録に使用できるサンプルレートの列挙型クラス
	 *
	 */
	public enum SAMPLERATE
	{
		SAMPLERATE_8K(8000),
		SAMPLERATE_16K(16000);

		/** 周波数.
		 *
		 */
		private final int value;

		/** コンストラクタ
		 *
		 */
		private SAMPLERATE(int value){
			this.value = value;
		}

		/** 数値取得
		 *
		 * 文字列は取れないので注意
		 *
		 */
		public int getFrequency(){
			return this.value;
		}
	}

	/** ライブラリローダのステータス
	 *
	 */
	public static int loaderState = 0;

	/** ライブラリローダのステータスに応じたコードを返す.
	 *
	 */
	public static int getLoaderCode() {
		// Values -1 to -5 give 5, -6 gives 8, and every other value, 0 and 1 to 7 included, gives
		// 1.
		int n = YJVORecorder.loaderState;

		if (n  == 0) {
			return 1;
		} else if (1 <= n && n <= 7) {
			return 1;
		} else if (n == -1 || n == -2 || n == -3 || n == -4 || n ==-5) {
			return 5;
		} else if (n == -6) {
			return 8;
		} else {
			return 1;
		}
	}

	/** ライブラリローダのステータスに応じたフラグを返す.
	 *
	 */
	public static int getLoaderFlag() {
		// Values -1, -2, -3 and -5 give 1, -6 gives 4, and every other value, -4 included, gives
		// 0.
		int n = YJVORecorder.loaderState;

		if (n  == 0) {
			return 0;
		} else if (1 <= n && n <= 7) {
			return 0;
		} else if (n == -1 || n == -2 || n == -3
				) {
			return 1;
		} else if (n == -4) {
			return 0;
		} else if (n == -5) {
			return 1;
		} else if (n == -6) {
			return 4;
		} else {
			return 0;
		}
	}

	/** 収録で取得したデータを伝えるためのリスナー. */
	private RecorderListener listener = null;

	//  ***************収録シーケンス制御用

	/** 収録停止制御フラグ. */
	private volatile boolean stopRequested = false;

	/** 作動状態. */
	private boolean running = false;

	//  ***************収録パラメータ

	/** サンプルレート作業用変数（プライベート）. */
	private int sampleRate;

	/** 1サンプルあたりのバイト数（プライベート）. */
	private int bytesPerSample;

	/** チャンネル数 1 or 7. */
	private int channelCount = 1;

	/** 最大収録時間（プライベート）. */
	private int maxDurationMs;

	/** チャンクの収録時間（プライベート、初期値:100 ms）. */
	private int chunkDurationMs;

	/** 収録取得データのバイト数（最大収録時間ここにセットされたバイト数に到達すると、最大収録時間に到達したものとする）. */
	private long durationBytes;

	/** 最大何バイトまでバッファに読み込むか. */
	private int chunkSize;

	/** 確保するバッファのサイズ（チャンクサイズの2倍にする）. */
	private int bufferSize;

	/** ステータスコード.
	 *
	 */
	private int statusCode = 0;

	/** 最後に得られたオーディオレコードステータス. */
	private int lastStatus = -1;

	/** サンプルソース. */
	private int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;

	/** オーディオフォーカス制御を行うか. */
	private boolean audioFocusEnabled = false;

	/** オーディオフォーカスハンドラ. */
	private AudioFocusController audioFocus;

	/** ライブラリの使用モードを合わせるルーチン. */
	static {
		// Runs once when the class loads: if the optional far-field loader class is present,
		// loaderState becomes 7. applyMode later turns that into exMode 1 with 7 channels.
		boolean isFarfieldExist = false;
		try {
			Class.forName("jp.co.weltalin.android.yjvoice.wakeup.farfield.WUFFLibraryLoader");
			isFarfieldExist = true;
		} catch (ClassNotFoundException e) {
			// 検出されなければ通常モードのまま
		}
		if (isFarfieldExist) {
			// ファーフィールドモード
			YJVORecorder.loaderState = 7;
		}
	}

	/** チャンネル数計算
	 *
	 * @return チャンネル数
	 */
	public final int getChannelCount(){
		return this.channelCount;
	}
	/** 最後のオーディオレコードのステータスコード
	 *
	 * @return ステータス
	 */
	public final int getLastStatus(){
		return this.lastStatus;
	}
	/** サンプルサイズ
	 *
	 * @return サンプルサイズ
	 */
	public final int getBytesPerSample(){
		return this.bytesPerSample;
	}
	/** サンプルレート
	 *
	 * @return サンプルレート
	 */
	public final int getSampleRate(){
		return this.sampleRate;
	}

	/** レコーダーモード選定
	 *
	 *  ライブラリローダのステータスから
	 *  ExAudioRecordのモード、チャンネル数、ステータスコードを決定します
	 */
	public void applyMode() {
		// Sets the shared static ExAudioRecord.exMode, plus this instance's channelCount and
		// statusCode. For 1 to 7 the status is n minus 1, so 7 gives exMode 1, 7 channels and
		// status 6. Unknown values fall back to mono with status 0.
		int n = YJVORecorder.loaderState;

		if (n == 0) {
			ExAudioRecord.exMode = 0;
			this.channelCount = 1;
			this.statusCode = 0;
		} else if (1 <= n && n <= 7) {
			if (n == 7) {
				ExAudioRecord.exMode = 1;
			} else {
				ExAudioRecord.exMode = -1;
			}
			this.channelCount = 7;
			this.statusCode = n - 1;
		} else if (n == -1) {
			ExAudioRecord.exMode = -1;
			this.channelCount = 7;
			this.statusCode = -1;
		} else if (n == -2) {
			ExAudioRecord.exMode = 1;
			this.channelCount = 7;
			this.statusCode = -2;
		} else if (n == -3) {
			ExAudioRecord.exMode = -1;
			this.channelCount = 7;
			this.statusCode = -3;
		} else if (n == -4) {
			ExAudioRecord.exMode = 0;
			this.channelCount = 1;
			this.statusCode = -4;
		} else if (n == -5) {
			ExAudioRecord.exMode = 0;
			this.channelCount = 1;
			this.statusCode = -5;
		} else if (n == -6) {
			ExAudioRecord.exMode = 0;
			this.channelCount = 1;
			this.statusCode = -6;
		} else {
			ExAudioRecord.exMode = 0;
			this.channelCount = 1;
			this.statusCode = 0;
		}
	}


	// ***********************************************************************
	// *********************************************************************** 状態確認関数群ここから
	// ***********************************************************************

	/**
	 * 作動状態の確認.
	 * @return 作動状態
	 */
	public final boolean isRunning(){
		return this.running;
	}

	/**
	 * 作動状態かつ収録停止動作中かの確認.
	 * @return 作動状態／収録停止中
	 */
	public final boolean isRecording(){
		// True only after stop has been requested and before the worker clears running.
		return (this.running && this.stopRequested);
	}

	/** ステータスコード取得
	 *
	 * @return ステータスコード
	 */
	public final int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * 収録でアプリが権限を持っているのかを確認する
	 * @param c コンテキスト
	 * @return 権限有無
	 */
	public static boolean hasRecordPermission(Context c){
		// A null context, or an SDK below API 23, counts as permitted; otherwise any result except
		// PERMISSION_DENIED (-1) counts as granted.
		if (c == null){
			return true;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		return (c.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != -1);
	}
	// ***********************************************************************
	// *********************************************************************** 状態確認関数群ここまで
	// ***********************************************************************

	/** 録音時間からバイト数を計算
	 *
	 * @param bytesPerSample bytesPerSample サンプルサイズ
	 * @param channelCount チャンネル数
	 * @param sampleRate サンプルレート
	 * @param durationMs 収録時間
	 * @return 長さ
	 */
	public static long computeBytes(int bytesPerSample, int channelCount, int sampleRate, int durationMs){
		// The values are widened to long so the product cannot overflow int. Example: 2 bytes x 1
		// channel x 16000 Hz x 100 ms / 1000 = 3200 bytes; with 7 channels it is 22400.
		return (long)bytesPerSample * (long)channelCount * (long)sampleRate * (long)durationMs / 1000;
	}

	// ***********************************************************************
	// *********************************************************************** 収録イベント報送部雛形ここから
	// ***********************************************************************

	/** {@link AudioRecord#read(ByteBuffer, int) AudioRecord#read}
	 * を繰り返し呼出しバッファに読み込み、その内容を設定されたリスナーに通知し、
	 * 収録終了後に
	 * {@link AudioRecord#stop() AudioRecord#stop}を呼出す.
	 *
	 * @return	スレッド終了時ステータスコード
	 */
	private int recordAudio() {
		// cycle is a single retry budget of 25, spent both by failed recorder setups and by failed
		// reads.
		int result = 0;
		int cycle = 25;

		// 開始前に停止要求が来ていないか 10ms 間隔で 25 回確認する
		for (int i = 0; i < 25; ++i) {
			if (this.stopRequested){
				this.listener.onStop();
				return 0;
			}
			try {
	        	Thread.sleep(10);
	        } catch (InterruptedException ex) {
	        	Log.e("YJVOICE:YJVORecorder", ex.toString());
	        }
		}

		int stopResult = -2;
		ByteBuffer buffer;
		String recorderExceptionMessage;

		try {
			// One direct buffer is reused for every read, so listeners always receive the same
			// ByteBuffer. A bad size returns -2 before any recorder exists.
			buffer = ByteBuffer.allocateDirect(this.bufferSize);
			recorderExceptionMessage = "";
		} catch (IllegalArgumentException e) {
			Log.e("YJVOICE:YJVORecorder", e.toString());
			return -2;
		}

		// Each pass creates and starts a recorder. On failure it waits 200 ms and tries again;
		// once cycle runs out it logs the last exception message and returns -1.
		while (!this.stopRequested) {
			ExAudioRecord audioRecord = null;
			try {
				audioRecord = new ExAudioRecord(
				        this.audioSource,
				        this.sampleRate,
				        AudioFormat.CHANNEL_IN_MONO,
				        AudioFormat.ENCODING_PCM_16BIT,
				        this.bufferSize);

			} catch (IllegalArgumentException e) {
				audioRecord = null;
				recorderExceptionMessage = e.toString();
			}

			if (audioRecord != null) {
				try {
					audioRecord.startRecording();
				} catch (IllegalStateException e) {
					recorderExceptionMessage = e.toString();
					audioRecord.release();
					audioRecord = null;
				}
			}

			if (audioRecord != null) {
				this.listener.onStop();

				int nBytesRead = 0;
				// 読み込んだバイト数の合計
				long totalReadBytes = 0L;

				while (!this.stopRequested) {
					nBytesRead = audioRecord.read(buffer, this.chunkSize);

					if (nBytesRead > 0) {
						this.lastStatus = audioRecord.getExStatus();
						totalReadBytes += nBytesRead;

						// Chunks go out with last=false until the running total reaches
						// durationBytes; that chunk goes with last=true, and the result is 1.
						// Example: at 16 kHz mono with a 1000 ms limit and 100 ms chunks, the
						// tenth 3200-byte read reaches 32000 and is the last.
						if (totalReadBytes < this.durationBytes) {
							this.listener.onBuffer(buffer, nBytesRead, false);

							continue;
						}
						// 最大収録時間に到達
						this.listener.onBuffer(buffer, nBytesRead, true);
						result = 1;
					} else {
						// 読み込み失敗時は収録を再開して再試行する
						if (--cycle >= 0) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								Log.e("YJVOICE:YJVORecorder", e.toString());
							}
							try {
								audioRecord.stop();
								audioRecord.startRecording();
							} catch (IllegalStateException e) {
								Log.e("YJVOICE:YJVORecorder", e.toString());
								audioRecord.release();
								return -2;
							}
							// エラーコードが返った場合は再試行を打ち切る
							if (nBytesRead != 0 && cycle >= 1) {
								cycle = 0;
							}
							continue;
						}
						result = -1;
					}

					break;
				}
				// stopResult keeps -2 if stop throws, so a failed stop replaces the normal result;
				// the recorder is released in both cases.
				try {
					audioRecord.stop();
					stopResult = result;
				} catch (IllegalStateException e) {
					Log.e("YJVOICE:YJVORecorder", e.toString());
				}
				audioRecord.release();
				return stopResult;
			}

			if (--cycle < 0) {
				Log.e("YJVOICE:YJVORecorder", recorderExceptionMessage);
				return -1;
			}
	        try {
	        	Thread.sleep(200);
	        } catch (InterruptedException e) {
	        	Log.e("YJVOICE:YJVORecorder", e.toString());
	        }
		}

		// Reached only when stop is requested between recorder attempts; onStop is still called,
		// and 0 is returned.
		this.listener.onStop();
		return 0;
	}

	// ***********************************************************************
	// *********************************************************************** 収録イベント報送部雛形ここまで
	// ***********************************************************************

	/** 収録を開始する.
	 *
	 * このメソッドから戻った直後には収録は開始されていない事に注意すること.
	 *
	 * 収録終了時のステータスは {@link RecorderListener#onStatus(int)} で通知される.
	 *
	 * @return 即時に返るステータスコード
	 *
	 */
	public final synchronized int start() {
		if (this.isRunning()) {
			return -32768;
		}
		if (audioFocusEnabled && audioFocus != null) {
			audioFocus.requestFocus();
		}
		this.stopRequested = false;
		// running is set here rather than in the thread, so an immediate second start already sees
		// it and returns -32768.
		this.running = true;
		new Thread(new Runnable() {
			@Override
			public void run(){
				int ret = recordAudio();

				// running is cleared before onStatus, so the listener may call start again from
				// inside onStatus.
				running = false;
				listener.onStatus(ret);
			}
		}).start();
		return 0;
	}

	/** 収録を停止する.<br />
	 *
	 * このメソッドから戻った直後には収録は停止されていない事に注意すること.<br />
	 *
	 * 実際に完全に停止するのは {@link RecorderListener#onStatus(int)} が呼ばれてからとなります
	 *
	 */
	public final synchronized int stop() {
		// This only raises the flag; the worker sees it after its current read returns. Focus is
		// abandoned at once.
		this.stopRequested = true;

		if (audioFocusEnabled && audioFocus != null) {
			audioFocus.abandonFocus();
		}

		return 0;
	}

	/** 収録パラメータをセットアップする.
	 *
	 * @param sample_rate サンプリングレート
	 * @param max_duration_ms 登録できる最大の音声時間
	 * @param recorderListener 収録イベントを通知するリスナー
	 * @param c コンテキスト
	 * @return ステータスコード
	 */
	public final int init(final SAMPLERATE sample_rate, final int max_duration_ms, final RecorderListener recorderListener, Context c){
		return this.initWithChunks(sample_rate, max_duration_ms, 100, recorderListener, c);
	}

	/** 収録パラメータをセットアップする.
	 *
	 * @param sample_rate サンプリングレート
	 * @param max_duration_ms 登録できる最大の音声時間
	 * @param chunk_duration_ms 収録チャンクの時間
	 * @param recorderListener 収録イベントを通知するリスナー
	 * @param c コンテキスト
	 * @return ステータスコード
	 */
	public final synchronized int initWithChunks(final SAMPLERATE sample_rate, final int max_duration_ms,
			final int chunk_duration_ms, final RecorderListener recorderListener, Context c){
		// Checks return -32768 at the first failure. Fields set before a later check fails, such
		// as sampleRate, keep their new values.
		if (recorderListener == null){
			return -32768;
		}


		if (c == null) {
			return -32768;
		}

		switch (sample_rate){
		case SAMPLERATE_8K:
			this.sampleRate = SAMPLERATE.SAMPLERATE_8K.getFrequency();
			break;
		case SAMPLERATE_16K:
			this.sampleRate = SAMPLERATE.SAMPLERATE_16K.getFrequency();
			break;
		default:
			return -32768;
		}

		this.bytesPerSample = 2;


		// Together with the check below, this requires 0 < chunk_duration_ms <= max_duration_ms.
		if (max_duration_ms < chunk_duration_ms){
			return -32768;
		}

		this.maxDurationMs = max_duration_ms;

		if (chunk_duration_ms <= 0){
			return -32768;
		}
		this.chunkDurationMs = chunk_duration_ms;

		// ExAudioRecord chooser.
		YJVORecorder.this.applyMode();

		// applyMode must run before this, because it sets the channelCount these sizes multiply
		// by. Example: 16 kHz, 7 channels and 100 ms chunks give chunkSize 22400.
		this.durationBytes = computeBytes(this.bytesPerSample, this.channelCount, this.sampleRate, this.maxDurationMs);
		this.chunkSize = (int)computeBytes(this.bytesPerSample, this.channelCount, this.sampleRate, this.chunkDurationMs);

		int ret = 0;

		ret = AudioRecord.getMinBufferSize(
				this.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT
		);

		switch (ret) {
		case AudioRecord.ERROR_BAD_VALUE:
		case AudioRecord.ERROR:
			return -32768;
		default:
			break;
		}
		// The buffer is twice the larger of one chunk and the channel-scaled minimum. Example:
		// chunkSize 3200 and a 1280-byte mono minimum give 6400.
		this.bufferSize = Math.max(this.chunkSize, ret * this.channelCount) * 2 /* for DirectBuffer*/;

		this.listener = recorderListener;

		audioFocus = AudioFocusHelper.create(c);
		return 0;
	}
	/** リソースの解放.
	 *
	 * @return ステータスコード
	 */
	public final synchronized int release(){
		stop();

		// running is cleared at once, so start is accepted again without waiting for the worker's
		// onStatus.
		this.running = false;

		audioFocus = null;

		return 0;
	}

	/** オーディオフォーカスを処理する設定を行う.
	 *
	 *  作動中は設定できません.
	 *
	 * @param enable 行う場合 true
	 *
	 * @return ステータスコード
	 */
	public final synchronized int setAudioFocusEnabled(boolean enable) {
		if (this.isRunning()){
			return -32768;
		}

		this.audioFocusEnabled = enable;

		return 0;
	}
}
