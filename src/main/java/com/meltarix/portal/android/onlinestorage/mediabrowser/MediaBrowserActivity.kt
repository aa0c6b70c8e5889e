/*
 * Shows one resource at a time from a list that start hands over through DataHelper;
 * MediaBrowserViewModel owns the list, current page and deletions, and the activity mirrors them
 * in shown and index. The buttons step the index and report the new page, or forward share, delete
 * and detail actions. The detail panel uses a separate MediaDetailViewModel in its own store,
 * rebuilt on each tap of info, and its rename results flow back to the browser view model. Move
 * completion arrives as an EventBus event, so the activity stays registered from onCreate until
 * onDestroy.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bumptech.glide.Glide
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.ExifDataManager
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailViewModel
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.utils.DataHelper
import com.meltarix.portal.android.onlinestorage.utils.ErrorHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The photos and videos of a list, one at a time: previous, next, share, move to the trash; the
 * detail panel renames, moves and describes the shown one.
 */
class MediaBrowserActivity : AppCompatActivity() {

    /**
     * Mirror of the view model's resources, read only to pick the shown item and to bound the next
     * button.
     */
    private var shown: List<Resource> = emptyList()
    /**
     * Position in shown; set both by the view model's page changer and directly by the previous
     * and next buttons.
     */
    private var index = 0
    /**
     * Null until info is first tapped; rename, move and description edits do nothing before then.
     */
    private var detail: MediaDetailViewModel? = null
    /**
     * Separate from the activity's own store, so showDetail can clear it and get a fresh
     * MediaDetailViewModel each time.
     */
    private val detailStore = ViewModelStore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_media_browser)
        val component = ComponentProvider.getApplicationComponent()
        // The factory ignores modelClass and always builds a MediaBrowserViewModel, so it may only
        // be asked for that class.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = MediaBrowserViewModel(
                component.tracker, DownloadUrlRepository(component.onlineStorageAccountManager),
                ResourceRepository(component.onlineStorageAccountManager, component.context, ResourceHelper(component.context)),
                component.timelineAlteredEventBus
            ) as T
        }).get(MediaBrowserViewModel::class.java)

        // Each update re-renders with the current index, which may now lie past the end; show then
        // changes nothing.
        viewModel.resources.observe(this, Observer { shown = it; show() })
        viewModel.viewPagerPageChanger.observe(this, Observer { index = it; show() })
        viewModel.alertMessage.observe(this, Observer { message ->
            // the same channel carries string and plural ids
            val text = if (resources.getResourceTypeName(message) == "plurals") resources.getQuantityString(message, 1, 1) else getString(message)
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        })
        viewModel.exception.observe(this, Observer { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
        // With the last item deleted there is nothing left to show, so the screen closes.
        viewModel.lastItemDeleted.observe(this, Observer { finish() })
        // The index moves and show runs right after onPageSelected, without waiting for the page
        // changer.
        findViewById<View>(R.id.media_previous).setOnClickListener { if (index > 0) viewModel.onPageSelected(index - 1).also { index-- ; show() } }
        // Example: with three items, next acts only from index 0 or 1, so index never passes 2.
        findViewById<View>(R.id.media_next).setOnClickListener { if (index < shown.size - 1) viewModel.onPageSelected(index + 1).also { index++; show() } }
        findViewById<View>(R.id.media_share).setOnClickListener { viewModel.startSharingPickerActivity(this) }
        findViewById<View>(R.id.media_delete).setOnClickListener { viewModel.deleteCurrentItem() }
        findViewById<View>(R.id.media_info).setOnClickListener { showDetail(viewModel) }
        // These three act on the detail view model, so they do nothing until info has built one.
        findViewById<View>(R.id.media_rename).setOnClickListener { detail?.openRenameDialog() }
        findViewById<View>(R.id.media_move).setOnClickListener { detail?.onMoveClicked() }
        findViewById<EditText>(R.id.media_description).doAfterTextChanged { detail?.onEditedDescription(it.toString()) }
        // a move may end while the target folder screen is in front
        EventBus.getDefault().register(this)

        // On recreation the activity's view model is retained, so it is not initialized a second
        // time.
        if (savedInstanceState == null) {
            // A missing list becomes empty, and indexOf gives -1 when the selected resource is not
            // in the list.
            val resources = DataHelper.getResources(DataHelper.DataType.IMAGE_BROWSER) ?: arrayListOf()
            val selected = intent.getParcelableExtra<Resource>(EXTRA_RESOURCE)!!
            viewModel.initialize(resources.indexOf(selected), selected, resources)
        }
    }

    private fun show() {
        shown.getOrNull(index)?.let {
            findViewById<TextView>(R.id.media_name).text = it.name
            // the tapped list's thumbnail, of its size, stands in while the image loads
            val thumbSize = intent.getIntExtra(EXTRA_THUMB_SIZE, 0)
            // A thumbnail request is attached only when a size was passed; 0, the default of
            // start, loads the image alone.
            val request = Glide.with(this).load(it.thumbnailUri)
            (if (thumbSize > 0) request.thumbnail(Glide.with(this).load(it.thumbnailUri).override(thumbSize)) else request)
                .into(findViewById<ImageView>(R.id.media_image))
        }
    }

    // The detail panel of the shown item: a new detail view model each time, since it initializes once
    // and takes every rename the name dialog reports; the previous one is cleared and no longer observed.
    private fun showDetail(browserViewModel: MediaBrowserViewModel) {
        val resource = shown.getOrNull(index) ?: return
        val panel = findViewById<TextView>(R.id.media_detail)
        panel.visibility = View.VISIBLE
        findViewById<View>(R.id.media_detail_edit).visibility = View.VISIBLE
        // The old view model's observers are removed before its store is cleared, so its late
        // updates reach neither this panel nor the browser view model.
        detail?.run {
            listOf(dateLiveDate, fileInfoLiveData, parentInfoLiveData, deviceDetailLiveData, locationDataLiveData, resourceLiveData,
                setResultingResourceLiveData, error, showRenameDialogLiveData, renameErrorLiveData, showMoveDialogLiveData)
        }?.forEach { it.removeObservers(this) }
        // Clearing the store ends the old view model, so the get below builds a new one instead of
        // returning it.
        detailStore.clear()
        detail = null
        // Set while detail is null, so doAfterTextChanged does not report the loaded description
        // as an edit.
        findViewById<EditText>(R.id.media_description).setText(resource.description)
        val component = ComponentProvider.getApplicationComponent()
        val detail = ViewModelProvider(detailStore, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = MediaDetailViewModel(
                component.context, component.resourceNameDialogEventBus,
                ExifDataManager(component.onlineStorageAccountManager, ResourceHelper(component.context)),
                ResourceRepository(component.onlineStorageAccountManager, component.context, ResourceHelper(component.context)),
                component.timelineAlteredEventBus, DESCRIPTION_UPDATE_FREQUENCY_MILLIS, component.hostApi
            ) as T
        }).get(MediaDetailViewModel::class.java)
        // One observer for all detail values: any change rebuilds the whole panel text, skipping
        // values not yet set.
        val render = Observer<Any?> {
            panel.text = listOfNotNull(
                detail.dateLiveDate.value?.let { java.util.Date(it).toString() },
                detail.fileInfoLiveData.value?.let { "${it.fileName}, ${it.fileSize} B, ${it.width ?: "?"} x ${it.height ?: "?"}" },
                detail.parentInfoLiveData.value?.name,
                detail.deviceDetailLiveData.value?.let { "${it.model ?: ""} ${it.exposureTime ?: ""} f${it.fNumber ?: ""} ${it.lensLength ?: ""} ISO ${it.iso ?: ""}" },
                detail.locationDataLiveData.value
            ).joinToString("\n")
        }
        // resourceLiveData is observed only to trigger a re-render; its own value is not shown.
        listOf(detail.dateLiveDate, detail.fileInfoLiveData, detail.parentInfoLiveData, detail.deviceDetailLiveData,
            detail.locationDataLiveData, detail.resourceLiveData).forEach { it.observe(this, render) }
        // the gallery puts a result in place of its shown item, so one that comes after a step to another is left out
        detail.setResultingResourceLiveData.observe(this, Observer {
            if (it.resourceId == shown.getOrNull(index)?.resourceId) browserViewModel.onResourceChanged(it)
        })
        detail.error.observe(this, Observer {
            // A SmartDriveException is shown by its error type's message, any other error by its
            // own message.
            val text = if (it is SmartDriveException) ErrorHelper.getErrorMessage(this, it.type) else it.message
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        })
        detail.showRenameDialogLiveData.observe(this, Observer {
            ResourceNameDialogFragment.newRenameInstance(this, it, MediaDetailViewModel.RENAME_DIALOG_EVENT_BUS_TAG)
                .show(supportFragmentManager, ResourceNameDialogFragment.TAG)
        })
        detail.renameErrorLiveData.observe(this, Observer {
            // The when is exhaustive over the enum, so a new ResourceNameError value must be
            // mapped here; a null error throws.
            val text = when (it!!) {
                ResourceNameError.NAME_IS_EMPTY -> R.string.cloud_error_empty_name_not_allowed
                ResourceNameError.NAME_NOT_VALID -> R.string.cloud_name_not_valid
                ResourceNameError.NAME_TOO_LONG -> R.string.cloud_name_too_long
            }
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        })
        // the target folder screen queues the move; its end comes as an event
        detail.showMoveDialogLiveData.observe(this, Observer {
            startActivityForResult(Intent(this, TargetOperationActivity::class.java)
                .putExtra(TargetOperationActivity.EXTRA_RESOURCE_IDS, arrayOf(it.resourceId))
                .putExtra(TargetOperationActivity.EXTRA_PARENT_IDS, arrayOf(it.parentResourceId)), TargetOperationActivity.REQUEST_CODE)
        })
        // The view model is initialized after every observer is attached and stored in the field
        // last, so the field never holds a half-wired one.
        detail.initialize(resource)
        this.detail = detail
    }

    override fun onDestroy() {
        // Matches the register in onCreate, so EventBus stops calling this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
        detailStore.clear()
        super.onDestroy()
    }

    /**
     * Runs on the main thread; only move operations are passed on, and only while a detail view
     * model exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OperationFinishedEvent) {
        (event.operation as? MoveResourcesOperation)?.let { detail?.onMoveCompleted(it.resourceId) }
    }

    companion object {
        private const val DESCRIPTION_UPDATE_FREQUENCY_MILLIS = 1000L
        private const val EXTRA_RESOURCE = "resource"
        private const val EXTRA_THUMB_SIZE = "thumb_size"

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, resource: Resource, resources: List<Resource>, thumbSizePx: Int = 0) {
            // The list travels through DataHelper as a copy, not in the intent; only the selected
            // resource and thumbnail size are extras.
            DataHelper.putResources(DataHelper.DataType.IMAGE_BROWSER, ArrayList(resources))
            activity.startActivity(Intent(activity, MediaBrowserActivity::class.java).putExtra(EXTRA_RESOURCE, resource)
                .putExtra(EXTRA_THUMB_SIZE, thumbSizePx))
        }
    }
}
