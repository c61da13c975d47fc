/*
 * Shows the FIDO flow's error dialogs through ErrorDialogFragment.show, each function fixing a
 * Japanese message and one ErrorDialogTitle title. The caller supplies the fragment manager,
 * dialog tag and request code, and the request code is passed through unchanged as the config's
 * code. Only two dialogs add an extra button: a negative one in showRetryAfterTerminalList and a
 * neutral one in showSignErrorWithHelp.
 */
package jp.co.weltalin.yconnect.sso.fido

import androidx.fragment.app.FragmentManager
import jp.co.weltalin.yconnect.sso.ErrorDialogFragment

internal object FidoErrorDialogs {
    /**
     * The message says "Don't keep activities" is enabled or memory is low, shown under the
     * read-credential title.
     */
    fun showCredentialReadFailed(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "「アクティビティを保持しない」が有効になっているか、またはメモリ不足です。",
                title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
            )
        )
    }

    /**
     * The only dialog here with a negative button, labelled as the device list; the message asks
     * the user to retry from the device list.
     */
    fun showRetryAfterTerminalList(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "端末一覧よりもう一度お試しください。",
                title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title,
                negativeButtonText = "端末一覧"
            )
        )
    }

    /**
     * A generic "try again after a while" message under the register-error title.
     */
    fun showRegisterRetryLater(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "しばらくたってから、もう一度お試しください。",
                title = ErrorDialogTitle.REGISTER_ERROR.title
            )
        )
    }

    /**
     * Says the registered-device limit is reached and asks the user to unregister unneeded devices
     * before retrying, under the register-error title.
     */
    fun showRegisterLimitReached(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "登録できる端末数が上限に達しています。不要な端末の登録を解除してから、もう一度お試しください。",
                title = ErrorDialogTitle.REGISTER_ERROR.title
            )
        )
    }

    /**
     * Asks the user to set up fingerprint or face on the device; it uses the read-credential
     * title, not the register or sign title.
     */
    fun showBiometricSetupNeeded(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "お使いの端末で指紋や顔などを設定してから、もう一度お試しください。",
                title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
            )
        )
    }

    /**
     * The only dialog here with the sign-error title and a neutral "Help" button; the message
     * points to help for checking biometric settings.
     */
    fun showSignErrorWithHelp(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "生体認証の設定を確認する場合はヘルプをご参照ください。",
                title = ErrorDialogTitle.SIGN_ERROR.title,
                neutralButtonText = "ヘルプ"
            )
        )
    }

    /**
     * Plain "please try again" under the read-credential title, with no extra buttons.
     */
    fun showRetryLater(fragmentManager: FragmentManager, tag: String, requestCode: Int) {
        ErrorDialogFragment.show(
            fragmentManager = fragmentManager,
            tag = tag,
            config = ErrorDialogFragment.ErrorDialogConfig(
                code = requestCode,
                message = "もう一度お試しください。",
                title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
            )
        )
    }
}
