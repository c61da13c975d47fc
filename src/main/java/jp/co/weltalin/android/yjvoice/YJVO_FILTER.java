/*
 * Passed unchanged to the engine at start; NORMAL is the recognizer's default.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 認識結果のフィルタ.
 */
public enum YJVO_FILTER
{
	NORMAL, NUMBER, SENTENCE
}
