/*
 * Shows a full-screen permission layer whose content is a web page loaded from the base URL in
 * PPPSettings, with a close button that can fade in after a delay. The layer stays hidden until
 * the page calls showWebView on the JavaScript bridge; the page can also close it through
 * closeWebView. Closing by the page or by the cross tracks the event, schedules a permission
 * reload for the account, and removes the fragment. Removal looks the fragment up by TAG, so
 * callers must add it under that tag. Each lifecycle step and bridge callback reports to the
 * injected tracker.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.evernotejob.PacsRequestJob
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.jobs.SmartInboxPermissionsReloadWorker
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_CLOSED_BY_USER_BACK_PRESS
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_CLOSED_BY_USER_CROSS
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_CLOSED_BY_WEB_APP
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_ERROR_LOADING
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_ERROR_WHEN_SHOW
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_INIT
import com.meltarix.portal.tracking.MailTrackerSections.PPP_LAYER_SHOWN

import de.web.mobile.android.mail.R

import javax.inject.Inject

import timber.log.Timber

/**
 * Full screen PPP dialog fragment.
 * Contains web view to show PPP fragment and closing button.
 */
class PermissionPlayOutDialogFragment : Fragment() {

    /**
     * Set by the application component in onCreate, so it is only usable from onCreate onward.
     */
    @Inject
    internal lateinit var tracker: Tracker

    private lateinit var pppSettings: PPPSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)

        // If the settings are missing, the fragment removes itself instead of assigning
        // pppSettings.
        when (val settings = arguments?.getSerializable(EXTRA_PPP_SETTINGS) as? PPPSettings) {
            null -> removeFromFragmentManager()
            else -> pppSettings = settings
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_permission_play_out, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getLong gives 0 for a missing key, and the elvis operator gives 0 when there are
        // no arguments, so either case shows the button at once.
        val closeActionTimer = arguments?.getLong(EXTRA_CLOSE_BUTTON_SHOW_TIMER) ?: 0L
        val closeActionView = view.findViewById<ImageButton>(R.id.permission_play_out_close)

        when (closeActionTimer > 0) {
            true -> startCloseButtonAnimation(closeActionView, closeActionTimer)
            false -> closeActionView.alpha = 1f
        }

        showAndHandleCloseButton(closeActionView)
        initWebView(view, pppSettings)
    }

    /**
     * Fades the button to full opacity only after the delay. For example, a timer of 5000 starts
     * the fade at 5 s and the button is fully opaque at 8 s, because the fade lasts 3000 ms.
     */
    private fun startCloseButtonAnimation(closeButtonView: ImageButton, closeButtonShowTimer: Long) {
        closeButtonView.animate().apply {
            alpha(1f)
            startDelay = closeButtonShowTimer
            duration = 3000
        }
    }

    private fun showAndHandleCloseButton(closeButtonView: ImageView) {
        closeButtonView.visibility = View.VISIBLE
        closeButtonView.setOnClickListener { onCloseClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending or running fade so the animator does not keep acting on a view that is
        // being torn down.
        stopCloseButtonAnimation()
    }

    private fun stopCloseButtonAnimation() {
        val permissionPlayOutCloseButton: ImageView? = view?.findViewById(R.id.permission_play_out_close)
        permissionPlayOutCloseButton?.animate()?.cancel()
    }

    private fun onCloseClicked() {
        tracker.callTracker(
            PPP_LAYER_CLOSED_BY_USER_CROSS
        )
        reloadSmartInboxPermissions()
        removeFromFragmentManager()
    }

    /**
     * Does nothing when no account UUID was passed. Otherwise it schedules both the immediate PACS
     * request and the Smart Inbox reload worker, using the application context so the work does
     * not hold this fragment's activity.
     */
    private fun reloadSmartInboxPermissions() {
        val accountUuid = arguments?.getString(EXTRA_ACCOUNT_UUID)
        accountUuid?.let {
            PacsRequestJob.scheduleNow(it)
            SmartInboxPermissionsReloadWorker.schedule(requireContext().applicationContext, it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(view: View, pppSettings: PPPSettings) {
        WebView.setWebContentsDebuggingEnabled(false)

        val mainView = view.findViewById<View>(R.id.permission_play_out_main)
        val permissionWebView = view.findViewById<WebView>(R.id.permission_play_out_web_view)
        val settings = permissionWebView.settings

        // WebView user config
        settings.javaScriptEnabled = true
        permissionWebView.run {
            // The cache is cleared and caching is turned off below, so each opening fetches the
            // page fresh from the network.
            clearCache(true)
        }
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        permissionWebView.isVerticalScrollBarEnabled = true
        // Multiple-window support makes the WebView call onCreateWindow for "_blank" links instead
        // of loading them in place.
        permissionWebView.settings.setSupportMultipleWindows(true)

        // Fix for all links with external "_blank" target
        permissionWebView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // The hit test result's extra holds the URL of the touched link. It is opened in
                // an external app only when that URL is non-empty and the request came from a user
                // gesture.
                view?.let {
                    val result = it.hitTestResult
                    val data = result.extra
                    val context = it.context
                    if (!TextUtils.isEmpty(data) && isUserGesture) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                        context.startActivity(browserIntent)
                    }
                }
                // Returning false tells the WebView that no new window was created, so the page
                // itself stays unchanged.
                return false
            }
        }

        // JavaScript bridge through which the web page closes or shows the layer
        val pppWebInterface = PermissionPlayOutWebInterface(
            pppSettings,
            object : PermissionPlayOutWebInterface.PermissionPlayOutWebInterfaceListener {
                override fun closeWebView() {
                    // JavaScript interface methods are called on a WebView background thread, so
                    // the UI work and fragment removal are posted to the main thread.
                    activity?.runOnUiThread {
                        tracker.callTracker(
                            PPP_LAYER_CLOSED_BY_WEB_APP
                        )
                        reloadSmartInboxPermissions()
                        removeFromFragmentManager()
                    }
                }

                override fun showWebView() {
                    val activityToRunOn = activity
                    // runOnUiThread returns Unit, so the elvis branch below runs only when the
                    // fragment has no activity.
                    activityToRunOn?.runOnUiThread {
                        mainView.visibility = View.VISIBLE
                        tracker.callTracker(
                            PPP_LAYER_SHOWN
                        )
                    } ?: run {
                        Timber.w("Activity to show PPP is null")
                        tracker.callTracker(
                            PPP_LAYER_ERROR_WHEN_SHOW
                        )
                    }
                }
            })

        // The page reaches this bridge under the global JavaScript name "MaM_Mail_App".
        permissionWebView.addJavascriptInterface(pppWebInterface, "MaM_Mail_App")

        permissionWebView.loadUrl(pppSettings.baseUrl)

        tracker.callTracker(PPP_LAYER_INIT)

        // Track loading errors
        permissionWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                tracker.callTracker(
                    PPP_LAYER_ERROR_LOADING,
                    "error=$errorCode"
                )
            }
        }

        // The layer starts hidden, and only the bridge's showWebView call makes it visible.
        mainView.visibility = View.GONE
    }

    /**
     * While the layer is still hidden (GONE), Back removes the fragment. Once the layer is
     * visible, Back is only tracked and the fragment stays. If there is no view, nothing happens.
     */
    fun onBackPressed() {
        val mainView = view?.findViewById<View>(R.id.permission_play_out_main)
        mainView?.run {
            when (visibility) {
                View.GONE -> removeFromFragmentManager()
                else -> tracker.callTracker(
                    PPP_LAYER_CLOSED_BY_USER_BACK_PRESS
                )
            }
        }
    }

    private fun removeFromFragmentManager() {
        // A transaction that allows state loss removes the fragment even after the host has saved
        // its state.
        val fragmentByTag = parentFragmentManager.findFragmentByTag(TAG)
        fragmentByTag?.let {
            if (it.isAdded) {
                parentFragmentManager.beginTransaction().run {
                    remove(it)
                    commitNowAllowingStateLoss()
                }
            }
        }
        // popBackStackImmediate throws once state is saved, so the back-stack entry named TAG,
        // together with everything above it, is popped only before that point.
        if (!parentFragmentManager.isStateSaved) {
            parentFragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    companion object {

        /**
         * Used both as the fragment tag and as the back-stack name in removeFromFragmentManager.
         */
        const val TAG = "PermissionPlayOutDialogFragment"

        private const val EXTRA_PPP_SETTINGS = "extra:pppSettings"

        private const val EXTRA_CLOSE_BUTTON_SHOW_TIMER = "extra:closeActionTimer"

        private const val EXTRA_ACCOUNT_UUID = "extra:accountUuid"

        /**
         * Stores the settings, close-button delay and account UUID as arguments, so they can be
         * restored with the fragment. A null UUID turns the permission reload into a no-op, and a
         * delay of zero or less shows the close button at once.
         */
        @JvmStatic
        fun newInstance(
            pppSettings: PPPSettings,
            closeActionTimer: Long,
            accountUuid: String?
        ) =
            PermissionPlayOutDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_PPP_SETTINGS, pppSettings)
                    putLong(EXTRA_CLOSE_BUTTON_SHOW_TIMER, closeActionTimer)
                    putString(EXTRA_ACCOUNT_UUID, accountUuid)
                }
            }
    }
}
