/*
 * Stand-in for the sign-in host (YConnect): a plain OpenID Connect provider for one test user at a
 * time. Authorization redirects to the client's redirect URI with a code and an ID token; the token
 * endpoint trades a code (checked against client, redirect URI and PKCE verifier) or a refresh
 * token for tokens; public-keys serves the RSA key it generated at start and signs ID tokens with;
 * slogin turns one of its ID tokens into Y/T cookies. An authorization request of the FIDO flow
 * (passport_flow_type, with an ID token hint of its own) is sent to a passport session
 * (PassportStandIn); once the passport has checked the authenticator's answer, its address
 * (passport_session) finishes that request for the session's user. Not the real service: it only
 * lets the SDK run.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every grant in maps that live only as long as the process, and signs with a key pair made
 * in the constructor, so codes, refresh tokens and ID tokens from an earlier run are all refused
 * after a restart. A code is consumed the first time the token endpoint reads it, but a refresh
 * token stays in its map and is handed back unchanged on every refresh.
 */
final class SignInStandIn implements StandInServer.Route {

    /** The issuer the SDK expects in ID tokens. */
    static final String ISSUER = "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2";
    private static final String KID = "standin-key";
    private static final long EXPIRES_IN = 3600;

    private record Grant(String clientId, String redirectUri, String nonce, String codeChallenge, String yid) {
    }

    private final KeyPair keys;
    private final PassportStandIn passport;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** The yid of each access token issued, for the API stand-in's OAuth calls. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    SignInStandIn(PassportStandIn passport) {
        this.passport = passport;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        String path = hit.path().replaceFirst("^/yconnect/v[12]/", "/");
        Map<String, String> params = form(hit.query());
        if ("POST".equals(hit.method())) params.putAll(form(hit.text()));
        switch (path) {
            case "/authorization":
                return authorize(hit, params);
            case "/token":
                return token(params);
            case "/public-keys":
                return StandInServer.Reply.json("{\"" + KID + "\":\"-----BEGIN PUBLIC KEY-----\\n"
                        + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())
                        + "\\n-----END PUBLIC KEY-----\"}");
            case "/slogin":
                return slogin(hit, params);
            case "/slogin/cookie":
                return cookies(params);
            default:
                return StandInServer.Reply.status(404);
        }
    }

    /** Signs in the user named by the yid parameter (a test user when absent) and redirects back. */
    private StandInServer.Reply authorize(StandInServer.Hit hit, Map<String, String> p) {
        if (p.get("passport_session") != null) {
            p = passport.finish(p.get("passport_session"));
            if (p == null) return error(400, "invalid_request", "unknown passport session, or its challenge is not answered");
        }
        String redirectUri = p.get("redirect_uri");
        String clientId = p.get("client_id");
        if (redirectUri == null || clientId == null || !"code id_token".equals(p.get("response_type"))) {
            return error(400, "invalid_request", "client_id, redirect_uri and response_type=code id_token are required");
        }
        if (p.get("passport_flow_type") != null && p.get("yid") == null) {
            String hinted = verifiedYid(p.get("id_token_hint"));
            if (hinted == null) {
                return StandInServer.Reply.redirect(redirectUri + "?error=login_required&state=" + enc(p.get("state")));
            }
            String page = "reg".equals(p.get("passport_flow_type")) ? "attestation" : "assertion";
            return StandInServer.Reply.redirect("http://" + hit.header("Host") + "/passport/v1/" + page
                    + "?session=" + passport.open(hinted, p));
        }
        // The user is chosen by the yid query parameter, not by any sign-in page, and with no yid
        // every request signs in standin_user, whereas the real host makes the user log in.
        String yid = p.getOrDefault("yid", "standin_user");
        // With prompt=none and no yid this always answers login_required, because no sign-in
        // session is kept here, while a real OpenID Connect provider issues a code silently for a
        // user who is already signed in.
        if ("none".equals(p.get("prompt")) && p.get("yid") == null) {
            return StandInServer.Reply.redirect(redirectUri + "?error=login_required&state=" + enc(p.get("state")));
        }
        String code = randomToken();
        codes.put(code, new Grant(clientId, redirectUri, p.get("nonce"), p.get("code_challenge"), yid));
        String idToken = idToken(clientId, p.get("nonce"), yid, code);
        // the page the client asked to go on with comes back with the code
        String serviceUrl = p.get("service_url") == null ? "" : "&service_url=" + enc(p.get("service_url"));
        return StandInServer.Reply.redirect(redirectUri + "?code=" + code + "&id_token=" + idToken
                + "&state=" + enc(p.get("state")) + serviceUrl);
    }

    private StandInServer.Reply token(Map<String, String> p) {
        String clientId = p.get("client_id");
        Grant grant;
        if ("authorization_code".equals(p.get("grant_type"))) {
            grant = codes.remove(String.valueOf(p.get("code")));
            if (grant == null || !grant.clientId().equals(clientId) || !grant.redirectUri().equals(p.get("redirect_uri"))) {
                return error(400, "invalid_grant", "unknown code, or client or redirect URI differ");
            }
            if (grant.codeChallenge() != null && !grant.codeChallenge().equals(s256(p.get("code_verifier")))) {
                return error(400, "invalid_grant", "code_verifier does not match code_challenge");
            }
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            grant = refreshTokens.get(String.valueOf(p.get("refresh_token")));
            if (grant == null || !grant.clientId().equals(clientId)) {
                return error(400, "invalid_grant", "unknown refresh token");
            }
        } else {
            return error(400, "unsupported_grant_type", "grant_type " + p.get("grant_type"));
        }
        String refreshToken = "authorization_code".equals(p.get("grant_type")) ? randomToken() : p.get("refresh_token");
        refreshTokens.put(refreshToken, grant);
        String accessToken = randomToken();
        // Access tokens never expire here: expires_in says 3600 seconds, but yidOf keeps answering
        // for the token as long as the process runs, while a server honouring expires_in refuses
        // it once that time has passed.
        accessTokens.put(accessToken, grant.yid());
        return StandInServer.Reply.json("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\","
                + "\"expires_in\":" + EXPIRES_IN + ",\"refresh_token\":\"" + refreshToken + "\","
                + "\"id_token\":\"" + idToken(clientId, grant.nonce(), grant.yid(), null) + "\"}");
    }

    /** The yid of an access token this stand-in issued, or null. */
    String yidOf(String accessToken) {
        return accessTokens.get(accessToken);
    }

    /** Accepts an ID token it signed and hands back a one-time address that sets the cookies. */
    private StandInServer.Reply slogin(StandInServer.Hit hit, Map<String, String> p) {
        String yid = verifiedYid(p.get("token"));
        if (yid == null || p.get("snonce") == null) {
            return StandInServer.Reply.redirect("/yconnect/v2/slogin/error?code=10001");
        }
        String ticket = randomToken();
        tickets.put(ticket, yid);
        String host = hit.header("Host");
        return StandInServer.Reply.redirect("http://" + host + "/yconnect/v2/slogin/cookie?ticket=" + ticket);
    }

    private StandInServer.Reply cookies(Map<String, String> p) {
        String yid = tickets.remove(String.valueOf(p.get("ticket")));
        if (yid == null) return error(400, "invalid_request", "unknown ticket");
        return new StandInServer.Reply(200, "text/plain", new byte[0], Map.of("Set-Cookie", java.util.List.of(
                "Y=" + randomToken() + "; path=/", "T=" + randomToken() + "; path=/")));
    }

    private String idToken(String clientId, String nonce, String yid, String code) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder claims = new StringBuilder("{\"iss\":\"" + ISSUER + "\",\"sub\":\"" + json(yid) + "\",\"aud\":\""
                + json(clientId) + "\",\"exp\":" + (now + EXPIRES_IN) + ",\"iat\":" + now + ",\"auth_time\":" + now
                + ",\"amr\":[\"pwd\"],\"yid\":\"" + json(yid) + "\",\"alias\":\"" + json(yid) + "\"");
        if (nonce != null) claims.append(",\"nonce\":\"").append(json(nonce)).append('"');
        if (code != null) claims.append(",\"c_hash\":\"").append(halfHash(code)).append('"');
        claims.append('}');
        String signed = b64("{\"typ\":\"JWT\",\"alg\":\"RS256\",\"kid\":\"" + KID + "\"}") + "." + b64(claims.toString());
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The yid of an ID token this stand-in signed, or null. */
    private String verifiedYid(String idToken) {
        if (idToken == null) return null;
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) return null;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) return null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"yid\":\"([^\"]*)\"").matcher(claims);
        return m.find() ? m.group(1) : null;
    }

    private static String halfHash(String value) {
        byte[] hash = sha256(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hash, hash.length / 2));
    }

    private static String s256(String verifier) {
        return verifier == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(verifier));
    }

    private static byte[] sha256(String value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static StandInServer.Reply error(int status, String error, String description) {
        return new StandInServer.Reply(status, "application/json; charset=utf-8", ("{\"error\":\"" + error
                + "\",\"error_description\":\"" + json(description) + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String value) {
        return value == null ? "" : java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String json(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
