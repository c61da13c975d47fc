/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS#5 padding, and generates
 * 256-bit keys for that cipher. encrypt lets the Cipher choose the IV and returns it with the
 * ciphertext in an EncryptedData. decrypt needs the same key bytes and that stored IV to rebuild
 * the cipher state. Provider errors are wrapped in CipherException, except a padding failure
 * during decrypt, which is passed to the caller.
 */
package jp.co.weltalin.yconnect.data.cipher;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * 暗号化/復号を行うクラス
 * 以下の通り暗号化アルゴリズムはAES-256/CBCを使用しています。
 * - mode CBC 暗号ブロック連鎖
 * - padding PKCS#5
 * - key生成 SHA1PRNG
 * - key長 256bit
 */
public class AesCipher {

    private static final String logTag = "b";

    private static byte[] randomUuidBytes() {
        return UUID.randomUUID().toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * ランダム値をシードにしたSecureRandomによる共通鍵を生成します。
     */
    public static byte[] generateKey() {

        try {
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            // The seed is the UTF-8 form of a random UUID string, which is 36 bytes.
            rand.setSeed(randomUuidBytes());

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 256 is the key length in bits, so getEncoded returns 32 bytes.
            keyGen.init(256, rand);
            AppLogger.info(logTag, "Generate new SecretKey.");

            return keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        }
    }

    /**
     * 暗号化を実行します。
     * @param keyBytes key
     * @param plainBytes 暗号化されるデータ
     * @return 暗号化されたデータ
     */
    public static EncryptedData encrypt(byte[] keyBytes, byte[] plainBytes) {
        // Initialize AES/CBC/PKCS5Padding with the given key and a random iv
        byte[] iv;
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Key key = new SecretKeySpec(keyBytes, "AES");
            // No IV is passed, so the provider creates a random one during init. It must be read
            // back on the next line, because decrypt can't recover the plaintext without it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            iv = cipher.getIV();
            // PKCS#5 padding always adds 1 to 16 bytes, so 20 plaintext bytes become 32 and 32
            // bytes become 48.
            encrypted = cipher.doFinal(plainBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            throw new CipherException(e);
        }

        return new EncryptedData(iv, encrypted);
    }

    /**
     * ブロックのサイズを取得します。
     * @return ブロックのサイズ
     */
    public static int getBlockSize() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES always uses a 16-byte block, whatever the key length.
            return cipher.getBlockSize();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new CipherException(e);
        }
    }

    /**
     * 復号を実行します。
     * @param keyBytes key
     * @param encryptedData 暗号化されたデータのIVとバイトデータ
     * @return 復号されたデータ
     * @throws BadPaddingException データのパディングの検証が失敗しているとき
     */
    public static byte[] decrypt(byte[] keyBytes, EncryptedData encryptedData) throws BadPaddingException {

        try {
            // Initialize AES/CBC/PKCS5Padding with a key and iv
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey sharedSecretKey = new SecretKeySpec(keyBytes, "AES");
            // keyBytes must be a valid AES key length, or InvalidKeyException is wrapped in
            // CipherException. The IV must be the one that encrypt returned.
            cipher.init(Cipher.DECRYPT_MODE, sharedSecretKey, new IvParameterSpec(encryptedData.getIv()));

            // A wrong key or altered data usually surfaces here as BadPaddingException, which the
            // method declares rather than wraps.
            return cipher.doFinal(encryptedData.getData());
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException e) {
            throw new CipherException(e);
        }
    }
}
