/*
 * Produces random URL-safe strings for nonce and state values, each call drawing fresh bytes from
 * SecureRandom. 32 bytes without padding or line breaks always encode to 43 characters.
 */
package jp.co.weltalin.yconnect.data.util;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Utility class for generating nonce and state values.
 */
public class NonceGenerator {
    private int byteLength = 32;
    /**
     * URL_SAFE uses '-' and '_' instead of '+' and '/', so the result can go into a query string
     * unescaped.
     */
    private int base64Flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private String generateRandomString() {
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[byteLength];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, base64Flags);
    }

    public String newNonce() {
        return generateRandomString();
    }

    public String newState() {
        return generateRandomString();
    }
}
