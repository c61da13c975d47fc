/*
 * Makes a fresh random snonce from 32 SecureRandom bytes.
 */
package jp.co.weltalin.yconnect.sso;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * アプリ間で共有するsnonceの生成
 */
public final class SnonceGenerator {

    private SnonceGenerator() {
    }

    public static String generate() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        // URL-safe Base64 without padding or line breaks turns the 32 bytes into 43 characters.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
