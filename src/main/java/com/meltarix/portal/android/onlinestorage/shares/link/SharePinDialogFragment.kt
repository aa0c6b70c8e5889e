/*
 * Shows a dialog with a numeric, masked PIN field and reports the result to its parent fragment,
 * or to the activity if there is no parent. OK passes the typed text to onPinEntered and leaves
 * the dialog open. The host either dismisses it or calls setWrongPinUI to clear the field and show
 * the wrong-PIN error. A new dialog created in WRONG_PIN mode starts with that error already
 * shown.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Asks for the PIN of a protected share, again with a hint after a wrong one; its parent
 * fragment gets the PIN or the cancel.
 */
class SharePinDialogFragment : DialogFragment() {

    /**
     * newInstance stores value as a plain Int argument; onCreateDialog compares that Int against
     * WRONG_PIN.value.
     */
    enum class Mode(val value: Int) {
        PIN(0),
        WRONG_PIN(1)
    }

    interface Callback {
        fun onPinEntered(pin: String)

        fun onCanceled()
    }

    private lateinit var pinInput: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        pinInput = EditText(requireContext()).apply {
            // Shows a numeric keyboard and masks the typed digits.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = getString(R.string.cloud_share_pin_hint)
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.cloud_share_pin_title)
            .setView(pinInput)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback().onCanceled() }
            .create()
        // The dialog stays open while the PIN is checked; a wrong one switches it to its hint.
        dialog.setOnShowListener {
            // The button can only be fetched once the dialog is shown. Replacing its listener
            // means OK no longer dismisses the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { callback().onPinEntered(pinInput.text.toString()) }
        }
        if (requireArguments().getInt(KEY_MODE) == Mode.WRONG_PIN.value) {
            pinInput.error = getString(R.string.cloud_share_pin_wrong)
        }
        return dialog
    }

    /**
     * Covers back-press and outside-touch cancels, which the Cancel button's own listener does not
     * see.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback().onCanceled()
    }

    /**
     * Requires onCreateDialog to have run first; before that, pinInput is not initialised and the
     * access throws.
     */
    fun setWrongPinUI() {
        pinInput.text.clear()
        pinInput.error = getString(R.string.cloud_share_pin_wrong)
    }

    /**
     * Throws ClassCastException if neither the parent fragment nor the activity implements
     * Callback.
     */
    private fun callback() = (parentFragment ?: activity) as Callback

    companion object {
        private const val KEY_MODE = "mode"

        @JvmStatic
        fun newInstance(mode: Int) = SharePinDialogFragment().apply {
            arguments = Bundle().apply { putInt(KEY_MODE, mode) }
        }
    }
}
