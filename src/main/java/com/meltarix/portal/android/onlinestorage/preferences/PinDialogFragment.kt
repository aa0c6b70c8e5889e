/*
 * A dialog in one of three modes, chosen through createInstance's argument, that reads one entry
 * and writes the outcome into the default shared preferences when OK is pressed; cancel, or an
 * entry that fails its check, closes the dialog and leaves the preferences untouched.
 */
package com.meltarix.portal.android.onlinestorage.preferences

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Sets, changes or removes the PIN of the module's screens (default preferences "pin" and
 * "enablepinprotection"); removing it needs the PIN set.
 */
class PinDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the fragment was not made by createInstance, which is where
        // the mode is put into the arguments.
        val mode = requireArguments().getInt(KEY_MODE)
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val pin = EditText(requireContext()).apply {
            // Numeric password input shows a digit keypad and masks what is typed.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(if (mode == MODE_DISABLE) R.string.cloud_pin_enter_current else R.string.cloud_pin_enter_new)
            .setView(pin)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val entered = pin.text.toString()
                // Removal compares the entry with the stored PIN; with no PIN stored the lookup
                // gives null, no entry matches, and nothing is removed.
                if (mode == MODE_DISABLE) {
                    if (entered == preferences.getString(KEY_PIN, null)) {
                        preferences.edit().putBoolean(KEY_PIN_PROTECTION, false).remove(KEY_PIN).apply()
                    }
                } else if (entered.length >= MIN_PIN_LENGTH) {
                    preferences.edit().putString(KEY_PIN, entered).putBoolean(KEY_PIN_PROTECTION, true).apply()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        const val MODE_DISABLE = 0
        const val MODE_CHANGE = 1
        const val MODE_ENABLE = 2
        const val KEY_PIN = "pin"
        const val KEY_PIN_PROTECTION = "enablepinprotection"
        private const val KEY_MODE = "mode"
        private const val MIN_PIN_LENGTH = 4

        @JvmStatic
        fun createInstance(mode: Int) = PinDialogFragment().apply { arguments = Bundle().apply { putInt(KEY_MODE, mode) } }
    }
}
