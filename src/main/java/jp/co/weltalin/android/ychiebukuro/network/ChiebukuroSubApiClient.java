package jp.co.weltalin.android.ychiebukuro.network;

/**
 * Base of the requests to the secondary resources of the Q&A API (stream/get): public reads only,
 * on the same host and with the same URL, method and error rules as {@link ChiebukuroApiClient}.
 */
public class ChiebukuroSubApiClient extends ChiebukuroApiClient {
}
