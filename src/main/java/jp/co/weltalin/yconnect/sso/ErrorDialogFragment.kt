/*
 * Shows an AlertDialog built from an ErrorDialogConfig kept in the fragment arguments. It reports
 * button presses and cancellation to the hosting activity when that activity implements
 * ErrorDialogListener. Create it through show, which puts the config into the arguments; the
 * config is read back on each access, so it survives recreation.
 */
package jp.co.weltalin.yconnect.sso

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.io.Serializable

/**
 * An error message with a positive button and, when the config names one, a negative button.
 * The activity that shows it hears the buttons through ErrorDialogListener; config.code tells
 * which dialog it was.
 */
class ErrorDialogFragment : DialogFragment() {

    /**
     * Serializable so that it can be stored in the arguments Bundle.
     */
    data class ErrorDialogConfig(
        val code: Int,
        val message: String,
        val title: String,
        val positiveButtonText: String = "OK",
        val negativeButtonText: String? = null,
        val neutralButtonText: String? = null
    ) : Serializable

    interface ErrorDialogListener {
        /**
         * Empty default bodies let an activity override only the callbacks it needs.
         */
        fun onDialogPositiveClick(errorDialogFragment: ErrorDialogFragment) {}

        fun onDialogCancelClick(errorDialogFragment: ErrorDialogFragment) {}

        fun onDialogNeutralClick(errorDialogFragment: ErrorDialogFragment) {}
    }

    /**
     * Throws if the fragment was created without arguments, that is, not through show.
     */
    val config: ErrorDialogConfig
        get() = requireArguments().getSerializable(KEY_CONFIG) as ErrorDialogConfig

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(config.title)
            .setMessage(config.message)
            .setPositiveButton(config.positiveButtonText) { _, _ -> listener()?.onDialogPositiveClick(this) }
        config.negativeButtonText?.let { text ->
            builder.setNegativeButton(text) { _, _ -> listener()?.onDialogCancelClick(this) }
        }
        config.neutralButtonText?.let { text ->
            builder.setNeutralButton(text) { _, _ -> listener()?.onDialogNeutralClick(this) }
        }
        return builder.create()
    }

    /**
     * A cancel such as a back press triggers the same callback as the negative button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener()?.onDialogCancelClick(this)
    }

    /**
     * Only the activity is asked. A parent fragment is not notified, and an activity that is not a
     * listener gets no callbacks.
     */
    private fun listener(): ErrorDialogListener? = activity as? ErrorDialogListener

    companion object {
        private const val KEY_CONFIG = "config"

        fun show(fragmentManager: FragmentManager, tag: String, config: ErrorDialogConfig) {
            ErrorDialogFragment().apply {
                arguments = Bundle().apply { putSerializable(KEY_CONFIG, config) }
            }.show(fragmentManager, tag)
        }
    }
}
