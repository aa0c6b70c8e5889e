/*
 * Shows a confirmation dialog for unsubscribing from a newsletter, in two variants: a plain one
 * with a cancel button, and one whose negative button marks the mail as spam instead. newInstance
 * builds the generic dialog arguments and stores the variant flag. onCreate injects the tracker,
 * requires the host activity or parent fragment to implement UnsubscribeNewsletterConsentCallback,
 * and reads the flag back. The button handlers forward the choice to that callback and log a
 * tracking section that matches the variant.
 */
package com.meltarix.portal.ui.maildetails

import android.os.Bundle

import com.meltarix.portal.android.mail.dialog.GenericDialogFragment
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.tracking.MailTrackerSections

import de.web.mobile.android.mail.R

import javax.inject.Inject

class UnsubscribeConsentDialogFragment : GenericDialogFragment() {

    @Inject
    lateinit var trackerHelper: Tracker

    private var hasSpamButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)

        // Failing here at creation means the non-safe cast in getConsentCallback cannot fail
        // later; either host type is enough.
        if (activity !is UnsubscribeNewsletterConsentCallback && parentFragment !is UnsubscribeNewsletterConsentCallback) {
            throw IllegalArgumentException("Parent has to implement UnsubscribeNewsletterConsentCallback")
        }

        // Arguments must have been set, as newInstance does; a fragment built any other way throws
        // a NullPointerException here.
        hasSpamButton = arguments!!.getBoolean(EXTRA_MARK_AS_SPAM)

        if (hasSpamButton) {
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_VIEW)
        } else {
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_DIALOG_VIEW)
        }
    }

    private fun getConsentCallback(): UnsubscribeNewsletterConsentCallback {
        // When both hosts implement the callback, the activity wins over the parent fragment.
        return activity as? UnsubscribeNewsletterConsentCallback ?: parentFragment as UnsubscribeNewsletterConsentCallback
    }

    /**
     * Both variants unsubscribe; only the tracked section differs.
     */
    override fun onPositiveButtonClicked() {
        getConsentCallback().unsubscribeFromNewsletter()

        if (hasSpamButton) {
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_UNSUBSCRIBE)
        } else {
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_DIALOG_UNSUBSCRIBE)
        }
    }

    override fun onNegativeButtonClicked() {
        // dismissAllowingStateLoss avoids the exception plain dismiss throws once the host's state
        // has been saved.
        dismissAllowingStateLoss()

        // Only the spam variant reports a choice to the host; the plain variant's negative button
        // just cancels.
        if (hasSpamButton) {
            getConsentCallback().markAsSpamAnyway()
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_SPAM)
        } else {
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_UNSUBSCRIBE_DIALOG_CANCEL)

        }
    }

    companion object {

        const val TAG = "UNSUBSCRIBE_CONSENT_DIALOG"

        private const val EXTRA_MARK_AS_SPAM = "extra.markAsSpamVariant"

        @JvmStatic
        fun newInstance(hasMarkAsSpamButton: Boolean = false): UnsubscribeConsentDialogFragment {
            val appComponent = ComponentProvider.getApplicationComponent()
            val context = appComponent.applicationContext
            val bundle = if (hasMarkAsSpamButton) {
                GenericDialogFragment.getGenericArgsBundle(
                        context.getString(R.string.mail_view_unsubscribe_dialog_mark_as_spam_title),
                        context.getString(R.string.mail_view_unsubscribe_dialog_message),
                        context.getString(R.string.mail_view_unsubscribe_dialog_unsubscribe_action),
                        context.getString(R.string.mail_view_unsubscribe_dialog_mark_as_spam_action),
                        true
                )
            } else {
                GenericDialogFragment.getGenericArgsBundle(
                        context.getString(R.string.mail_view_unsubscribe_dialog_title),
                        context.getString(R.string.mail_view_unsubscribe_dialog_message),
                        context.getString(R.string.mail_view_unsubscribe_dialog_unsubscribe_action),
                        context.getString(android.R.string.cancel),
                        true
                )
            }

            // onCreate reads this flag back to choose the tracking sections and the
            // negative-button behaviour.
            bundle.putBoolean(EXTRA_MARK_AS_SPAM, hasMarkAsSpamButton)

            val fragment = UnsubscribeConsentDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
