/*
 * Turns an advertising ID into a salted SHA-1 hex string. hashAdId rejects null, hashWithSuffix
 * appends a fixed suffix, and digestFormatted hashes the bytes and formats the digest as
 * zero-padded lowercase hex. A failure inside the hashing is logged and produces null instead of
 * an exception.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * SHA-1で文字列をハッシュ化する機能を提供します.
 *
 */
public final class Sha1Hasher {

    private static final String ALGORITHM = "SHA-1";

    /**
     * The zero flag pads the output to 40 characters, the hex length of a 160-bit digest, so
     * digests with leading zero bytes keep their full width.
     */
    private static final String FORMAT = "%040x"; // 40 digit

    /**
     * 文字列にソルトを付加してSHA-1でハッシュ化し、16進数の文字列形式で返します.
     *
     * @param text  ハッシュ化する文字列
     * @return  SHA-1でハッシュ化した16進数の文字列
     */
    public static String hashAdId(final String text) {
        if (text == null) {
            return null;
        }
        return hashWithSuffix(text);
    }

    /**
     * ソルトを付加してSHA-1でハッシュ化します
     * @param textSuffix ハッシュ化する文字列
     * @return ソルト付きのSHA-1のダイジェスト
     */
    private static String hashWithSuffix(final String textSuffix) {
        return digestFormatted(textSuffix + "ysmaudid", ALGORITHM, FORMAT);
    }

    /**
     * 指定されたアルゴリズムで文字列をハッシュ化し、指定された整形フォーマットで出力します.
     * @param target ハッシュ化する文字列
     * @param algorithm 指定のアルゴリズム
     * @param format 指定の整形フォーマット
     * @return ハッシュ化した16進数の文字列
     */
    private static String digestFormatted(final String target, final String algorithm, final String format) {
        // Callers through hashAdId never reach the empty case, because the suffix is always
        // appended before this check.
        if (target == null || target.length() <= 0){
            return null;
        }

        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(target.getBytes(), 0, target.length());
            // BigInteger with signum 1 reads the digest as unsigned, so a first byte of 0x80 or
            // more does not turn into a negative number with a minus sign.
            hash = String.format(format, new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            Logger.logWarning("Failed to hash \"" + target + "\" : " + e);
        }
        return hash;
    }
}
