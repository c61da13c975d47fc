/*
 * Holds copies of the candidate lists, alongside public mutable morpheme and resultState fields.
 * The getters return null past the end instead of throwing, so a loop can read until it gets null.
 */
package jp.co.weltalin.android.yjvoice;

import java.util.ArrayList;
import java.util.List;

/**
 * N-best の認識結果. 候補のテキストを確からしい順に持つ.
 */
public class YJVONbestResult extends RecognitionResult {
	/** 結果が途中経過か確定か. */
	public enum YJVO_STATE_RESULT {
		RESULT_STATE_PARTIAL,
		RESULT_STATE_FINAL
	}

	/** 形態素の区切り情報. */
	public String morpheme;
	/** 結果の状態. */
	public YJVO_STATE_RESULT resultState;

	private final List<String> texts;
	private final List<String> interimTexts;
	private final String maskedText;

	/**
	 * @param texts 候補のテキスト
	 * @param interimTexts 途中経過として表示するテキスト
	 * @param maskedText NG ワードを伏せた第一候補
	 * @param resultState 結果の状態
	 */
	@SuppressWarnings("deprecation")
	public YJVONbestResult(List<String> texts, List<String> interimTexts, String maskedText, YJVO_STATE_RESULT resultState) {
		this.type = YJVO_TYPE.NBEST;
		// type and rawResult are inherited fields; rawResult points at this object itself.
		this.rawResult = this;
		// Copies keep later changes to the caller's lists from showing through; a null list throws
		// NullPointerException here.
		this.texts = new ArrayList<>(texts);
		this.interimTexts = new ArrayList<>(interimTexts);
		this.maskedText = maskedText;
		this.resultState = resultState;
		this.morpheme = "";
	}

	/**
	 * @param i 候補の番号
	 * @return i 番目の候補, 無ければ null
	 */
	public String getText(int i) {
		// With 3 candidates, getText(3) is null. A negative i still reaches get and throws
		// IndexOutOfBoundsException.
		return i < texts.size() ? texts.get(i) : null;
	}

	/**
	 * @param i 候補の番号
	 * @return i 番目の途中経過のテキスト, 無ければ null
	 */
	public String getInterimText(int i) {
		return i < interimTexts.size() ? interimTexts.get(i) : null;
	}

	/**
	 * @return NG ワードを伏せた第一候補
	 */
	public String getMaskedText() {
		return maskedText;
	}
}
