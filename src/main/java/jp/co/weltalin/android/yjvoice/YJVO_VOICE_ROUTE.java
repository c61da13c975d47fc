/*
 * Only ROUTE_MICROPHONE makes YJVORecognizer set up and run its recorder; with ROUTE_DATA start
 * skips both.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 音声の入力経路: マイクから収録するか、データとして渡すか.
 */
public enum YJVO_VOICE_ROUTE
{
	ROUTE_MICROPHONE, ROUTE_DATA
}
