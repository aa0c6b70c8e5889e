/*
 * Builds the general online storage settings screen from an XML resource and wires its entries to
 * the download and upload queues, a debug viewer, a local file cleanup, account deletion and PIN
 * dialogs. The local space summary adds up the cache and permanent directories of every account by
 * walking each tree recursively. It is refreshed after a confirmed cleanup, which deletes each
 * account's files on the IO dispatcher. While resumed, the fragment listens to shared preferences
 * so the PIN protection switch follows its stored value. The injected fields are filled in
 * onCreate, before any init method reads them.
 */
package com.meltarix.portal.android.onlinestorage.preferences.general

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.LockScreen
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig
import com.meltarix.portal.android.onlinestorage.fragment.DeleteAccountConfirmationFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.android.onlinestorage.preferences.PinDialogFragment
import com.meltarix.portal.android.onlinestorage.preferences.debugmenu.DebugViewerActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.transfer.ui.DownloadQueueActivity
import com.meltarix.portal.android.onlinestorage.transfer.ui.UploadQueueActivity
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

/**
 * Acts as its own shared preference listener and as the confirmation listener for the cleanup
 * dialog it shows.
 */
class GeneralPreferenceFragment :
    PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    ConfirmFilesCleanUpDialogFragment.OnFilesCleanUpConfirmationListener {

    /**
     * Each injected field stays uninitialised until the inject call in onCreate, and reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    @set:Inject
    lateinit var preferences: SharedPreferences

    @set:Inject
    lateinit var onlineStorageAccountManager: OnlineStorageAccountManager

    @set:Inject
    lateinit var hostApi: HostApi

    @set:Inject
    lateinit var developmentConfig: DevelopmentConfig

    @set:Inject
    lateinit var tracker: Tracker

    @set:Inject
    lateinit var resourceHelper: ResourceHelper

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection and loading the XML must both come before the init calls, because they read
        // injected fields and use findPreference with !!, which throws if a key is missing.
        ComponentProvider.getApplicationComponent().inject(this)
        addPreferencesFromResource(R.xml.cloud_settings_screen_preferences)
        initUsedSpacePreference()
        initDownloadQueuePreference()
        initUploadQueuePreference()
        initDebugPreference()
        initPinPreference()
        initDeleteAccountPreference()
    }

    /**
     * The hierarchy is loaded in onCreate through addPreferencesFromResource instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // not used
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so preference changes made while paused
        // never reach onSharedPreferenceChanged.
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferences.registerOnSharedPreferenceChangeListener(this)
        // A tracking call is made on every resume, not just when the screen is first created.
        tracker.callTracker(TrackerSection.PI_SETTINGS_GENERAL)
    }

    private fun initDebugPreference() {
        val debugPreference: Preference = findPreference(PREF_KEY_DEBUG_SETTINGS)!!
        // Outside development mode and debug builds, the entry stays in the hierarchy but is
        // hidden.
        debugPreference.isVisible = developmentConfig.isDevelopmentModeOn || HostBuildConfig.isDebug()
        debugPreference.setOnPreferenceClickListener {

            val debugIntent = Intent(activity, DebugViewerActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is set on the intent, so the debug viewer starts with that
            // flag.
            debugIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(debugIntent)

            true
        }
    }

    private fun initUsedSpacePreference() {
        updateUsedSpacePref()

        val usedLocalSpace: Preference = findPreference(PREF_KEY_USED_LOCAL_SPACE)!!
        usedLocalSpace.setOnPreferenceClickListener {
            val dialogFragment: ConfirmFilesCleanUpDialogFragment = ConfirmFilesCleanUpDialogFragment.newInstance()
            // Nothing is deleted here; the work only runs once onFilesCleanUpConfirmed is called.
            dialogFragment.show(childFragmentManager, "ConfirmDeleteDialogFragment")
            true
        }
    }

    private fun initDownloadQueuePreference() {
        val downloadQueuePreference: Preference = findPreference(PREF_KEY_DOWNLOAD_QUEUE)!!
        downloadQueuePreference.setOnPreferenceClickListener {
            // The fragment must be attached when clicked, because a null activity makes this cast
            // throw.
            DownloadQueueActivity.startActivity(activity as Activity)
            true
        }
    }

    private fun initUploadQueuePreference() {
        val uploadQueuePreference: Preference = findPreference(PREF_KEY_UPLOAD_QUEUE)!!
        uploadQueuePreference.setOnPreferenceClickListener {
            UploadQueueActivity.startActivity(activity as Activity)
            true
        }
    }

    private fun initDeleteAccountPreference() {
        val deleteAccountPreference: Preference = findPreference(PREF_KEY_DELETE_ACCOUNT)!!
        // The account is read only once here, and the click handler below captures it, so a later
        // change of selected account is not reflected until the fragment is recreated.
        val account = onlineStorageAccountManager.selectedAccount
        deleteAccountPreference.isVisible = account != null
        deleteAccountPreference.summary = account?.loginName
        deleteAccountPreference.setOnPreferenceClickListener {
            // The !! relies on the preference being hidden whenever no account was selected at
            // creation.
            DeleteAccountConfirmationFragment.newInstance(account!!.accountId, account.loginName)
                .show(childFragmentManager, DeleteAccountConfirmationFragment.TAG)
            true
        }
    }

    private fun initPinPreference() {
        val lockScreen: LockScreen = hostApi.lockScreen
        // If the host does not allow the module to configure the lock screen, the whole PIN
        // settings group is removed rather than hidden.
        if (lockScreen.isModuleAllowedToConfigureLockScreen) {
            val pinPreference: Preference = findPreference(PREF_PIN)!!
            pinPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                PinDialogFragment.createInstance(1)
                    .show(childFragmentManager, PREF_PIN)
                true
            }

            val pinProtectionPreference: Preference = findPreference(PREF_PIN_PROTECTION)!!
            // The dialog argument depends on whether the switch is being turned on or off, and
            // every PIN dialog uses PREF_PIN as its fragment tag.
            pinProtectionPreference.setOnPreferenceChangeListener { preference, newValue ->
                val dialog = if (newValue as Boolean) {
                    PinDialogFragment.createInstance(2)
                } else {
                    PinDialogFragment.createInstance(0)
                }

                dialog.show(childFragmentManager, PREF_PIN)

                // Returning false rejects the toggle, so the switch only changes when the stored
                // value changes and onSharedPreferenceChanged copies it.
                false
            }
        } else {
            (findPreference<Preference>(PREF_SCREEN) as PreferenceScreen)
                .removePreference(findPreference(PREF_PIN_SETTINGS))
        }
    }

    /**
     * This runs synchronously wherever it is called. For example, 1000 bytes of cache plus 500
     * permanent bytes for one account gives 1500 bytes to the formatter, and an empty account list
     * gives 0.
     */
    private fun updateUsedSpacePref() {
        val usedLocalSpace: Preference = findPreference(PREF_KEY_USED_LOCAL_SPACE)!!
        var sizeInBytes: Long = 0
        for (account in onlineStorageAccountManager.listOfAccounts) {
            val cacheFolder = FileUtils.getResourceCacheDirectory(account.accountId)
            sizeInBytes += calculateFolderSize(cacheFolder)
            val permanentFolder = FileUtils.getResourcePermanentDirectory(account.accountId)
            sizeInBytes += calculateFolderSize(permanentFolder)
        }
        usedLocalSpace.summary = FileSizeFormatter.formatSize(sizeInBytes)
    }

    /**
     * Calculates the size of given directory.
     *
     * @param directory Directory path.
     * @return Size in bytes.
     */
    private fun calculateFolderSize(directory: File): Long {
        // A missing directory contributes 0 bytes.
        var length: Long = 0
        if (directory.exists()) {
            val files: Array<File>? = directory.listFiles()
            // When listFiles returns null, for example for a plain file or an unreadable
            // directory, the count falls back to 0 and the loop is skipped.
            val count: Int? = files?.size ?: 0
            for (i in 0 until count!!) {
                if (files?.get(i)?.isDirectory == true) {
                    // Subdirectories are summed recursively. A folder holding a 200 byte file and
                    // a subfolder with a 300 byte file yields 500.
                    length += calculateFolderSize(files.get(i))
                } else {
                    length += files?.get(i)?.length() ?: 0
                }
            }
        }
        return length
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (PREF_PIN_PROTECTION == key) {
            // The cast assumes the PIN protection key belongs to a SwitchPreference, and the
            // stored value defaults to false when absent.
            val pinProtectionPreference = findPreference<Preference>(PREF_PIN_PROTECTION) as SwitchPreference
            pinProtectionPreference.isChecked =
                sharedPreferences.getBoolean(PREF_PIN_PROTECTION, false)
        }
    }

    override fun onFilesCleanUpConfirmed() {
        (viewLifecycleOwner).lifecycleScope.launch {
            deleteFilesForAllAccounts()
            updateUsedSpacePref()
        }
    }

    /**
     * For each account, its files are deleted first and its synced statuses are cleared
     * afterwards, all on the IO dispatcher.
     */
    private suspend fun deleteFilesForAllAccounts() = withContext(Dispatchers.IO) {
        onlineStorageAccountManager.listOfAccounts.forEach { account ->
            val accountId = account.accountId

            FileUtils.deleteAllFiles(accountId)
            resourceHelper.removeAllResourceSyncedStatus(accountId)
        }
    }

    companion object {
        /**
         * These keys must match the ones in the preferences XML, because every lookup uses !!.
         */
        private const val PREF_KEY_USED_LOCAL_SPACE: String = "used_local_space"
        private const val PREF_KEY_DOWNLOAD_QUEUE: String = "download_queue"
        private const val PREF_KEY_UPLOAD_QUEUE: String = "upload_queue"
        private const val PREF_KEY_DEBUG_SETTINGS: String = "debug_settings"
        private const val PREF_KEY_DELETE_ACCOUNT: String = "delete_account"
        const val TAG: String = "GeneralPreferenceFragment"

        private const val PREF_PIN_PROTECTION = "enablepinprotection"
        /**
         * This constant is public and serves both as a preference key and as the fragment tag of
         * the PIN dialogs.
         */
        const val PREF_PIN = "pin"
        private const val PREF_PIN_SETTINGS = "pin_settings"
        private const val PREF_SCREEN = "preference_screen"

        @JvmStatic
        fun newInstance(): GeneralPreferenceFragment = GeneralPreferenceFragment()
    }
}
