package com.meltarix.portal.trackandtrace.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.network.modulecommunicators.TrackAndTraceV2NetworkCommunicator
import com.meltarix.portal.smartinbox.ui.HeaderState
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import de.web.mobile.android.mail.R
import timber.log.Timber

/**
 * The Track & Trace smart view above an order mail: how many shipments the mail's orders have,
 * loaded from the Track & Trace service while parcel tracking is on for the account.
 */
class TnTSmartViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.newsletter_smart_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.findViewById<SmartInboxHeaderView>(R.id.smartInboxHeaderView)
        val arguments = requireArguments()
        val account = ComponentProvider.getApplicationComponent().preferences.getAccount(arguments.getLong(ACCOUNT_ID_KEY))
        if (account == null || !arguments.getBoolean(TRACKING_KEY)) {
            header.setState(HeaderState.Empty)
            return
        }
        header.setState(HeaderState.Loading)
        val mailUid = arguments.getString(MAIL_UID_KEY)!!
        Thread {
            val shipments = try {
                val communicator = TrackAndTraceV2NetworkCommunicator(
                    MailCommunicatorProvider().getMailCommunicator(account.uuid), ServiceScopeProvider { "trackandtrace" })
                communicator.initService(requireContext())
                communicator.requestOrders(mailUid).body()?.shipments?.size ?: 0
            } catch (e: Exception) {
                Timber.w(e, "Shipments of the mail not loaded")
                0
            }
            activity?.runOnUiThread {
                header.setState(if (shipments > 0) HeaderState.MultiShipment(R.string.track_and_trace_header_shipments, shipments) else HeaderState.Empty)
            }
        }.start()
    }

    companion object {
        private const val ACCOUNT_ID_KEY = "accountId"
        private const val MAIL_UID_KEY = "mailUid"
        private const val VISIBLE_KEY = "isMailVisible"
        private const val TRACKING_KEY = "trackingActivated"

        @JvmStatic
        fun newInstance(accountId: Long, mailUid: String, isMailVisible: Boolean, isTrackingActivated: Boolean) =
            TnTSmartViewFragment().apply {
                arguments = Bundle().apply {
                    putLong(ACCOUNT_ID_KEY, accountId)
                    putString(MAIL_UID_KEY, mailUid)
                    putBoolean(VISIBLE_KEY, isMailVisible)
                    putBoolean(TRACKING_KEY, isTrackingActivated)
                }
            }
    }
}
