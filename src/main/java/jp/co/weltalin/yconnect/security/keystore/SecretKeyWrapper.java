/*
 * Encrypts with the public key and decrypts with the private key of one RSA key pair, using PKCS#1
 * v1.5 padding. Each call creates a new Cipher, and any failure, including a runtime one, is
 * rethrown as YConnectSecureException.
 */
package jp.co.weltalin.yconnect.security.keystore;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * AndroidKeyStoreのRSA鍵ペアで共通鍵を暗号化・復号する
 */
public class SecretKeyWrapper {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final KeyPair keyPair;

    SecretKeyWrapper(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public byte[] encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            // With PKCS#1 v1.5 padding the input may be at most the key's modulus length in bytes
            // minus 11, so this suits only short values.
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new YConnectSecureException("Failed to encrypt with the KeyStore key.", e);
        }
    }

    public byte[] decrypt(byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new YConnectSecureException("Failed to decrypt with the KeyStore key.", e);
        }
    }
}
