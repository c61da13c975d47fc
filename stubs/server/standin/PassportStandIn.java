/*
 * Stand-in for the passport (FIDO) API of the sign-in host: a plain WebAuthn relying party. The
 * sign-in stand-in opens a session for the user of a FIDO authorization request; options/result
 * then give that session a random challenge and check the authenticator's answer to it: a new
 * credential ("none" attestation, an ES256 key) is kept for the user, an assertion must be signed
 * by a key kept for the user. A checked answer gets the address that goes on with the session's
 * authorization (status P9022 / P9023); an answer that fails a check gets 400. Not the real
 * service: it only lets the SDK's FIDO screens run.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PassportStandIn implements StandInServer.Route {
    /** The relying party the credentials belong to: the host that serves this stand-in. */
    static final String RP_ID = "127.0.0.1";

    private static final class Session {
        final String yid;
        final Map<String, String> authorization;
        String challenge;
        boolean answered;

        Session(String yid, Map<String, String> authorization) {
            this.yid = yid;
            this.authorization = authorization;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Each user's registered keys by credential id (base64url). */
    private final Map<String, Map<String, PublicKey>> keys = new ConcurrentHashMap<>();

    /** A session for a signed-in user's FIDO authorization request (its parameters kept for later). */
    String open(String yid, Map<String, String> authorization) {
        String id = randomId();
        sessions.put(id, new Session(yid, new LinkedHashMap<>(authorization)));
        return id;
    }

    /** The authorization request of a session whose challenge was answered, with its user as yid; null otherwise. */
    Map<String, String> finish(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null || !session.answered) return null;
        sessions.remove(id);
        Map<String, String> authorization = new LinkedHashMap<>(session.authorization);
        authorization.remove("passport_flow_type");
        authorization.put("yid", session.yid);
        return authorization;
    }

    @Override
    @SuppressWarnings("unchecked")
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        Map<String, Object> body;
        try {
            body = (Map<String, Object>) Json.parse(hit.text());
        } catch (RuntimeException e) {
            return refuse("the body is no JSON object");
        }
        String next = "http://" + hit.header("Host") + "/yconnect/v2/authorization?passport_session=";
        switch (hit.path()) {
            case "/passport/v1/attestation/options": {
                Session session = challenge(body);
                if (session == null) return refuse("unknown session");
                List<Object> exclude = new ArrayList<>();
                for (String id : keys.getOrDefault(session.yid, Map.of()).keySet()) {
                    exclude.add(Json.obj("type", "public-key", "id", id));
                }
                return StandInServer.Reply.json(Json.write(Json.obj("status", "P9001", "options", Json.obj(
                        "rp", Json.obj("id", RP_ID, "name", "stand-in passport"),
                        "user", Json.obj("id", b64(session.yid.getBytes(StandardCharsets.UTF_8)),
                                "name", session.yid, "displayName", session.yid),
                        "challenge", session.challenge,
                        "pubKeyCredParams", List.of(Json.obj("type", "public-key", "alg", -7)),
                        "excludeCredentials", exclude,
                        "timeout", 60000))));
            }
            case "/passport/v1/assertion/options": {
                Session session = challenge(body);
                if (session == null) return refuse("unknown session");
                List<Object> allow = new ArrayList<>();
                for (String id : keys.getOrDefault(session.yid, Map.of()).keySet()) {
                    allow.add(Json.obj("type", "public-key", "id", id));
                }
                return StandInServer.Reply.json(Json.write(Json.obj("status", "P9001", "keyIdExists", !allow.isEmpty(),
                        "options", Json.obj("rpId", RP_ID, "challenge", session.challenge,
                                "allowCredentials", allow, "timeout", 60000))));
            }
            case "/passport/v1/attestation/result": {
                Map<String, Object> credential = (Map<String, Object>) body.get("credential");
                Map<String, Object> response = credential == null ? null : (Map<String, Object>) credential.get("response");
                if (response == null || !"public-key".equals(credential.get("type"))) return refuse("no public-key credential");
                byte[] clientData = unb64(response.get("clientDataJSON"));
                Map.Entry<String, Session> found = answered(clientData, "webauthn.create");
                if (found == null) return refuse("the client data answers no challenge of a session");
                // attestation "none": the object holds only the authenticator data, with the new key
                byte[] authData = (byte[]) ((Map<Object, Object>) new Cbor(unb64(response.get("attestationObject"))).read()).get("authData");
                if (authData == null || authData.length < 55 || !ourRp(authData) || (authData[32] & 0x40) == 0) return refuse("no credential for this relying party");
                int idLength = ((authData[53] & 0xff) << 8) | (authData[54] & 0xff);
                String credentialId = b64(Arrays.copyOfRange(authData, 55, 55 + idLength));
                if (!credentialId.equals(credential.get("id"))) return refuse("the credential id differs from the authenticator data's");
                PublicKey key;
                try {
                    key = es256Key((Map<Object, Object>) new Cbor(Arrays.copyOfRange(authData, 55 + idLength, authData.length)).read());
                } catch (GeneralSecurityException | RuntimeException e) {
                    return refuse("the credential's key is no ES256 key");
                }
                keys.computeIfAbsent(found.getValue().yid, k -> new ConcurrentHashMap<>()).put(credentialId, key);
                found.getValue().answered = true;
                return StandInServer.Reply.json(Json.write(Json.obj("status", "P9022", "url", next + found.getKey())));
            }
            case "/passport/v1/assertion/result": {
                Map<String, Object> assertion = (Map<String, Object>) body.get("assertionInfo");
                Map<String, Object> response = assertion == null ? null : (Map<String, Object>) assertion.get("response");
                if (response == null || !"public-key".equals(assertion.get("type"))) return refuse("no public-key assertion");
                byte[] clientData = unb64(response.get("clientDataJSON"));
                Map.Entry<String, Session> found = answered(clientData, "webauthn.get");
                if (found == null) return refuse("the client data answers no challenge of a session");
                PublicKey key = keys.getOrDefault(found.getValue().yid, Map.of()).get(String.valueOf(assertion.get("id")));
                byte[] authData = unb64(response.get("authenticatorData"));
                if (key == null || !ourRp(authData)) return refuse("no key of the user for this relying party");
                try {
                    Signature signature = Signature.getInstance("SHA256withECDSA");
                    signature.initVerify(key);
                    signature.update(authData);
                    signature.update(MessageDigest.getInstance("SHA-256").digest(clientData));
                    if (!signature.verify(unb64(response.get("signature")))) return refuse("the signature does not verify");
                } catch (GeneralSecurityException e) {
                    return refuse("the signature does not verify");
                }
                found.getValue().answered = true;
                return StandInServer.Reply.json(Json.write(Json.obj("status", "P9023", "url", next + found.getKey())));
            }
            default:
                return StandInServer.Reply.status(404);
        }
    }

    /** The session of the request, given a new challenge. */
    private Session challenge(Map<String, Object> body) {
        Session session = sessions.get(String.valueOf(body.get("session")));
        if (session != null) {
            session.challenge = randomId();
            session.answered = false;
        }
        return session;
    }

    /** The session whose challenge the client data answers, for this kind of ceremony; the challenge is used up. */
    private Map.Entry<String, Session> answered(byte[] clientDataJson, String type) {
        Map<?, ?> clientData;
        try {
            clientData = (Map<?, ?>) Json.parse(new String(clientDataJson, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
        if (!type.equals(clientData.get("type")) || clientData.get("challenge") == null) return null;
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (clientData.get("challenge").equals(e.getValue().challenge)) {
                e.getValue().challenge = null;
                return e;
            }
        }
        return null;
    }

    private static boolean ourRp(byte[] authData) {
        try {
            return authData.length >= 37 && Arrays.equals(Arrays.copyOf(authData, 32),
                    MessageDigest.getInstance("SHA-256").digest(RP_ID.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A COSE EC2 key on P-256 (kty 2, alg -7, crv 1, x -2, y -3). */
    private static PublicKey es256Key(Map<Object, Object> cose) throws GeneralSecurityException {
        if (!Long.valueOf(2).equals(cose.get(1L)) || !Long.valueOf(-7).equals(cose.get(3L)) || !Long.valueOf(1).equals(cose.get(-1L))) {
            throw new GeneralSecurityException("not an ES256 key");
        }
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECPoint point = new ECPoint(new BigInteger(1, (byte[]) cose.get(-2L)), new BigInteger(1, (byte[]) cose.get(-3L)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
    }

    /** Reads the CBOR that WebAuthn uses: integers, byte and text strings, arrays, maps, simple values. */
    private static final class Cbor {
        private final ByteArrayInputStream in;

        Cbor(byte[] bytes) {
            in = new ByteArrayInputStream(bytes);
        }

        Object read() {
            int head = in.read();
            if (head < 0) throw new IllegalArgumentException("CBOR: unexpected end");
            long n = length(head & 0x1f);
            switch (head >> 5) {
                case 0: return n;
                case 1: return -1 - n;
                case 2: return bytes((int) n);
                case 3: return new String(bytes((int) n), StandardCharsets.UTF_8);
                case 4: {
                    List<Object> list = new ArrayList<>();
                    for (long i = 0; i < n; i++) list.add(read());
                    return list;
                }
                case 5: {
                    Map<Object, Object> map = new HashMap<>();
                    for (long i = 0; i < n; i++) map.put(read(), read());
                    return map;
                }
                default: return n == 21 ? Boolean.TRUE : n == 20 ? Boolean.FALSE : null;
            }
        }

        private long length(int info) {
            if (info < 24) return info;
            int size = 1 << (info - 24);
            long n = 0;
            for (int i = 0; i < size; i++) n = (n << 8) | (in.read() & 0xff);
            return n;
        }

        private byte[] bytes(int n) {
            byte[] out = new byte[n];
            if (in.readNBytes(out, 0, n) != n) throw new IllegalArgumentException("CBOR: unexpected end");
            return out;
        }
    }

    private static StandInServer.Reply refuse(String why) {
        return new StandInServer.Reply(400, "application/json; charset=utf-8",
                Json.write(Json.obj("error", why)).getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] unb64(Object text) {
        try {
            return Base64.getUrlDecoder().decode(String.valueOf(text));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private String randomId() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return b64(bytes);
    }
}
