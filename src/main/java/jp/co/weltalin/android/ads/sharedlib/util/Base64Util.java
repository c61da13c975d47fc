/*
 * Turns Base64 text into bytes or a Bitmap. decode throws on missing or malformed input, while
 * decodeBytes and decodeBitmap catch those failures, log a warning and return null.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    /**
     * Returns null when decoding fails, or when the bytes are not an image BitmapFactory can read.
     */
    public static Bitmap decodeBitmap(String encodedText) {
        // A null or malformed string has already been logged inside decodeBytes by this point.
        byte[] decoded = decodeBytes(encodedText);
        if (decoded == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    public static byte[] decodeBytes(String encodedText) {
        try {
            return decode(encodedText);
        } catch (IOException | IllegalArgumentException e) {
            Logger.logWarning("Failed to decode string to Base64 byte[]", e);
            return null;
        }
    }
}
