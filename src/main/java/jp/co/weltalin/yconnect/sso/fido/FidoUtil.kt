/*
 * Creates the Play FIDO2 client and reads an activity result intent into this package's types. A
 * caller first asks getResponseType which extra the intent holds. For ERROR it then calls
 * getErrorResponse; for RESPONSE it calls the register or sign reader that matches the operation
 * it launched. UNDEFINED means neither extra is present.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import jp.co.weltalin.yconnect.sso.fido.response.Base64Url

/**
 * Reads the FIDO API: its client, and what its result intent holds (a response, an error or
 * neither). Byte fields come back base64url-encoded, as the passport API takes them.
 */
internal object FidoUtil {

    fun getFido2ApiClient(context: Context): Fido2ApiClient = Fido.getFido2ApiClient(context)

    /**
     * The error extra is checked first, so an intent that carries both extras reads as ERROR.
     */
    fun getResponseType(data: Intent): AuthenticatorResponseType = when {
        data.hasExtra(Fido.FIDO2_KEY_ERROR_EXTRA) -> AuthenticatorResponseType.ERROR
        data.hasExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA) -> AuthenticatorResponseType.RESPONSE
        else -> AuthenticatorResponseType.UNDEFINED
    }

    /**
     * Call only after getResponseType returned ERROR; without the extra, !! throws
     * NullPointerException.
     */
    fun getErrorResponse(data: Intent): AuthenticatorErrorResponse =
        AuthenticatorErrorResponse.deserializeFromBytes(data.getByteArrayExtra(Fido.FIDO2_KEY_ERROR_EXTRA)!!)

    /**
     * Reads a registration result only; the key handle becomes keyId, and a missing response extra
     * throws at !!.
     */
    fun getRegisterCredential(data: Intent): AuthenticatorAttestation {
        val response = AuthenticatorAttestationResponse.deserializeFromBytes(
            data.getByteArrayExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA)!!
        )
        return AuthenticatorAttestation(
            keyId = Base64Url.encode(response.keyHandle),
            clientDataJSON = Base64Url.encode(response.clientDataJSON),
            attestationObject = Base64Url.encode(response.attestationObject)
        )
    }

    /**
     * Reads a sign-in result; like getRegisterCredential, it needs the response extra and reports
     * the key handle as keyId.
     */
    fun getSignCredential(data: Intent): AuthenticatorAssertion {
        val response = AuthenticatorAssertionResponse.deserializeFromBytes(
            data.getByteArrayExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA)!!
        )
        return AuthenticatorAssertion(
            keyId = Base64Url.encode(response.keyHandle),
            signature = Base64Url.encode(response.signature),
            authenticatorData = Base64Url.encode(response.authenticatorData),
            clientDataJSON = Base64Url.encode(response.clientDataJSON)
        )
    }
}
