/*
 * Header name/value map for HttpClient; adds nothing to KeyValuePair.
 */
package jp.co.weltalin.android.ychiebukuro.network;

public class HttpHeaders extends KeyValuePair {
}
