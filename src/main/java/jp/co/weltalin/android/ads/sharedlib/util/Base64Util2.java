package jp.co.weltalin.android.ads.sharedlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public final class Base64Util2 {

    /**
     * Returns null when decoding fails, or when the bytes are not an image BitmapFactory can read.
     */
    public static Bitmap decodeBitmap(String encodedText) {
        byte[] decoded = decodeBytes(encodedText);
        if (decoded == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    public static byte[] decodeBytes(String encodedText) {
        try {
            return Base64Util.decode(encodedText);
        } catch (IOException | IllegalArgumentException e) {
            Logger.logWarning("Failed to decode string to Base64 byte[]", e);
            return null;
        }
    }
}
