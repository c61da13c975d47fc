/*
 * Parses the middle (payload) part of a three-part, dot-separated token into fields, without
 * checking the signature. The payload is decoded from URL-safe Base64 into JSON, and selected
 * claims are copied in through the setters. The whole claim object is also kept for toString.
 * Missing string claims become empty strings and missing numeric claims become 0, through
 * optString and optLong. getVersion derives 1 or 2 from the issuer alone.
 */
package jp.co.weltalin.yconnect.core.oidc.idtoken;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * ID Token のペイロードを解析して各クレームを保持する.
 */
public class IdToken {
    private String issuer;
    private String audience;
    private String nonce;
    private String atHash;
    private String cHash;
    private String yid;
    private String alias;
    private long exp;
    private long iat;
    private long authTime;

    /**
     * The whole decoded payload, kept so toString can print every claim, not only the ones copied
     * into fields.
     */
    private JSONObject claims;

    /**
     * Throws IdTokenException if the token does not split into exactly three parts, or if the
     * payload is not valid Base64 or JSON.
     */
    public IdToken(String payload) throws IdTokenException {
        // A limit of 0 drops trailing empty strings, so "a.b." splits into two parts and is
        // rejected, while "a..c" keeps its empty middle part and passes this check.
        String[] splitString = payload.split("\\.", 0);

        if(splitString.length != 3) {
            throw new IdTokenException("Invalid ID Token.", "");
        }

        try {
            // URL_SAFE decodes the '-' and '_' alphabet that these tokens use; bad Base64 raises
            // IllegalArgumentException, which is caught below.
            String decodeJson = new String(Base64.decode(splitString[1], Base64.URL_SAFE));
            JSONObject claims = new JSONObject(decodeJson);
            String iss = claims.optString(ClaimTag.ISS);
            String sub = claims.optString(ClaimTag.SUB);
            // aud may be a single string or an array. For an array only the first entry is kept,
            // so ["app1","app2"] gives "app1". An empty array makes getString(0) throw a
            // JSONException, which ends in an IdTokenException. Any other JSON type leaves aud
            // empty.
            Object objAud = claims.opt(ClaimTag.AUD);
            String aud = "";
            if (objAud != null) {
                if (objAud instanceof String) {
                    aud = (String) objAud;
                } else if (objAud instanceof JSONArray) {
                    aud = ((JSONArray) objAud).getString(0);
                }
            }
            String nonce = claims.optString(ClaimTag.NONCE);
            String amr = "";
            // Only the first amr entry is read; an empty array fails the same way as an empty aud
            // array.
            if (claims.optJSONArray(ClaimTag.AMR) != null) {
                amr = claims.optJSONArray(ClaimTag.AMR).getString(0);
            }
            String atHash = claims.optString(ClaimTag.AT_HASH);
            String cHash = claims.optString(ClaimTag.C_HASH);
            String yid = claims.optString(ClaimTag.YID);
            // yid falls back to user_id when yid is missing or empty. alias uses the same
            // fallback, so both can end up holding the user_id value.
            if("".equals(yid)) {
                yid = claims.optString(ClaimTag.USER_ID);
            }
            String alias = claims.optString(ClaimTag.ALIAS);
            if("".equals(alias)) {
                alias = claims.optString(ClaimTag.USER_ID);
            }
            // optLong returns 0 for a missing claim, so a token without exp reads as exp 0.
            Long exp = claims.optLong(ClaimTag.EXP);
            Long iat = claims.optLong(ClaimTag.IAT);
            Long authTime = claims.optLong(ClaimTag.AUTH_TIME, 0);

            setIssuer(iss);
            setSubject(sub);
            setAudience(aud);
            setNonce(nonce);
            setAmr(amr);
            setAtHash(atHash);
            setCHash(cHash);
            setYid(yid);
            setAlias(alias);
            setExp(exp);
            setIat(iat);
            setAuthTime(authTime);

            setClaims(claims);
            
        } catch (JSONException | IllegalArgumentException e) {
            throw new IdTokenException("Invalid ID Token.", e.getMessage());
        }

    }

    public String getAlias() {
        return alias;
    }

    public String getAtHash() {
        return atHash;
    }

    public String getAudience() {
        return audience;
    }

    public String getCHash() {
        return cHash;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getNonce() {
        return nonce;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public void setSubject(String subject) {
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setAmr(String amr) {
    }

    public void setAtHash(String atHash) {
        this.atHash = atHash;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setCHash(String cHash) {
        this.cHash = cHash;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public long getExp() {
        return this.exp;
    }

    public void setIat(long iat) {
        this.iat = iat;
    }

    public long getIat() {
        return this.iat;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setClaims(JSONObject claims) {
        this.claims = claims;
    }

    /**
     * ID Tokenのバージョンを取得する.
     *
     * @return バージョン 1 or 2
     */
    public int getVersion() {
        // The version depends only on an exact match of the issuer string; any other issuer,
        // including an empty one, counts as version 1.
        if("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2".equals(issuer)) {
            return 2;
        }
        return 1;
    }

    @Override
    public String toString() {
        // Prints the full payload JSON, including claims that have no field of their own.
        return claims.toString();
    }

    /**
     * Claim names as they appear in the payload JSON.
     */
    private static class ClaimTag {
        public static final String ISS = "iss";
        public static final String SUB = "sub";
        public static final String AUD = "aud";
        public static final String EXP = "exp";
        public static final String IAT = "iat";
        public static final String NONCE = "nonce";
        public static final String AUTH_TIME = "auth_time";
        public static final String AMR = "amr";
        public static final String AT_HASH = "at_hash";
        public static final String USER_ID = "user_id";
        public static final String ALIAS = "alias";
        public static final String YID = "yid";
        public static final String C_HASH = "c_hash";
    }
}
