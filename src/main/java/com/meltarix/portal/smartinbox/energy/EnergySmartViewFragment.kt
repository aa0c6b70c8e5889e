/*
 * Shows an empty smart inbox header and, when a provider class was passed, writes it into the
 * header's label in place of the layout's text. newInstance packs the account id and provider
 * class into the fragment's arguments, and onViewCreated reads the class back from them.
 */
package com.meltarix.portal.smartinbox.energy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.smartinbox.ui.HeaderState
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import de.web.mobile.android.mail.R

/**
 * The energy smart view above an energy provider's mail: labelled as energy, or with the provider's
 * category where it is known.
 */
class EnergySmartViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.energy_smart_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.findViewById<SmartInboxHeaderView>(R.id.smartInboxHeaderView)
        // The header is set to its empty state before the label text is replaced.
        header.setState(HeaderState.Empty)
        // A null provider class stored by newInstance reads back as null here, so the label keeps
        // the layout's own text.
        requireArguments().getString(PROVIDER_CLASS_KEY)?.let {
            header.findViewById<TextView>(R.id.labelTextView).text = it
        }
    }

    companion object {
        private const val ACCOUNT_ID_KEY = "accountId"
        private const val PROVIDER_CLASS_KEY = "energyProviderClass"

        @JvmStatic
        fun newInstance(accountId: Long, energyProviderClass: String?) = EnergySmartViewFragment().apply {
            arguments = Bundle().apply {
                putLong(ACCOUNT_ID_KEY, accountId)
                putString(PROVIDER_CLASS_KEY, energyProviderClass)
            }
        }
    }
}
