package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 decoding of the images the SDK carries as text.
 */
public final class Base64Util {

    /**
     * @throws IOException when there is no text
     * @throws IllegalArgumentException when the text is not Base64
     */
    public static byte[] decode(final String encodedText) throws IOException {
        if (encodedText == null) {
            throw new IOException("No text to decode");
        }
        return Base64.decode(encodedText, Base64.DEFAULT);
    }
}
