/*
 * Dialog that lists accounts and reports which one the user picks. newInstance packs the account
 * models into the arguments bundle, and onCreateView unpacks them and hands them to the adapter. A
 * selection, a close-button press or any other cancel is reported to a Callback. The parent
 * fragment is checked as the callback before the activity. If neither implements Callback,
 * CallbackIsMissingException is thrown when the event is reported.
 */
package com.meltarix.portal.android.onlinestorage.shares.account

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

class AccountPickerFragment : DialogFragment() {

    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires the fragment to be shown as a dialog; used as a plain embedded fragment,
        // `dialog!!` throws.
        dialog!!.window!!.setBackgroundDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.cloud_shape_rounded_corners_12dp))

        val view = inflater.inflate(R.layout.cloud_dialog_account_selection_nice, container, false)
        recyclerView = view.findViewById(R.id.list)

        // Cancelling, unlike dismissing, triggers onCancel, so the close button also sends
        // onAccountSelectionCanceled.
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dialog?.cancel()
        }

        // Throws if the fragment was created without the ACCOUNT_LIST argument that newInstance
        // sets.
        val accounts: List<AccountItemModel> = arguments!!.getParcelableArrayList(ACCOUNT_LIST)!!
        initList(accounts)

        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        getCallback().onAccountSelectionCanceled()
    }

    private fun initList(accounts: List<AccountItemModel>) {
        // Dismissal does not run onCancel, so a selection never also sends a cancel. State loss is
        // allowed so the dialog still closes after the host has saved its state.
        val adapter = AccountsAdapter(object : AccountsAdapter.Listener {
            override fun onAccountSelected(accountId: AccountId) {
                getCallback().onAccountSelected(accountId)
                dismissAllowingStateLoss()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.setItemList(accounts)
    }

    /**
     * Resolved again on every event rather than cached, so it follows the current parent fragment
     * or activity.
     */
    private fun getCallback(): Callback {
        return when {
            parentFragment is Callback -> parentFragment as Callback
            activity is Callback -> activity as Callback
            else -> throw CallbackIsMissingException(
                "Parent fragment or activity must implement AccountPickerFragment.Callable"
            )
        }
    }

    data class AccountItemModel(
        val fullName: String,
        val loginName: String,
        val accountId: AccountId
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * createFromParcel reads the values back in the same order: fullName, loginName, then
         * accountId. The two sides must be changed together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeString(fullName)
                writeString(loginName)
                writeParcelable(accountId, flags)
            }
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Parcelable unpacking
         * looks up.
         */
        companion object CREATOR : Parcelable.Creator<AccountItemModel> {
            override
            fun createFromParcel(parcel: Parcel): AccountItemModel {
                return AccountItemModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable(AccountItemModel::class.java.classLoader)!!
                )
            }

            override
            fun newArray(size: Int): Array<AccountItemModel?> = arrayOfNulls(size)
        }
    }

    interface Callback {
        fun onAccountSelected(accountId: AccountId)

        fun onAccountSelectionCanceled()
    }

    class CallbackIsMissingException(message: String) : RuntimeException(message)

    companion object {

        const val ACCOUNT_LIST = "ACCOUNT_LIST"

        @JvmStatic
        fun newInstance(
            accounts: List<AccountItemModel>
        ): AccountPickerFragment {
            val dialog = AccountPickerFragment()
            val args = Bundle()
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            args.putParcelableArrayList(ACCOUNT_LIST, ArrayList(accounts))
            dialog.arguments = args
            return dialog
        }
    }
}
