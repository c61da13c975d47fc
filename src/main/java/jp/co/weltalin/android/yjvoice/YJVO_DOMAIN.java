/*
 * YJVORecognizer.isNarrowBand picks 8 kHz for the three _8K values and 16 kHz for the rest.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 認識ドメイン. _8K のドメインは 8kHz で収録する.
 */
public enum YJVO_DOMAIN
{
	SEARCH, SEARCH_8K, TALK, TALK_8K, CARNAVI, CARNAVI_8K
}
