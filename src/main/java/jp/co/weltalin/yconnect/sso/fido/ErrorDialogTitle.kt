/*
 * Each constant carries the Japanese dialog title for reading credentials, registering or signing.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * Titles of the FIDO error dialogs.
 */
internal enum class ErrorDialogTitle(val title: String) {
    READ_CREDENTIAL_ERROR("認証情報を読み取れませんでした"),
    REGISTER_ERROR("登録できませんでした"),
    SIGN_ERROR("認証できませんでした")
}
