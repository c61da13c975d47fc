/*
 * Reads the payload of a three-part, dot-separated deep-link token into a JSON object. It keeps
 * the user_id and alias claims for the user comparison. Other claims are read and passed to
 * setters, but only userId, alias and the whole claims object are stored.
 */
package jp.co.weltalin.yconnect.sso.deeplink;

import android.util.Base64;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkToken {

  private String userId;
  private String alias;
  private JSONObject claims;

  /**
   * DeepLink用ID Tokenを生成します。
   * @param idToken DeepLink用ID Token
   * @throws IdTokenException IdToken処理が失敗した場合
   */
  public DeepLinkToken(String idToken) throws IdTokenException {
    String[] tokens = idToken.split("\\.", 0);

    // split with limit 0 drops trailing empty parts. So a.b.c passes, while a.b. yields two parts
    // and is rejected.
    if (tokens.length != 3) {
      throw new IdTokenException("Invalid DL Token.", "");
    }

    try {
      // Only the middle segment is decoded, as URL-safe Base64. Invalid Base64 raises
      // IllegalArgumentException, which is turned into IdTokenException below.
      String conponent = new String(Base64.decode(tokens[1], Base64.URL_SAFE));
      JSONObject object = new JSONObject(conponent);

      String iss = object.optString("iss");
      // optString gives an empty string for a missing claim, so userId and alias are never null.
      // optLong gives 0 for a missing exp or iat.
      String userId = object.optString("user_id");
      String nonce = object.optString("nonce");
      String aud = object.optString("aud");
      String azp = object.optString("azp");
      String alias = object.optString("alias");
      Long exp = object.optLong("exp");
      Long iat = object.optLong("iat");
      int dl_flag = object.optInt("dl_flag", 0);
      
      setIssuer(iss);
      setUserId(userId);
      setNonce(nonce);
      setAudience(aud);
      setAuthorizedParty(azp);
      setAlias(alias);
      setExpiration(exp);
      setIssuedAt(iat);
      setDlFlag(dl_flag);
      setClaims(object);
    } catch (JSONException e) {
      throw new IdTokenException("Invalid DL Token.", e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new IdTokenException("Invalid DL Token.", e.getMessage());
    }
  }

  public String getAlias() {
    return alias;
  }

  /**
   * ユーザーIDを取得します。<br>
   * YID (半角英字表記)を返します。
   * @return ユーザーID
   */
  public String getUserId() {
    return userId;
  }

  public void setExpiration(long exp) {
  }

  public void setIssuedAt(long iat) {
  }

  public void setDlFlag(int dl_flag) {
  }

  public void setAudience(String aud) {
  }

  public void setNonce(String nonce) {
  }

  public void setAuthorizedParty(String azp) {
  }

  public void setIssuer(String iss) {
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String toString() {
    return claims.toString();
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setClaims(JSONObject claims) {
    this.claims = claims;
  }
}
