/*
 * Derives a hex SHA-1 identifier from the advertising ID. It falls back to the Android ID when the
 * advertising ID is empty, and to a fixed literal when the Android ID is null. The seed gets a
 * fixed suffix before hashing.
 */
package yjpv.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AdIdHasher {
    public static String getHashedAdId(Context context) {
        String seed = getSeed(context);
        if (seed == null) return null;

        return hashId(seed);
    }

    private static String hashId(String deviceId) {
        // %040x zero-pads the number to 40 hex digits, so a digest whose first bytes are zero
        // still prints at the full 160-bit width.
        String hashedId = digest(deviceId + "ysmaudid", "SHA-1", "%040x");
        Logger.logDebug("Hashed ID is " + hashedId);
        return hashedId;
    }

    private static String digest(String val, String algorithm, String format) {
        String hashString = null;
        // Null or empty input skips hashing and returns null; an exception while hashing also
        // leaves null.
        if (val != null && val.length() > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(val.getBytes(), 0, val.length());
                // Signum 1 reads the digest as unsigned, so the formatted string never has a minus
                // sign.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                hashString = String.format(format, bigInt);
            } catch (Exception ex) {
                String message = "Could not generate hash of " + val;
                Logger.logWarnWithThrowable(message, ex);
            }
        }

        Logger.logDebug("create hash : " + hashString);
        return hashString;
    }

    private static String getSeed(Context context) {
        String seed = "";
        // Below API 14 the seed stays empty, so the Android ID is used.
        if (Build.VERSION.SDK_INT >= 14) {
            seed = AdvertisingIdProvider.fetchAdvertisingId(context);
        }

        if (!TextUtils.isEmpty(seed)) {
            Logger.logDebug("BCookie Seed is : Advertising ID");
            return seed;
        }

        Logger.logDebug("BCookie Seed is : Android ID");
        return getAndroidId(context);
    }

    @SuppressWarnings("PMD.SimplifyBooleanReturns")
    private static boolean isNull(String value) {
        if (value == null) {
            return true;
        } else {
            return false;
        }
    }


    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isNull(androidId)) {
            Logger.logDebug("ANDROID_ID is 9774d56d682e549c (dummy)");
            return "9774d56d682e549c";
        } else {
            Logger.logDebug("ANDROID_ID is " + androidId);
            return androidId;
        }
    }

}
