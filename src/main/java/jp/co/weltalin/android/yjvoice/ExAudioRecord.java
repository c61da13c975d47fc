/*
 * An AudioRecord whose only addition is getExStatus. exMode is static, so one change alters what
 * every instance reports.
 */
package jp.co.weltalin.android.yjvoice;

import android.media.AudioRecord;

/**
 * 拡張モード付きの AudioRecord. exMode は YJVORecorder#applyMode が決める (0 は通常モード).
 */
public class ExAudioRecord extends AudioRecord {
	/** 拡張モード. 0 通常、1 ファーフィールド、-1 その他の拡張. */
	public static int exMode = 0;

	public ExAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
		super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
	}

	/**
	 * 拡張モードのステータス. 通常モードでは 0、拡張モードでは収録状態を返す.
	 * @return ステータス
	 */
	public int getExStatus() {
		// Always 0 in normal mode; in any other mode it passes through AudioRecord's recording
		// state, such as RECORDSTATE_RECORDING while recording.
		return exMode == 0 ? 0 : getRecordingState();
	}
}
