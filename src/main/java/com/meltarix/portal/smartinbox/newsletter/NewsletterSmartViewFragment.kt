/*
 * Shows the newsletter header, sends its unsubscribe link to a consent dialog and its label clicks
 * to tracking, and tracks the header's display once each time the page comes into view. State
 * lives in a NewsletterSmartViewFragmentViewModel filled from the fragment's arguments in
 * onCreate, which onViewCreated and the callbacks depend on. After consent,
 * unsubscribeFromNewsletter opens the stored URL in a viewer, while the spam choice is handed up
 * to the activity.
 */
package com.meltarix.portal.smartinbox.newsletter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.smartinbox.SmartInboxViewCounter
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import com.meltarix.portal.ui.maildetails.SmartInboxViewTrackingCallback
import com.meltarix.portal.ui.maildetails.UnsubscribeConsentDialogFragment
import com.meltarix.portal.ui.maildetails.UnsubscribeNewsletterConsentCallback
import de.web.mobile.android.mail.R

/**
 * The newsletter's smart view above the mail: its category label and, where the sender offers
 * it, a link that unsubscribes after the user agreed.
 */
class NewsletterSmartViewFragment : Fragment(), UnsubscribeNewsletterConsentCallback, SmartInboxViewTrackingCallback {

    private lateinit var viewModel: NewsletterSmartViewFragmentViewModel
    private lateinit var header: SmartInboxHeaderView
    /**
     * True while the page is in view, so repeated pageSelected calls track its display only once
     * per visit.
     */
    private var isMailVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentProvider.getApplicationComponent()
        // ViewModelProvider calls the factory only when no view model exists yet for this
        // fragment, so these objects are used only at first creation.
        val factory = NewsletterSmartViewFragmentViewModelFactory(com.meltarix.portal.android.mail.tracking.Tracker(), SmartInboxViewCounter(requireContext()), component.featureManager)
        viewModel = ViewModelProvider(this, factory).get(NewsletterSmartViewFragmentViewModel::class.java)
        // The arguments are copied into the view model on every onCreate, after recreation too, so
        // it holds the values newInstance was given.
        viewModel.accountId = requireArguments().getLong(ACCOUNT_ID_KEY)
        viewModel.unsubscribeUrl = requireArguments().getString(UNSUBSCRIBE_URI_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.newsletter_smart_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = view.findViewById(R.id.smartInboxHeaderView)
        // The view model decides the header's state and gets the handler for a click on the
        // unsubscribe link.
        header.setState(viewModel.getHeaderState(View.OnClickListener { onUnsubscribeClicked() }))
        header.setOnLabelClickListener(View.OnClickListener { viewModel.sendTrackingForSmartCategoryClick() })
    }

    private fun onUnsubscribeClicked() {
        viewModel.sendTrackingForLinkClick()
        // The dialog is shown through the child fragment manager, so it is kept as a child of this
        // fragment.
        UnsubscribeConsentDialogFragment.newInstance(false).show(childFragmentManager, UnsubscribeConsentDialogFragment.TAG)
    }

    override fun unsubscribeFromNewsletter() {
        // A null URL does nothing; otherwise ACTION_VIEW opens it, and startActivity throws
        // ActivityNotFoundException when nothing on the device can open it.
        viewModel.unsubscribeUrl?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    /**
     * Only the consent dialog's spam variant offers this; the mail screen that shows that variant
     * moves the mail, so the choice goes to it.
     */
    override fun markAsSpamAnyway() {
        (activity as? UnsubscribeNewsletterConsentCallback)?.markAsSpamAnyway()
    }

    override fun pageSelected() {
        // The sequence selected, selected, not visible, selected sends the tracking event twice.
        if (!isMailVisible) {
            // header is lateinit and set in onViewCreated; a pageSelected call before that throws
            // UninitializedPropertyAccessException.
            viewModel.sendTrackingForShowingSmartHeader(header.isDisplayingLink)
            isMailVisible = true
        }
    }

    override fun pageNotVisible() {
        isMailVisible = false
    }

    companion object {
        private const val ACCOUNT_ID_KEY = "accountId"
        private const val UNSUBSCRIBE_URI_KEY = "unsubscribeUri"

        @JvmStatic
        fun newInstance(accountId: Long, unsubscribeUri: String?) = NewsletterSmartViewFragment().apply {
            arguments = Bundle().apply {
                putLong(ACCOUNT_ID_KEY, accountId)
                putString(UNSUBSCRIBE_URI_KEY, unsubscribeUri)
            }
        }
    }
}
