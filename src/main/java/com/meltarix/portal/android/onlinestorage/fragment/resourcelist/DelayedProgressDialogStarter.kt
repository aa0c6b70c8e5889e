/*
 * showDelayed posts a runnable to the main looper that shows a ProgressDialogFragment under TAG
 * once DELAY_MILLIS have passed. cancel removes that runnable if it has not run yet and dismisses
 * any dialog already found. A call to showDelayed while a dialog is pending or shown does nothing.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.app.Dialog
import android.app.ProgressDialog
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Shows a progress dialog only when loading takes longer than a moment, so quick loads do not
 * flash one.
 */
class DelayedProgressDialogStarter(private val fragmentManager: FragmentManager) {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun showDelayed(resources: Resources) {
        if (pending != null || fragmentManager.findFragmentByTag(TAG) != null) {
            return
        }
        val show = Runnable {
            pending = null
            // Showing after the state is saved would throw, so the dialog is skipped instead of
            // rescheduled.
            if (!fragmentManager.isStateSaved) {
                ProgressDialogFragment.newInstance(resources.getString(R.string.cloud_loading_folder_content)).show(fragmentManager, TAG)
            }
        }
        pending = show
        handler.postDelayed(show, DELAY_MILLIS)
    }

    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        (fragmentManager.findFragmentByTag(TAG) as DialogFragment?)?.dismissAllowingStateLoss()
    }

    class ProgressDialogFragment : DialogFragment() {
        @Suppress("DEPRECATION")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = ProgressDialog(requireContext()).apply {
            setMessage(requireArguments().getString(KEY_MESSAGE))
            isIndeterminate = true
        }

        companion object {
            private const val KEY_MESSAGE = "message"

            /**
             * The message travels in the arguments, so a recreated dialog shows it again.
             */
            fun newInstance(message: String) = ProgressDialogFragment().apply {
                arguments = Bundle().apply { putString(KEY_MESSAGE, message) }
            }
        }
    }

    private companion object {
        const val TAG = "progressdialog"
        /**
         * Example: if cancel runs when loading ends, a 300 ms load shows nothing, while an 800 ms
         * load shows the dialog for its last 300 ms.
         */
        const val DELAY_MILLIS = 500L
    }
}
