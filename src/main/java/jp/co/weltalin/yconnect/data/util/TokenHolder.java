/*
 * Holds one access token and one ID token in static fields shared across the whole process.
 * Synchronized accessors make a value set on one thread visible to others.
 */
package jp.co.weltalin.yconnect.data.util;

public final class TokenHolder {
    private static String accessToken;
    private static String idToken;

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized String getIdToken() {
        return idToken;
    }

    public static synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public static synchronized void setIdToken(String token) {
        idToken = token;
    }
}
