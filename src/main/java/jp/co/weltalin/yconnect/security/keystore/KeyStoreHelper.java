/*
 * Gets the RSA key pair kept in AndroidKeyStore under one fixed alias, creating the pair on first
 * use, and wraps it in a SecretKeyWrapper for encrypting and decrypting data. Every call reloads
 * the key store. Any failure along the way surfaces as a YConnectSecureException.
 */
package jp.co.weltalin.yconnect.security.keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * AndroidKeyStoreの鍵ペア (なければ作る) を包んだSecretKeyWrapperを返す
 */
public final class KeyStoreHelper {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "YConnectSecretKeyWrapper";

    private KeyStoreHelper() {
    }

    public static SecretKeyWrapper getSecretKeyWrapper(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // AndroidKeyStore takes no stream or password, so load(null) only prepares it for use.
            keyStore.load(null);
            if (!keyStore.containsAlias(ALIAS)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE);
                generator.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                // Generating under the alias also stores the pair, so the next call takes the
                // branch below.
                return new SecretKeyWrapper(generator.generateKeyPair());
            }
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(ALIAS, null);
            // The public key comes from the certificate stored with the private key.
            return new SecretKeyWrapper(new KeyPair(keyStore.getCertificate(ALIAS).getPublicKey(), privateKey));
        } catch (Exception e) {
            throw new YConnectSecureException("KeyStore is not available.", e);
        }
    }
}
