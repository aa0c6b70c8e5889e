/*
 * Opens a resource for the user. A photo or video of the account goes to the media browser
 * together with its sibling list. Any other file, or media from an opened share, is handed to
 * another app once a local copy exists. Without a local copy, a download starts and a progress
 * dialog is shown, and the file is not opened by this call. The file provider authority in the
 * companion object ties the shared content URI to this app's package.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import timber.log.Timber

/**
 * Opens a photo or video of the account in the gallery among its siblings; another file in an
 * app of the device: its downloaded copy at once, otherwise after a download shown in
 * DownloadProgressDialogFragment, whose finish event the screen answers by calling viewFile again.
 */
class FileHandler(private val accountManager: OnlineStorageAccountManager) {

    /**
     * Java callers get overloads without the trailing parameters; a four-argument call uses the
     * selected account and treats the resource as not external.
     */
    @JvmOverloads
    fun viewFile(
        activity: Activity,
        resource: Resource,
        resources: List<Resource>,
        thumbSizePx: Int,
        accountId: AccountId? = accountManager.selectedAccountId,
        isExternal: Boolean = false
    ) {
        // The whole list and the thumbnail size go to the media browser so it can page through the
        // siblings; no account or local file is needed on this path.
        if (resource.isMedia && !isExternal) {
            MediaBrowserActivity.start(activity, resource, resources, thumbSizePx)
            return
        }
        // Without an account, nothing happens and no error is shown.
        val account = accountId ?: return
        val file = FileUtils.getFileForUri(account, resource)
        // A null file means no local copy exists yet. The download below is started with MODE_VIEW
        // instead of opening anything now.
        if (file == null) {
            download(activity, account, resource, FileMode.MODE_VIEW)
            return
        }
        // The authority is the package name plus the suffix, and it must match a FileProvider
        // declared with that authority. For a package "com.example", the authority is
        // "com.example.onlinestorage.files".
        val uri = FileProvider.getUriForFile(activity, activity.packageName + AUTHORITY_SUFFIX, file)
        val mimeType = FileUtils.tryGettingSystemSupportedMimeType(activity, resource.mimeType, resource.name)
        // The read grant lets the receiving app open the content URI; without it, that app could
        // not read the file.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No app views %s (%s of %d in the list)", mimeType, resource.name, resources.size)
            // When no app is registered for the type, the system chooser is shown with the same
            // intent instead.
            activity.startActivity(Intent.createChooser(intent, null))
        }
    }

    /**
     * Downloads a resource of an opened share; the share's context must be known to the download
     * (ExternalShareContextEditor.addExternalResources).
     */
    fun downloadExternalResourceWithFragment(activity: Activity, resource: Resource, fileMode: FileMode) {
        accountManager.selectedAccountId?.let { download(activity, it, resource, fileMode) }
    }

    private fun download(activity: Activity, accountId: AccountId, resource: Resource, fileMode: FileMode) {
        // A null result from startAsyncDownload ends the call without a dialog.
        val file = DownloadService.startAsyncDownload(activity, accountId, resource, resource.parentResourceId) ?: return
        // The activity must be a FragmentActivity, or the cast throws.
        DownloadProgressDialogFragment.newInstance(resource.name, file, resource.resourceId, resource, null, fileMode)
            .show((activity as FragmentActivity).supportFragmentManager, DownloadProgressDialogFragment.TAG)
    }

    companion object {
        const val AUTHORITY_SUFFIX = ".onlinestorage.files"
    }
}
