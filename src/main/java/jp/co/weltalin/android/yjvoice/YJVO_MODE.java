/*
 * Passed to the engine at start; PHRASE is the recognizer's default until setMode changes it.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 認識モード: 一発話 (PHRASE) か連続 (CONTINUOUS) か.
 */
public enum YJVO_MODE
{
	PHRASE, CONTINUOUS
}
