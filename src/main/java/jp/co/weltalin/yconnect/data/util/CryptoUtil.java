/*
 * Converts secrets and strings between raw bytes and the Base64 text kept in preferences. It
 * covers four formats: an Android Keystore wrapped key, a bitwise-inverted key, AES output with
 * separate Base64 IV and cipher text, and AES output with the IV prepended to the cipher text.
 * Each encrypt method has a decrypt counterpart here. Text is always converted with UTF-8.
 */
package jp.co.weltalin.yconnect.data.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.data.cipher.AesCipher;
import jp.co.weltalin.yconnect.security.keystore.SecretKeyWrapper;

/**
 * 暗号ユーティリティ。
 */
public final class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptWithKeystore(byte[] secretKey, SecretKeyWrapper keyWrapper) {
        return Base64.encodeToString(keyWrapper.encrypt(secretKey), Base64.DEFAULT);
    }

    /**
     * The nested EncryptedData fields are private but can be assigned here because the enclosing
     * class can access them.
     */
    public static EncryptedData encryptToPair(String plainText, byte[] secretKey) {
        jp.co.weltalin.yconnect.data.cipher.EncryptedData encrypted = AesCipher.encrypt(secretKey, plainText.getBytes(UTF8));
        EncryptedData data = new EncryptedData();
        data.iv = Base64.encodeToString(encrypted.getIv(), Base64.DEFAULT);
        data.cipherText = Base64.encodeToString(encrypted.getData(), Base64.DEFAULT);
        return data;
    }

    public static String encryptToCombinedBase64(String plainText, byte[] secretKey) {
        jp.co.weltalin.yconnect.data.cipher.EncryptedData encryptedData = AesCipher.encrypt(secretKey, plainText.getBytes(UTF8));
        byte[] iv = encryptedData.getIv();
        byte[] cipher = encryptedData.getData();
        // Layout is IV bytes followed by cipher bytes, which decryptCombined splits again by the
        // block size.
        byte[] packed = new byte[iv.length + cipher.length];
        System.arraycopy(iv, 0, packed, 0, iv.length);
        System.arraycopy(cipher, 0, packed, iv.length, cipher.length);
        return new String(Base64.encode(packed, Base64.DEFAULT), UTF8);
    }

    public static byte[] decryptWithKeystore(String encodedKey, SecretKeyWrapper keyWrapper) {
        return keyWrapper.decrypt(Base64.decode(encodedKey.getBytes(), Base64.DEFAULT));
    }

    /**
     * Flips every bit, so applying the same step twice restores the input; for example 0x00
     * becomes 0xFF.
     */
    public static String invertToBase64(byte[] value) {
        int length = value.length;
        byte[] inverted = new byte[length];
        for (int i = 0; i < length; i++) {
            inverted[i] = (byte) ~value[i];
        }
        return Base64.encodeToString(inverted, Base64.DEFAULT);
    }

    public static byte[] invertFromBase64(String encodedValue) {
        byte[] decoded = Base64.decode(encodedValue.getBytes(), Base64.DEFAULT);
        int length = decoded.length;
        byte[] inverted = new byte[length];
        for (int i = 0; i < length; i++) {
            inverted[i] = (byte) ~decoded[i];
        }
        return inverted;
    }

    /**
     * Both inputs must be Base64 as written by encryptToPair; a key or padding mismatch surfaces
     * as BadPaddingException.
     */
    public static String decryptPair(String encodedCipherText, String encodedIv, byte[] secretKey) throws BadPaddingException {
        byte[] iv = Base64.decode(encodedIv, Base64.DEFAULT);
        byte[] cipherText = Base64.decode(encodedCipherText, Base64.DEFAULT);
        byte[] plainText = AesCipher.decrypt(secretKey, new jp.co.weltalin.yconnect.data.cipher.EncryptedData(iv, cipherText));
        return new String(plainText, UTF8);
    }

    public static String decryptCombined(String encodedPayload, byte[] secretKey) throws BadPaddingException {
        byte[] payload = Base64.decode(encodedPayload.getBytes(), Base64.DEFAULT);
        // The IV length is taken as the cipher block size; with a 16-byte block and a 48-byte
        // payload, the IV is 16 bytes and the cipher text 32. A payload shorter than the block
        // size gives a negative array length and throws.
        int ivLength = AesCipher.getBlockSize();
        byte[] iv = new byte[ivLength];
        byte[] cipherText = new byte[payload.length - ivLength];
        System.arraycopy(payload, 0, iv, 0, ivLength);
        System.arraycopy(payload, ivLength, cipherText, 0, cipherText.length);
        byte[] plainText = AesCipher.decrypt(secretKey, new jp.co.weltalin.yconnect.data.cipher.EncryptedData(iv, cipherText));
        return new String(plainText, UTF8);
    }

    /**
     * Holds the Base64 IV and cipher text produced by encryptToPair.
     */
    public static class EncryptedData {
        private String iv;
        private String cipherText;

        public String getIv() {
            return iv;
        }

        public String getCipherText() {
            return cipherText;
        }
    }
}
