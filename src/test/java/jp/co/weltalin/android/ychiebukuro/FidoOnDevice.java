/*
 * Shadows Fido2ApiClient and plays the authenticator: the app's register and sign calls store
 * their options in static fields and get back a pending intent aimed at a Play services activity,
 * which is never brought up here. A test then builds the reply with newKey, signature or cancel
 * from the last stored options and passes it to answer, which hands it to the app's activity as
 * the result of its intent-sender request. Keys made by newKey are kept by credential id in a
 * static map so that a later signature can find them; that map and the stored options last for the
 * whole JVM.
 */
package jp.co.weltalin.android.ychiebukuro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.Fido2ApiClient;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse;
import com.google.android.gms.fido.fido2.api.common.ErrorCode;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's FIDO2 authenticator (Google Play services), which Robolectric's device lacks:
 * Fido2ApiClient finds a user-verifying platform authenticator and hands out the pending intent of
 * its screen, keeping the options it was given. The screen's answer is what a run supplies, as the
 * device would return it: {@link #answer} with {@link #newKey}, {@link #signature} or
 * {@link #cancel}. The keys it makes stay on this device (the JVM). A test class names this shadow
 * in its @Config.
 */
@Implements(Fido2ApiClient.class)
public class FidoOnDevice {
    /**
     * Set by getRegisterPendingIntent; newKey reads its relying party id and challenge, so a
     * registration must be asked for first.
     */
    private static PublicKeyCredentialCreationOptions creation;
    /**
     * Set by getSignPendingIntent; signature reads its allow list, relying party id and challenge.
     */
    private static PublicKeyCredentialRequestOptions request;
    /**
     * Keyed by the credential id in unpadded URL-safe Base64, the same form b64 gives an
     * allow-list id, so equal byte ids find the same key.
     */
    private static final Map<String, KeyPair> keys = new HashMap<>();

    @Implementation
    protected Task<Boolean> isUserVerifyingPlatformAuthenticatorAvailable() {
        // Always reports an authenticator, so the app takes its FIDO path.
        return Tasks.forResult(true);
    }

    @Implementation
    protected Task<PendingIntent> getRegisterPendingIntent(PublicKeyCredentialCreationOptions options) {
        creation = options;
        return Tasks.forResult(screen("register"));
    }

    @Implementation
    protected Task<PendingIntent> getSignPendingIntent(PublicKeyCredentialRequestOptions options) {
        request = options;
        return Tasks.forResult(screen("sign"));
    }

    private static PendingIntent screen(String what) {
        // Register and sign differ only in the action; the intent targets Play services' package,
        // not this app.
        Intent intent = new Intent("com.google.android.gms.fido.fido2." + what).setPackage("com.google.android.gms");
        // Request code 0 and FLAG_IMMUTABLE for both kinds of request.
        return PendingIntent.getActivity(AppRun.app(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** The authenticator's screen, once this activity has started it, returns its answer to it. */
    public static void answer(Activity screen, Intent data) {
        // Waits up to ten seconds for the app to launch the pending intent for a result, then
        // reports RESULT_OK with data under that request's own code, so the app's onActivityResult
        // matches it.
        AppRun.await(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
    }

    /** The user verified: a new ES256 key for the relying party of the last registration asked for, attestation "none". */
    public static Intent newKey() throws Exception {
        // A fresh P-256 key for each call; its private half stays in keys for signature().
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair key = generator.generateKeyPair();
        // Sixteen random bytes form the credential id, which goes into authData and is also the
        // response's key handle.
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        keys.put(b64(id), key);

        ECPublicKey pub = (ECPublicKey) key.getPublic();
        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        // authData begins with the SHA-256 of the relying party id from the stored creation
        // options.
        authData.write(sha256(creation.getRp().getId().getBytes(StandardCharsets.UTF_8)));
        authData.write(new byte[] {0x45, 0, 0, 0, 0}); // user present and verified, a credential; counter 0
        authData.write(new byte[16]); // AAGUID
        // The credential id's length in two bytes, high first: 0 and then 16.
        authData.write(new byte[] {0, (byte) id.length});
        authData.write(id);
        // the COSE key: kty EC2, alg ES256, crv P-256, x, y
        authData.write(new byte[] {(byte) 0xa5, 0x01, 0x02, 0x03, 0x26, 0x20, 0x01, 0x21, 0x58, 0x20});
        // Each coordinate must be exactly 32 bytes; BigInteger.toByteArray gives 33 when a leading
        // zero sign byte is added and fewer when the high bytes are zero, and unsigned32 evens
        // both out.
        authData.write(unsigned32(pub.getW().getAffineX().toByteArray()));
        authData.write(new byte[] {0x22, 0x58, 0x20});
        authData.write(unsigned32(pub.getW().getAffineY().toByteArray()));
        // CBOR {"fmt": "none", "attStmt": {}, "authData": authData}: 0x6n is a text of n characters
        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        attestation.write((byte) 0xa3);
        attestation.write("cfmtdnonegattStmt".getBytes(StandardCharsets.US_ASCII));
        attestation.write((byte) 0xa0);
        attestation.write("hauthData".getBytes(StandardCharsets.US_ASCII));
        // The byte-string length goes in two bytes, high first: authData is
        // 32+5+16+2+16+10+32+3+32 = 148 bytes, so the two bytes are 0 and 148.
        attestation.write(new byte[] {0x59, (byte) (authData.size() >> 8), (byte) authData.size()});
        attestation.write(authData.toByteArray());

        // The constructor is not public, so it is opened by reflection; it gets the credential id,
        // the client data, the attestation object and the transport internal.
        Constructor<AuthenticatorAttestationResponse> made = AuthenticatorAttestationResponse.class
                .getDeclaredConstructor(byte[].class, byte[].class, byte[].class, String[].class);
        made.setAccessible(true);
        AuthenticatorAttestationResponse response = made.newInstance(id,
                clientData("webauthn.create", creation.getChallenge()), attestation.toByteArray(), new String[] {"internal"});
        // The serialized response goes under FIDO2_KEY_RESPONSE_EXTRA, where the app reads a
        // success.
        return new Intent().putExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA, response.serializeToBytes());
    }

    /** The user verified: the last sign-in's challenge signed with this device's key among the allowed ones. */
    public static Intent signature() throws Exception {
        // Picks the allowed credential this device holds a key for; when several match, the last
        // one in the allow list wins.
        byte[] id = null;
        for (PublicKeyCredentialDescriptor allowed : request.getAllowList()) {
            if (keys.containsKey(b64(allowed.getId()))) {
                id = allowed.getId();
            }
        }
        byte[] clientData = clientData("webauthn.get", request.getChallenge());
        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        // An assertion's authData holds only the relying party id's hash, the flags and the
        // counter, with no credential data.
        authData.write(sha256(request.getRpId().getBytes(StandardCharsets.UTF_8)));
        authData.write(new byte[] {0x05, 0, 0, 0, 1}); // user present and verified; counter 1
        // The signature covers authData followed by the SHA-256 of the client data.
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.get(b64(id)).getPrivate());
        signer.update(authData.toByteArray());
        signer.update(sha256(clientData));

        Constructor<AuthenticatorAssertionResponse> made = AuthenticatorAssertionResponse.class
                .getDeclaredConstructor(byte[].class, byte[].class, byte[].class, byte[].class, byte[].class);
        made.setAccessible(true);
        AuthenticatorAssertionResponse response = made.newInstance(id, clientData, authData.toByteArray(), signer.sign(), null);
        return new Intent().putExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA, response.serializeToBytes());
    }

    /** The user declined to create a credential: the error the screen returns then. */
    public static Intent cancel() throws Exception {
        // NOT_ALLOWED_ERR with a consent message goes under the error extra instead of the
        // response extra, so the app sees a failure.
        Constructor<AuthenticatorErrorResponse> made = AuthenticatorErrorResponse.class
                .getDeclaredConstructor(int.class, String.class, int.class);
        made.setAccessible(true);
        AuthenticatorErrorResponse response = made.newInstance(ErrorCode.NOT_ALLOWED_ERR.getCode(),
                "User does not consent to create a new credential", 0);
        return new Intent().putExtra(Fido.FIDO2_KEY_ERROR_EXTRA, response.serializeToBytes());
    }

    /**
     * The challenge goes in as unpadded URL-safe Base64, and the origin is a fixed string.
     */
    private static byte[] clientData(String type, byte[] challenge) {
        return ("{\"type\":\"" + type + "\",\"challenge\":\"" + b64(challenge)
                + "\",\"origin\":\"android:apk-key-hash:this-app\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Right-aligns the last 32 bytes: 33 bytes with a leading sign byte lose that byte, and 31
     * bytes get one zero in front.
     */
    private static byte[] unsigned32(byte[] number) {
        byte[] out = new byte[32];
        int n = Math.min(number.length, 32);
        System.arraycopy(number, number.length - n, out, 32 - n, n);
        return out;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * URL-safe, unpadded and on one line: the form used both for key lookups and for the challenge
     * in the client data.
     */
    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
