/*
 * Tells the user why a share is not opened in the app and offers a button to open it in a browser.
 * The share Uri and the owner flag come in through newInstance arguments. Tapping the button works
 * out the web address on an io thread, then starts a VIEW intent on the main thread. A missing
 * browser or a failed lookup is reported to CrashInfo, and nothing else happens.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Says why a share is not opened in the app (it is the user's own, or no account of the app can
 * open it) and offers to open it in the browser.
 */
class OpenShareInBrowserFragment : Fragment() {

    /**
     * Cleared in onDestroyView, so a lookup still running then never starts the browser.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cloud_open_share_in_browser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // True means the share is the user's own; false means no account of the app can open it.
        view.findViewById<TextView>(R.id.open_share_in_browser_text).setText(
            if (args.getBoolean(KEY_HAS_SHARE_OWNER)) R.string.cloud_open_share_own else R.string.cloud_open_share_no_account
        )
        // Needs the arguments set by newInstance; without KEY_SHARE, the !! throws when the button
        // is tapped.
        view.findViewById<Button>(R.id.open_share_in_browser_button).setOnClickListener { openInBrowser(args.getParcelable(KEY_SHARE)!!) }
    }

    private fun openInBrowser(share: Uri) {
        // Throws ClassCastException unless the host activity is ExternalShareActivity.
        val constructor = (requireActivity() as ExternalShareActivity).shareUrlConstructor
        // A share opened from the app has a path without an address: its web address comes from the PAC.
        disposables.add(Single.fromCallable { if (share.scheme != null) share.toString() else constructor.constructShareUrl(share.toString()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    // With no app to handle the intent, the failure is only recorded, and the user
                    // sees no message.
                    CrashInfo.submitHandledCrash(e, "User has no browser to open external share")
                }
            }, { CrashInfo.submitHandledCrash(it, "No address for the share") }))
    }

    companion object {
        private const val KEY_SHARE = "share"
        private const val KEY_HAS_SHARE_OWNER = "hasShareOwner"

        @JvmStatic
        fun newInstance(share: Uri, hasShareOwner: Boolean) = OpenShareInBrowserFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_SHARE, share)
                putBoolean(KEY_HAS_SHARE_OWNER, hasShareOwner)
            }
        }
    }
}
