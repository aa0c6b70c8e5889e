/*
 * Shows a teaser header that leads users to onboarding with a newsletter_teaser campaign tag. The
 * fragment reads its account id from the arguments set by newInstance and gets its dependencies by
 * injection. It routes both header clicks through the view model's tracking and then to the
 * onboarding screen. As the page gains and loses visibility, it reports a shown event once per
 * visible period.
 */
package com.meltarix.portal.smartinbox.newsletter.teaser

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.smartinbox.ui.HeaderState
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.ui.maildetails.SmartInboxViewTrackingCallback

import de.web.mobile.android.mail.R

import javax.inject.Inject

class NewsletterTeaserSmartViewFragment : Fragment(), SmartInboxViewTrackingCallback {

    @Inject
    internal lateinit var featureManager: FeatureManager
    @Inject
    internal lateinit var preferences: Preferences
    @Inject
    internal lateinit var viewModelFactory: NewsletterTeaserSmartViewFragmentViewModelFactory

    private lateinit var smartInboxHeaderView: SmartInboxHeaderView

    private lateinit var viewModel: NewsletterTeaserSmartViewFragmentViewModel
    private var isMailVisible = false
    /**
     * Stays INVALID_ACCOUNT_ID when no arguments were set; preferences.getAccount then receives
     * that id on click.
     */
    private var accountId = INVALID_ACCOUNT_ID

    companion object {
        const val INVALID_ACCOUNT_ID = -42L
        private const val ACCOUNT_ID_KEY = "accountId"
        private const val CAMPAIGN_NAME = "newsletter_teaser"
        /**
         * Use this factory so that onCreate can read the account id back from the arguments.
         */
        fun newInstance(accountId: Long): NewsletterTeaserSmartViewFragment {
            val bundle = Bundle().apply {
                putLong(ACCOUNT_ID_KEY, accountId)
            }
            val fragment = NewsletterTeaserSmartViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the next line, because reading the lateinit viewModelFactory
        // earlier would throw.
        ComponentProvider.getApplicationComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewsletterTeaserSmartViewFragmentViewModel::class.java)
        // Bundle.getLong returns 0 when the key is absent, so arguments without the id give
        // accountId 0.
        arguments?.getLong(ACCOUNT_ID_KEY)?.apply {
            accountId = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.newsletter_smart_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smartInboxHeaderView = view.findViewById(R.id.smartInboxHeaderView)
        // The link text and the label both lead to onboarding, but they send different tracking
        // sections first.
        smartInboxHeaderView.apply {
            setState(HeaderState.Link(this@NewsletterTeaserSmartViewFragment::onLinkClicked, R.string.smartview_newsletter_teaser_action_text))
            setOnLabelClickListener(onViewClickListener = this@NewsletterTeaserSmartViewFragment::onCategoryClicked)
        }
    }

    private fun onCategoryClicked(view: View) {
        viewModel.sendTrackingForSmartCategoryClick()
        // Tracking is sent before the account lookup, so a click with no matching account is still
        // tracked but opens nothing.
        preferences.getAccount(accountId)?.let { requireActivity().startActivity(getOnboardingIntent(it)) }
    }

    private fun onLinkClicked(view: View) {
        viewModel.sendTrackingForLinkClick()
        preferences.getAccount(accountId)?.let { requireActivity().startActivity(getOnboardingIntent(it)) }
    }

    private fun getOnboardingIntent(account: Account): Intent {
        // The true flag and the campaign extra are passed through to OnboardingActivity as given.
        return OnboardingActivity.getIntent(requireContext(), account.uuid, true).apply {
            putExtra("info.layer.pcl.campaign", CAMPAIGN_NAME)
        }
    }

    override fun pageSelected() {
        // Guards against duplicates: selecting the page twice sends one event, and after
        // pageNotVisible the next selection sends again.
        if (!isMailVisible) {
            viewModel.sendTrackingForShowingSmartHeader()
            isMailVisible = true
        }
    }

    override fun pageNotVisible() {
        isMailVisible = false
    }
}
