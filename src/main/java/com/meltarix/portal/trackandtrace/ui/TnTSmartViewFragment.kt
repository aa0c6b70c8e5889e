/*
 * Shows the shipments of one mail's orders under a header. onViewCreated reads back the arguments
 * that newInstance packed, and stops with an empty header when the account is gone or tracking is
 * off. Otherwise a background thread asks the Track & Trace service for the mail's orders,
 * converts them and flattens them to shipments. The UI thread then sets the header's count and
 * adds one ShipmentView per shipment. The fragment is the views' callback: it opens carrier links
 * and only logs history toggles.
 */
package com.meltarix.portal.trackandtrace.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.network.modulecommunicators.TrackAndTraceV2NetworkCommunicator
import com.meltarix.portal.smartinbox.ui.HeaderState
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.TrackAndTraceOrders
import com.meltarix.portal.trackandtrace.views.ShipmentView
import com.meltarix.portal.trackandtrace.views.ShipmentViewData
import de.web.mobile.android.mail.R
import timber.log.Timber

/**
 * The Track & Trace smart view above an order mail: the shipments of the mail's orders with their
 * status, loaded from the Track & Trace service while parcel tracking is on for the account.
 */
class TnTSmartViewFragment : Fragment(), ShipmentView.Callback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.tnt_smart_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.findViewById<SmartInboxHeaderView>(R.id.smartInboxHeaderView)
        val arguments = requireArguments()
        // Arguments without an account id read as 0, and an id with no stored account leaves the
        // header empty.
        val account = ComponentProvider.getApplicationComponent().preferences.getAccount(arguments.getLong(ACCOUNT_ID_KEY))
        if (account == null || !arguments.getBoolean(TRACKING_KEY)) {
            header.setState(HeaderState.Empty)
            return
        }
        header.setState(HeaderState.Loading)
        // stored uids carry the search results' prefix, the service knows the bare one
        val mailUid = arguments.getString(MAIL_UID_KEY)!!.removePrefix("../../Mail/")
        // Any failure on this thread, from building the communicator to converting, is logged and
        // counts as no shipments, so the header ends Empty rather than staying on Loading.
        Thread {
            val shipments = try {
                val communicator = TrackAndTraceV2NetworkCommunicator(
                    MailCommunicatorProvider().getMailCommunicator(account.uuid), ServiceScopeProvider { "trackandtrace" })
                communicator.initService(requireContext())
                OrderConverter().convertOrderToViewRepresentation(TrackAndTraceOrders(communicator).ofMail(mailUid))
                    .flatMap { it.provideShipments() }
            } catch (e: Exception) {
                Timber.w(e, "Shipments of the mail not loaded")
                emptyList()
            }
            // Once the fragment is detached, activity is null and the result is dropped without
            // touching the views.
            activity?.runOnUiThread {
                // Three shipments, for example, give a header count of 3; none gives the Empty
                // header.
                header.setState(if (shipments.isNotEmpty()) HeaderState.MultiShipment(R.string.track_and_trace_header_shipments, shipments.size) else HeaderState.Empty)
                // Views are appended in the converted order, and only the one at index size - 1 is
                // built as the last item, so a single shipment is both full-size and last.
                val list = view.findViewById<LinearLayout>(R.id.tnt_shipments)
                // one parcel in full, several small
                shipments.forEachIndexed { i, shipment ->
                    list.addView(ShipmentView(view.context, this, ShipmentViewData(shipment, shipments.size > 1, i == shipments.size - 1)))
                }
            }
        }.start()
    }

    override fun onCarrierLinkClicked(uri: String?, carrier: String?) {
        // A null link is ignored; any other is handed to whatever app views the URI.
        uri?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    // the view shows and hides the parcel's history itself, its steps came with the shipment
    override fun onShowHistoryViewPressed(shipmentView: ShipmentView, shipmentViewData: ShipmentViewData) {
        Timber.d("History of a %s parcel shown", shipmentViewData.shipment?.carrier)
    }

    override fun onHideHistoryViewPressed(shipmentView: ShipmentView) {
        Timber.d("Parcel history hidden")
    }

    /**
     * Every ShipmentView here is created only after loading has ended, so no request is pending
     * for it.
     */
    override fun isRemoteRequestFinished() = true

    companion object {
        private const val ACCOUNT_ID_KEY = "accountId"
        private const val MAIL_UID_KEY = "mailUid"
        private const val VISIBLE_KEY = "isMailVisible"
        private const val TRACKING_KEY = "trackingActivated"

        /**
         * These keys are the ones onViewCreated reads back, so renaming one side alone breaks
         * loading.
         */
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
