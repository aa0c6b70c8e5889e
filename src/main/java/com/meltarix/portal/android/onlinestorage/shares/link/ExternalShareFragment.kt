/*
 * Shows the contents of an external share, opened from a share URI, as a switchable list or grid
 * with selection, upload, folder creation, rename, trash and download. The fragment only renders:
 * ExternalShareViewModel owns the share state, navigation, sort order, view mode and scroll
 * position, and the fragment reacts to its LiveData streams and forwards user actions back to it.
 * A share state drives the PIN dialog, progress dialog, empty screens, refresh spinner and options
 * menu together in handleShareContentState. Setup is split so that onCreate builds the view model
 * and adapter, and onViewCreated wires views in a fixed dependency order. Download completion
 * arrives through EventBus while the fragment is started.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.adapter.ResourceGridViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerItemKeyProvider
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionSwipeRefreshCoordinator
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.DelayedProgressDialogStarter
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FilesActionMode
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.sortorder.SortItemModel
import com.meltarix.portal.android.onlinestorage.fragment.sortorder.SortOrderDialog
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.MimeUtils
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import com.meltarix.portal.android.onlinestorage.utils.IntentResolver
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission
import javax.inject.Inject
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Implements the callbacks of the PIN dialog, sort dialog, FAB bottom sheet and delete
 * confirmation dialog, so those child dialogs report back here through the fragment itself.
 */
class ExternalShareFragment : Fragment(),
    SharePinDialogFragment.Callback,
    SortOrderDialog.SortOrderChangedListener,
    ActionBottomSheetDialogFragment.OnEntryClickListener,
    ExternalShareResourceDeleteConfirmationDialog.ClickListener {

    @Inject
    internal lateinit var shareLabelsProvider: ShareLabelsProvider

    @Inject
    internal lateinit var exceptionHelper: ExceptionHelper

    @Inject
    internal lateinit var snackbarHelper: SnackbarHelper

    @Inject
    internal lateinit var transferHelper: TransferHelper

    @Inject
    internal lateinit var systemPermission: SystemPermission

    @Inject
    internal lateinit var fileHandler: FileHandler

    @Inject
    internal lateinit var uiManager: UiManager

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var accountManager: OnlineStorageAccountManager

    @Inject
    internal lateinit var devicePerformanceIndicator: DevicePerformanceIndicator

    @Inject
    internal lateinit var viewModelFactory: ExternalShareViewModelFactory

    /**
     * Created in onCreate with the child fragment manager; a progress dialog is scheduled while
     * the share state is LOADING and cancelled on any other state or on an error.
     */
    private lateinit var delayedProgressDialogStarter: DelayedProgressDialogStarter

    private lateinit var adapter: ResourceAdapter
    private lateinit var swipeRefreshView: SwipeRefreshLayout
    /**
     * Built in setupSelectionSwipeRefreshCoordinator and also handed to
     * ExternalShareHeaderCoordinator, so it must exist before setupPullDownInfo runs.
     */
    private lateinit var selectionSwipeRefreshCoordinator: SelectionSwipeRefreshCoordinator<Resource>
    /**
     * Two thumbnail providers and two preloaders exist side by side, one per view mode;
     * setupRecyclerView picks the pair that matches the current mode each time it runs.
     */
    private lateinit var gridThumbRequestBuilderProvider: ListGlideRequestBuilderProvider
    private lateinit var listThumbRequestBuilderProvider: ListGlideRequestBuilderProvider
    private lateinit var recyclerView: RecyclerView
    private lateinit var listRecyclerViewPreloader: RecyclerViewPreloader<Resource>
    private lateinit var gridRecyclerViewPreloader: RecyclerViewPreloader<Resource>
    /**
     * Both layout managers are recreated on every buildLayoutManager call; toggleFileViewMode
     * reads the old instance before that happens.
     */
    private lateinit var listLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var fab: FloatingActionButton
    private lateinit var containerBottomSheet: View
    private lateinit var containerShareDetails: View
    private lateinit var textViewShareInfo: TextView
    private lateinit var externalShareHeaderCoordinator: ExternalShareHeaderCoordinator
    private lateinit var filesActionMode: FilesActionMode
    private lateinit var emptyStateViewManager: EmptyStateViewManager
    private lateinit var accountId: AccountId

    /**
     * Initialised only in onViewCreated, but the adapter's SelectionChecker built in onCreate
     * reads it, so isSelected must not run before the view is created.
     */
    private lateinit var selectionTracker: ExplorerSelectionTracker

    private lateinit var fragmentRoot: View
    private lateinit var viewModel: ExternalShareViewModel
    /**
     * The bottom sheet behavior of the list container is cast to LockableBottomSheetBehavior, so
     * the layout has to declare that behavior type for the cast to succeed.
     */
    private lateinit var listContainerBehavior: LockableBottomSheetBehavior<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first, because viewModelFactory, devicePerformanceIndicator and
        // the other injected fields are read later in this method.
        ComponentProvider.getApplicationComponent().inject(this)
        setHasOptionsMenu(true)
        // Clears the activity title until titleLiveData delivers the current resource name.
        activity!!.title = ""

        // Both the account id and the share URI are required arguments set by newInstance; a
        // missing one fails here with a null assertion.
        accountId = arguments?.getParcelable(KEY_ACCOUNT_ID)!!
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ExternalShareViewModel::class.java)
        // The view model has to exist before this call because the restored view mode is written
        // into it.
        setFileViewModeListFromState(savedInstanceState)
        delayedProgressDialogStarter = DelayedProgressDialogStarter(childFragmentManager)
        val shareData = arguments?.getParcelable<Uri>(KEY_SHARE_DATA)!!
        // Passes the first two path segments of the share URI; for a URI path such as /a/b the
        // view model receives "a" and "b". A URI with fewer than two segments throws here.
        viewModel.initialize(
            savedInstanceState,
            shareData.pathSegments[0],
            shareData.pathSegments[1],
            accountId
        )
        initThumbnailRequestBuilders()
        // The adapter is created here, before the view, because initRecyclerViewPreloaders in
        // onViewCreated and the selection key provider both need it.
        adapter =
            ResourceAdapter(
                requireActivity(),
                object : SelectionChecker<Resource>() {
                    override fun isSelected(item: Resource): Boolean {
                        return selectionTracker.isSelected(item)
                    }
                }
            )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cloud_menu_external_share_options, menu)
    }

    override fun onPrepareOptionsMenu(menuToUse: Menu) {
        super.onPrepareOptionsMenu(menuToUse)

        // Expired and not-found shares get an empty menu so sort and view switching are
        // unavailable; NOT_FOUND_CONNECTED still shows the full menu.
        when (viewModel.shareContentStateLiveData.value) {
            is ShareContentState.ERROR.EXPIRED_SHARE, is ShareContentState.ERROR.NOT_FOUND -> {
                menuToUse.clear()
                return
            }
            else -> {
            }
        }

        val switchViewItem = menuToUse.findItem(R.id.menu_switch_view)
        val sortItem = menuToUse.findItem(R.id.menu_sort_order)
        sortItem.setIcon(R.drawable.cloud_ic_sort_actionbar)
        // The sort item title is built from the view model's current sort order, so invalidating
        // the menu after a sort change refreshes this label.
        val sortTitle = SortItemModel.fromSortOrder(viewModel.currentSortOrder).title
        val sortTitleLabel = resources.getString(R.string.cloud_sorted_by, getString(sortTitle))
        sortItem.title = sortTitleLabel
        updateOptionsMenuFileViewMode(switchViewItem)
    }

    private fun getActionBar(): ActionBar? {
        return (activity as AppCompatActivity?)?.supportActionBar
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cloud_external_share_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order here matters: views are bound first, the selection tracker needs the
        // configured RecyclerView, the action mode and swipe coordinator need the selection
        // tracker, and the header coordinator in setupPullDownInfo needs the swipe coordinator.
        bindView(view)
        // Replaces the injected UiManager with one bound to this fragment's root view and child
        // fragment manager.
        uiManager = UiManager(requireActivity(), fragmentRoot, childFragmentManager)
        initRecyclerViewPreloaders()
        setupRecyclerView()
        setupSelectionTracker(savedInstanceState)
        observeViewModelState()
        setupOnBackPressedListener()
        setupActionMode()
        setupFabClickListener()
        setupSwipeToRefresh()
        setupSelectionSwipeRefreshCoordinator()
        setupPullDownInfo()
    }

    private fun setupPullDownInfo() {
        listContainerBehavior =
            BottomSheetBehavior.from(containerBottomSheet) as LockableBottomSheetBehavior<View>
        externalShareHeaderCoordinator =
            ExternalShareHeaderCoordinator(
                swipeRefreshView,
                listContainerBehavior,
                selectionSwipeRefreshCoordinator,
                containerShareDetails
            )
        // The header starts disabled and collapsed; showShareInfo enables it once share info
        // arrives with the share enabled.
        externalShareHeaderCoordinator.setHeaderEnabled(false, false)
        externalShareHeaderCoordinator.initPeekHeight(fragmentRoot)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; only an OK result from the file picker starts
        // an upload of all picked URIs.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_FILE_REQUEST_CODE ->
                    viewModel.uploadResources(IntentResolver.getUris(data))
                else -> {
                    Timber.e("Incoming startActivity for Result, WHY? RequestCode:$requestCode")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so a DownloadFinishedEvent posted while the
        // fragment is stopped is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        tracker.callTracker(TrackerSection.PI_EXTERNAL_SHARE)
    }

    override fun onPause() {
        super.onPause()
        // Saved on pause so restoreScrollPosition can put the list back to the same item when a
        // loaded list arrives again.
        viewModel.storeCurrentScrollPosition(getScrollPosition())
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // View model state, view mode and selection are written before super so they are part of
        // the same saved bundle that onCreate and setupSelectionTracker read back.
        viewModel.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FILE_VIEW_IS_LIST, isFileViewModeList())
        selectionTracker.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    private fun updateOptionsMenuFileViewMode(switchViewItem: MenuItem) {
        // The menu item offers the opposite mode: in list mode it shows the grid icon and title,
        // in grid mode the list ones.
        if (isFileViewModeList()) {
            switchViewItem.setIcon(R.drawable.cloud_ic_view_module_actionbar)
            switchViewItem.setTitle(R.string.cloud_menu_grid_view)
        } else {
            switchViewItem.setIcon(R.drawable.cloud_ic_view_list_actionbar)
            switchViewItem.setTitle(R.string.cloud_menu_list_view)
        }
    }

    private fun setFileViewModeListFromState(savedInstanceState: Bundle?) {
        // Only overrides the view model's mode when the bundle actually holds the key; otherwise
        // the view model keeps whatever mode it already has.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_FILE_VIEW_IS_LIST)) {
            viewModel.isFileViewModeList =
                savedInstanceState.getBoolean(
                    KEY_FILE_VIEW_IS_LIST,
                    viewModel.isFileViewModeList
                )
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = buildLayoutManager()
        adapter.thumbnailRequestBuilderProvider = getThumbnailRequestBuilderProvider()
        adapter.viewHolderCreator = getViewHolderCreator()
        recyclerView.adapter = adapter
        // Allows up to 100 recycled holders for view type 0, so large scrolls reuse holders
        // instead of inflating new rows.
        recyclerView.recycledViewPool.setMaxRecycledViews(
            0,
            100
        )
        // Removes the scroll listeners attached by an earlier call, so after a mode switch only
        // the preloader of the current mode keeps requesting thumbnails.
        recyclerView.clearOnScrollListeners()
        val preloader =
            if (isFileViewModeList()) listRecyclerViewPreloader else gridRecyclerViewPreloader
        recyclerView.addOnScrollListener(preloader)
    }

    private fun toggleFileViewMode() {
        // The flag is flipped first, so the branch below reads the manager of the previous mode:
        // switching from list at item 12 to grid reads listLayoutManager, gets 12, and the new
        // grid is scrolled to 12.
        viewModel.isFileViewModeList = !viewModel.isFileViewModeList
        val firstVisibleOldLayoutManagerPosition =
            if (isFileViewModeList()) {
                gridLayoutManager.findFirstVisibleItemPosition()
            } else {
                listLayoutManager.findFirstVisibleItemPosition()
            }
        // Rebuilds layout manager, thumbnail provider, holder creator and preloader for the new
        // mode before scrolling.
        setupRecyclerView()
        recyclerView.layoutManager!!.scrollToPosition(firstVisibleOldLayoutManagerPosition)
        // Invalidating the menu makes onPrepareOptionsMenu swap the switch-view icon and title.
        activity!!.invalidateOptionsMenu()
    }

    private fun isFileViewModeList(): Boolean {
        return viewModel.isFileViewModeList
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button is consumed here without further action.
            android.R.id.home -> {
                return true
            }
            R.id.menu_switch_view -> {
                toggleFileViewMode()
                return true
            }
            R.id.menu_sort_order -> {
                // After showing the dialog this branch falls through to the superclass result
                // instead of returning true.
                showSortOrderDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun bindView(view: View) {
        recyclerView = view.findViewById(android.R.id.list)
        fragmentRoot = view.findViewById(R.id.container_layout)
        containerShareDetails = view.findViewById(R.id.container_share_details)
        containerBottomSheet = view.findViewById(R.id.container_bottomsheet)
        textViewShareInfo = view.findViewById(R.id.textview_share_info)
        fab = view.findViewById(R.id.fab)
        swipeRefreshView = view.findViewById(R.id.pull_refresh_list)
        // The empty-state views live inside the same inflated layout, so this manager is built
        // from the fragment's root view.
        emptyStateViewManager = EmptyStateViewManager(view)
    }

    private fun initThumbnailRequestBuilders() {
        // Placeholders are enabled only on devices the indicator reports as high performing.
        val usePlaceHolder = devicePerformanceIndicator.isHighPerformingDevice
        // Grid and list thumbnails differ in background drawable and size dimension but share the
        // same corner radius dimension.
        gridThumbRequestBuilderProvider =
            ListGlideRequestBuilderProvider(
                this,
                R.drawable.cloud_shape_list_gray_background,
                R.dimen.cloud_file_grid_thumb_size,
                R.dimen.cloud_listitem_grid_radius,
                usePlaceHolder
            )
        listThumbRequestBuilderProvider =
            ListGlideRequestBuilderProvider(
                this,
                R.drawable.cloud_shape_timeline_gray_background,
                R.dimen.cloud_file_thumb_size,
                R.dimen.cloud_listitem_grid_radius,
                usePlaceHolder
            )
    }

    private fun initRecyclerViewPreloaders() {
        // Preload depth depends on the device: a high-end device preloads 40 list or 20 grid
        // thumbnails ahead, a low-end device 10 or 6.
        val maxNumberOfPreloadPhotos = if (devicePerformanceIndicator.isHighPerformingDevice)
            LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
        else
            LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        val maxNumberOfPreloadPhotosGrid = if (devicePerformanceIndicator.isHighPerformingDevice)
            GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
        else
            GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        // The thumbnail dimensions are rounded to whole pixels so preloaded images match the size
        // the holders request and Glide can reuse them.
        val listThumbSize = resources.getDimension(R.dimen.cloud_file_thumb_size)
            .roundToInt()
        val gridThumbSize = resources.getDimension(R.dimen.cloud_file_grid_thumb_size)
            .roundToInt()

        val listSizeProvider = FixedPreloadSizeProvider<Resource>(listThumbSize, listThumbSize)
        val gridSizeProvider = FixedPreloadSizeProvider<Resource>(gridThumbSize, gridThumbSize)
        listRecyclerViewPreloader =
            RecyclerViewPreloader(
                Glide.with(this),
                adapter,
                listSizeProvider,
                maxNumberOfPreloadPhotos
            )
        gridRecyclerViewPreloader =
            RecyclerViewPreloader(
                Glide.with(this),
                adapter,
                gridSizeProvider,
                maxNumberOfPreloadPhotosGrid
            )
    }

    private fun buildLayoutManager(): LinearLayoutManager {
        listLayoutManager = LinearLayoutManager(activity)
        gridLayoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.cloud_grid_span))

        // GridLayoutManager extends LinearLayoutManager, so either manager fits the declared
        // return type.
        return if (isFileViewModeList()) listLayoutManager else gridLayoutManager
    }

    private fun getThumbnailRequestBuilderProvider(): ListGlideRequestBuilderProvider {
        return if (isFileViewModeList()) listThumbRequestBuilderProvider else gridThumbRequestBuilderProvider
    }

    private fun getViewHolderCreator(): ViewHolderCreator<AbstractResourceViewHolder> {
        return if (isFileViewModeList()) listHolderCreator else gridHolderCreator
    }

    private fun observeViewModelState() {
        // All observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // re-added on the next onViewCreated.
        viewModel.shareContentStateLiveData.observe(viewLifecycleOwner, Observer {
            handleShareContentState(it)
        })

        viewModel.titleLiveData.observe(viewLifecycleOwner, Observer {
            updateTitle(it)
        })

        // An error ends any refresh spinner and cancels a pending progress dialog, because no
        // LOADING-ending state may follow it.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            swipeRefreshView.isRefreshing = false
            exceptionHelper.handleException(view!!, it)
            delayedProgressDialogStarter.cancel()
        })

        // Writable actions control the FAB and, through menu invalidation, the options menu; the
        // same value is read by the selection predicate and the rename/delete check.
        viewModel.writableActionsVisibilityLiveData.observe(viewLifecycleOwner, Observer {
            updateFabVisibility(it)
            activity!!.invalidateOptionsMenu()
        })
        viewModel.connectShareErrorLiveData
            .observe(
                viewLifecycleOwner,
                Observer {
                    // Only LIMIT_REACHED has its own message; every other connect error shows the
                    // generic failed-to-connect snackbar.
                    if (it === ConnectingShareErrorType.LIMIT_REACHED) {
                        snackbarHelper.displaySnackbar(
                            view!!,
                            R.string.cloud_external_share_limit_reached
                        )
                    } else {
                        snackbarHelper.displaySnackbar(
                            view!!,
                            R.string.cloud_external_share_failed_to_connect
                        )
                    }
                }
            )

        viewModel.resourceNameErrorLiveData.observe(viewLifecycleOwner, Observer {
            showRenameError(it)
        })

        viewModel.shareInfoLiveData.observe(viewLifecycleOwner, Observer {
            showShareInfo(it)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showShareInfo(shareInfo: ShareInfo) {
        // For an enabled share the header shows expiration and permission text and reacts to the
        // bottom sheet; otherwise the header is disabled and only the corner colouring follows the
        // sheet.
        if (shareInfo.isEnabled) {
            val expirationText =
                shareLabelsProvider.getExternalShareExpirationDateText(shareInfo.expirationMillis)
            val permissionText =
                shareLabelsProvider.getExternalSharePermissionText(shareInfo.writeable)
            textViewShareInfo.text = "$expirationText $permissionText"
            // The peek height depends on the measured height of the new text, so it is recomputed
            // after the next layout pass; the listener removes itself so it runs once per share
            // info update.
            textViewShareInfo.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        externalShareHeaderCoordinator.setCorrectPeekHeight()
                    }
                }
            )

            listContainerBehavior.setBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Collapsed reports true and expanded reports false to the view model;
                        // intermediate states such as dragging are not reported.
                        when (newState) {
                            BottomSheetBehavior.STATE_COLLAPSED -> viewModel.onShareHeaderStateChanged(
                                true
                            )
                            BottomSheetBehavior.STATE_EXPANDED -> viewModel.onShareHeaderStateChanged(
                                false
                            )
                            else -> {
                            }
                        }

                        // Pull-to-refresh is enabled only while the sheet rests collapsed, so a
                        // pull-down gesture on the expanded sheet moves the sheet instead of
                        // refreshing.
                        externalShareHeaderCoordinator.enablePullToRefresh(
                            newState == BottomSheetBehavior.STATE_COLLAPSED
                        )

                        fakeFilledCorners(newState)
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // While sliding, refresh stays enabled only at offset exactly 0, the
                        // collapsed position.
                        externalShareHeaderCoordinator.enablePullToRefresh(slideOffset == 0f)
                    }
                }
            )

            // The sheet starts expanded or collapsed as the share info says, so the previous
            // header state is restored.
            externalShareHeaderCoordinator.setHeaderEnabled(true, shareInfo.isExpanded)
        } else {
            listContainerBehavior.setBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        fakeFilledCorners(newState)
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                }
            )
            externalShareHeaderCoordinator.setHeaderEnabled(false, false)
        }
    }

    private fun fakeFilledCorners(newState: Int) {
        // The details container is white only when the sheet is fully expanded; every other state
        // gets a fixed grey color from the hex string.
        containerShareDetails.setBackgroundColor(
            if (newState == BottomSheetBehavior.STATE_EXPANDED) Color.WHITE else Color.parseColor(
                "#DDDDDD"
            )
        )
    }

    private fun showRenameError(resourceNameError: ResourceNameError?) {
        SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
        // The keyboard is hidden before the message is shown; null or any unlisted error type is
        // only logged.
        when (resourceNameError) {
            ResourceNameError.NAME_IS_EMPTY ->
                snackbarHelper.displaySnackbar(
                    view!!,
                    R.string.cloud_error_empty_name_not_allowed
                )
            ResourceNameError.NAME_NOT_VALID ->
                snackbarHelper.displaySnackbar(
                    view!!,
                    R.string.cloud_name_not_valid
                )
            ResourceNameError.NAME_TOO_LONG ->
                snackbarHelper.displaySnackbar(
                    view!!,
                    R.string.cloud_name_too_long
                )
            else -> {
                Timber.e("Unknown error type: $resourceNameError")
            }
        }
    }

    private fun updateFabVisibility(showFab: Boolean) {
        if (showFab) {
            fab.show()
        } else {
            fab.hide()
        }
    }

    private fun updateTitle(resourceName: String) {
        // The title update also refreshes the navigation icon, because a new title means the view
        // model has moved to another folder.
        getActionBar()?.setTitle(resourceName)
        updateNavigationBackButton()
    }

    private fun handleShareContentState(shareContentState: ShareContentState?) {
        Timber.d("Received new state: $shareContentState")
        // LOADED fills or empties the list and the three error states each get their own empty
        // screen; other states only affect the spinner, PIN dialog and progress dialog handled
        // below.
        when (shareContentState) {
            is ShareContentState.LOADED -> {
                onShareLoaded(shareContentState)
            }
            is ShareContentState.ERROR.EXPIRED_SHARE -> {
                // Invalidating the menu lets onPrepareOptionsMenu clear the menu for expired and
                // not-found shares.
                activity!!.invalidateOptionsMenu()
                showEmptyScreen(
                    R.string.cloud_empty_state_share_expired_title,
                    R.string.cloud_empty_state_share_expired_subtitle,
                    R.drawable.cloud_avd_empty_shares_expired
                )
            }
            is ShareContentState.ERROR.NOT_FOUND -> {
                activity!!.invalidateOptionsMenu()
                showEmptyScreen(
                    R.string.cloud_empty_state_share_not_found_title,
                    R.string.cloud_empty_state_share_not_found_subtitle,
                    R.drawable.cloud_avd_attention
                )
            }
            is ShareContentState.ERROR.NOT_FOUND_CONNECTED -> {
                activity!!.invalidateOptionsMenu()
                showEmptyScreen(
                    R.string.cloud_empty_state_share_not_found_title,
                    R.string.cloud_empty_state_share_not_found_and_will_be_removed_subtitle,
                    R.drawable.cloud_avd_empty_search
                )
            }
            else -> {
            }
        }

        // The spinner stays on only for LOADING, so any other state, including a PIN request,
        // stops it.
        swipeRefreshView.isRefreshing = shareContentState == ShareContentState.LOADING
        handlePin(shareContentState)
        handleProgressDialog(shareContentState)
    }

    private fun getPinDialogFragment(): SharePinDialogFragment? {
        // The dialog is looked up by the same tag showPinDialog uses, so at most one PIN dialog is
        // shown at a time.
        return childFragmentManager.findFragmentByTag("SharePinDialogFragment") as SharePinDialogFragment?
    }

    private fun handlePin(shareContentState: ShareContentState?) {
        val pinFragment = getPinDialogFragment()
        // REQUIRE_PIN opens the dialog only when none is showing; WRONG_PIN reuses an open dialog
        // to show the error or opens a new one in WRONG_PIN mode; LOADING keeps the dialog open
        // while a PIN is checked; any other state closes it.
        when (shareContentState) {
            is ShareContentState.REQUIRE_PIN -> {
                if (pinFragment == null) {
                    showPinDialog(SharePinDialogFragment.Mode.PIN.value)
                }
            }
            is ShareContentState.WRONG_PIN -> {
                pinFragment?.apply {
                    setWrongPinUI()
                } ?: showPinDialog(SharePinDialogFragment.Mode.WRONG_PIN.value)
            }
            ShareContentState.LOADING -> {
            } // ignore
            else -> {
                // State loss is allowed because this can run after the fragment's state was saved,
                // when a normal dismiss would throw.
                pinFragment?.apply { dismissAllowingStateLoss() }
            }
        }
    }

    private fun handleProgressDialog(shareContentState: ShareContentState?) {
        if (shareContentState is ShareContentState.LOADING) {
            delayedProgressDialogStarter.showDelayed(resources)
        } else {
            delayedProgressDialogStarter.cancel()
        }
    }

    private fun showPinDialog(pinDialogMode: Int) {
        SharePinDialogFragment.newInstance(pinDialogMode)
            .show(childFragmentManager, "SharePinDialogFragment")
    }

    private fun onShareLoaded(shareContentState: ShareContentState.LOADED) {
        Timber.d("Received new list: ${shareContentState.resources.size}")
        // An empty share shows the empty-folder screen without a subtitle; the adapter keeps its
        // previous items in that case.
        if (shareContentState.resources.isEmpty()) {
            showEmptyScreen(
                R.string.cloud_empty_state_share_empty_title,
                avd = R.drawable.cloud_avd_empty_folder
            )
        } else {
            adapter.setList(shareContentState.resources)
            showContentScreen()
            // Scrolling is restored after the list is set, so the saved position refers to the new
            // items.
            restoreScrollPosition()
        }
    }

    private fun showEmptyScreen(
        @StringRes text: Int,
        @StringRes subtitle: Int = -1,
        @DrawableRes avd: Int
    ) {
        emptyStateViewManager.showState(text, subtitle, avd)
        // The list is made invisible rather than gone, so it keeps its size while the empty state
        // is shown.
        recyclerView.visibility = View.INVISIBLE
    }

    private fun showContentScreen() {
        emptyStateViewManager.isVisible = false
        recyclerView.visibility = View.VISIBLE
    }

    private fun getScrollPosition(): ScrollPosition? {
        val layoutManager = recyclerView.layoutManager
        // Both view modes pass this check because GridLayoutManager is a LinearLayoutManager; null
        // comes back only when no layout manager is set or it is another type.
        return if (layoutManager is LinearLayoutManager) {
            val firstVisibleView = recyclerView.getChildAt(0)
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            // The offset is the first child's top minus the top padding: a child at top 12 with
            // padding 8 gives offset 4; with no children the offset is 0.
            val offset = if (firstVisibleView == null) 0 else firstVisibleView.top - recyclerView.paddingTop
            ScrollPosition(firstVisiblePosition, offset)
        } else {
            null
        }
    }

    private fun restoreScrollPosition() {
        // Nothing happens when the view model has no stored position; the cast holds for both view
        // modes.
        viewModel.currentScrollPosition?.also {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                it.position,
                it.offset
            )
        }
    }

    private fun setupOnBackPressedListener() {
        requireActivity()
            .onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // The view model first tries to handle back, for example by leaving a
                        // sub-folder; when it does not, the hosting activity is finished.
                        val handled = viewModel.backPressed()
                        if (!handled) {
                            requireActivity().finish()
                        }
                    }
                }
            )
    }

    private fun updateNavigationBackButton() {
        if (viewModel.isRoot()) {
            // At the root the up button shows a close icon; inside a folder null restores the
            // theme's default up arrow.
            getActionBar()?.setHomeAsUpIndicator(R.drawable.cloud_ic_action_close_branded)
        } else {
            getActionBar()?.setHomeAsUpIndicator(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadProgressDialogFragment.DownloadFinishedEvent) {
        // The downloaded resource is opened together with the whole adapter list and the thumbnail
        // size in pixels, using the account selected in the account manager.
        fileHandler.viewFile(
            requireActivity(),
            event.resource,
            adapter.items,
            resources.getDimensionPixelSize(R.dimen.cloud_file_thumb_size),
            accountManager.selectedAccount!!.accountId,
            true
        )
    }

    private fun openFile(item: Resource) {
        // The stored MIME type is checked against the name so the system-supported type decides
        // how the file is opened.
        val mimeType = FileUtils.tryGettingSystemSupportedMimeType(
            context!!,
            item.mimeType,
            item.name
        )
        val isImageOrVideo = MimeUtils.isImage(mimeType) || MimeUtils.isVideo(mimeType)
        val selectedAccount = accountManager.selectedAccount!!

        // A file already present locally, or any image or video, is handed straight to the file
        // viewer; only other files need a download first.
        if (FileUtils.getFileForUri(
                selectedAccount.accountId,
                item
            ) != null || isImageOrVideo
        ) {
            fileHandler.viewFile(
                requireActivity(),
                item,
                adapter.items,
                resources.getDimensionPixelSize(R.dimen.cloud_file_thumb_size),
                selectedAccount.accountId,
                true
            )
        } else {
            // Without a connection nothing more is done here; the connection check itself handles
            // that case.
            if (uiManager.checkConnectionState()) {
                if (!FileUtils.canHandleMimeType(
                        context!!,
                        mimeType
                    ) ||
                    MIME_TYPE_GENERIC.equals(
                        mimeType,
                        ignoreCase = true
                    )
                ) {
                    // A temporary container gets the folder-specific message; everything else gets
                    // the unsupported-file message.
                    if (ResourceHelper.isTempResource(item.resourceId) && item.isContainer) {
                        snackbarHelper.displaySnackbar(view!!, R.string.cloud_error_open_folder)
                    } else {
                        snackbarHelper.displaySnackbar(
                            view!!,
                            R.string.cloud_error_open_file_unsupported_by_system
                        )
                    }
                } else {
                    fileHandler.downloadExternalResourceWithFragment(
                        activity!!,
                        item,
                        FileMode.MODE_VIEW
                    )
                }
            }
        }
    }

    override fun onPinEntered(pin: String) {
        // A submitted PIN triggers a new detail request; the resulting state then updates or
        // closes the PIN dialog through handlePin.
        viewModel.getShareDetails(pin = pin)
    }

    override fun onCanceled() {
        // Cancelling the PIN dialog leaves the share entirely by finishing the activity.
        requireActivity().finish()
    }

    private fun setupSelectionTracker(savedInstanceState: Bundle?) {
        // The class name serves as the selection id and keys the saved selection in the instance
        // state bundle.
        val key = ExternalShareFragment::class.simpleName!!
        val keyProvider = ExplorerItemKeyProvider(adapter)
        val detailsLookup = SelectionItemDetailsLookup(recyclerView)
        val recyclerSelectionTracker =
            SelectionTracker.Builder(
                key,
                recyclerView,
                keyProvider,
                detailsLookup,
                StorageStrategy.createStringStorage()
            )
                .withSelectionPredicate(
                    object : SelectionTracker.SelectionPredicate<String>() {
                        override fun canSelectMultiple(): Boolean {
                            return true
                        }

                        override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                            // RecyclerView reports no position as -1, so negative positions are
                            // rejected before the adapter is queried.
                            return position >= 0 && isResourceSelectable(adapter.getItem(position))
                        }

                        private fun isResourceSelectable(resource: Resource?): Boolean {
                            if (resource == null) {
                                return false
                            }
                            // Files are always selectable; folders only when writable actions are
                            // visible, which requires the live value to be set.
                            val canWrite = viewModel.writableActionsVisibilityLiveData.value!!
                            return canWrite || !resource.isContainer
                        }

                        override fun canSetStateForKey(key: String, nextState: Boolean): Boolean {
                            // When the state is not LOADED or no resource has the key, null
                            // reaches isResourceSelectable, which returns false, so stale keys
                            // cannot be selected.
                            return (viewModel.shareContentStateLiveData.value as? ShareContentState.LOADED)
                                ?.resources
                                ?.find { it.resourceId == key }
                                .let { isResourceSelectable(it) }
                        }
                    }
                )
                .build()
        selectionTracker = ExplorerSelectionTracker(recyclerSelectionTracker, adapter, recyclerView)

        // The saved selection is restored only after the tracker is built, and only when a bundle
        // exists.
        savedInstanceState?.also { selectionTracker.onRestoreInstanceState(it) }
    }

    private fun downloadSelectedFiles() {
        // Downloading needs write permission; without it the request path below is taken, and
        // onRequestPermissionsResult resumes the download once it is granted.
        if (systemPermission.isWritePermissionGranted()) {
            viewModel.downloadResources(selectionTracker.selectedResources)
            filesActionMode.finishActionMode()
        } else {
            requestWritePermission()
        }
    }

    private fun showSortOrderDialog() {
        val sortOrderDialog =
            SortOrderDialog.valueBackedSortOrderDialog(
                viewModel.currentSortOrder,
                this
            )
        sortOrderDialog.show(
            childFragmentManager,
            SortOrderDialog::class.java.name
        )
    }

    private fun requestWritePermission() {
        // When the system wants a rationale, a snackbar with a retry action is shown instead of
        // asking directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showWritePermissionRequestSnackbar(REQUEST_EXTERNAL_STORAGE_WRITE_PERMISSON)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_EXTERNAL_STORAGE_WRITE_PERMISSON
            )
        }
    }

    private fun requestReadPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showReadPermissionRequestSnackbar(REQUEST_EXTERNAL_STORAGE_READ_PERMISSION)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_EXTERNAL_STORAGE_READ_PERMISSION
            )
        }
    }

    /**
     * Empty results do nothing; a denial shows the rationale snackbar again or a plain message
     * when no rationale is offered; a grant resumes the pending download or file pick.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_EXTERNAL_STORAGE_WRITE_PERMISSON ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    view?.also {
                        if (shouldShowRequestPermissionRationale(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                            showWritePermissionRequestSnackbar(requestCode)
                        } else {
                            snackbarHelper.displaySnackbar(
                                fragmentRoot,
                                R.string.cloud_download_manager_write_permission
                            )
                        }
                    }
                } else if (grantResults.isNotEmpty()) {
                    viewModel.downloadResources(selectionTracker.selectedResources)
                    filesActionMode.finishActionMode()
                }
            REQUEST_EXTERNAL_STORAGE_READ_PERMISSION ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    view?.also {
                        if (shouldShowRequestPermissionRationale(
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            showReadPermissionRequestSnackbar(requestCode)
                        } else {
                            snackbarHelper.displaySnackbar(
                                fragmentRoot,
                                R.string.cloud_upload_other_file_permission_snackbar_goto_settings
                            )
                        }
                    }
                } else if (grantResults.isNotEmpty()) {
                    startPickerIntent()
                }
        }
    }

    private fun showWritePermissionRequestSnackbar(requestCode: Int) {
        snackbarHelper.displaySnackbar(
            fragmentRoot,
            R.string.cloud_download_manager_write_permission,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestCode
                    )
                }
            }
        )
    }

    private fun showReadPermissionRequestSnackbar(requestCode: Int) {
        snackbarHelper.displaySnackbar(
            fragmentRoot,
            R.string.cloud_upload_other_file_permission_rational,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        requestCode
                    )
                }
            }
        )
    }

    private fun setupSwipeToRefresh() {
        swipeRefreshView.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    viewModel.refresh()
                }
            }
        )
    }

    private fun setupSelectionSwipeRefreshCoordinator() {
        selectionSwipeRefreshCoordinator =
            SelectionSwipeRefreshCoordinator(selectionTracker, recyclerView, swipeRefreshView)
        // The coordinator links the selection tracker, list and refresh layout so selection and
        // pull-to-refresh can react to each other.
        selectionSwipeRefreshCoordinator.coordinate()
    }

    private fun setupFabClickListener() {
        fab.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The FAB opens the action bottom sheet, whose choices come back through
                    // onClickBottomSheet.
                    val actionBottomSheet = ActionBottomSheetDialogFragment.newInstance()
                    actionBottomSheet.show(
                        childFragmentManager,
                        ActionBottomSheetDialogFragment.TAG
                    )
                }
            }
        )
    }

    override fun onClickBottomSheet(viewId: Int) {
        when (viewId) {
            R.id.menu_import_document -> offerFileUpload()
            R.id.menu_new_folder -> offerFolderCreation()
        }
        // After handling the choice the bottom sheet is removed by its tag; it has to be present
        // or the null assertion fails.
        val fragment: Fragment? =
            childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG)
        childFragmentManager.beginTransaction()
            .remove(fragment!!)
            .commit()
    }

    private fun offerFileUpload() {
        tracker.callTracker(TrackerSection.SHARE_UPLOAD_NEW_MANUAL_DOCUMENT)
        // Reading documents for upload needs read permission; otherwise the request flow runs and
        // onRequestPermissionsResult opens the picker after a grant.
        if (systemPermission.isReadPermissionGranted()) {
            startPickerIntent()
        } else {
            requestReadPermission()
        }
    }

    private fun offerFolderCreation() {
        val resourceNameDialogFragment =
            ResourceNameDialogFragment.newCreateFolderInstance(context, CREATE_FOLDER_DIALOG_EVENT_BUS_TAG)
        resourceNameDialogFragment.show(childFragmentManager, "ResourceNameDialogFragment")
    }

    private fun startPickerIntent() {
        // Any openable document type may be picked, several at once; the chosen URIs come back in
        // onActivityResult under PICK_FILE_REQUEST_CODE.
        val pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
        pickIntent.type = MIME_TYPE_GENERIC
        pickIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(
            Intent.createChooser(pickIntent, getString(R.string.cloud_get_content_chooser_title)),
            PICK_FILE_REQUEST_CODE
        )
    }

    private fun setupActionMode() {
        filesActionMode =
            FilesActionMode(
                requireActivity(),
                selectionTracker,
                tracker,
                null,
                object : FilesActionMode.Callback {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when (item.itemId) {
                            R.id.action_download -> {
                                downloadSelectedFiles()
                                return true
                            }
                            R.id.action_rename -> {
                                val renameFragmentDialog =
                                    ResourceNameDialogFragment.newRenameInstance(
                                        context, selectionTracker.selectedResource, RENAME_DIALOG_EVENT_BUS_TAG
                                    )
                                renameFragmentDialog.show(
                                    childFragmentManager,
                                    "ResourceNameDialogFragment"
                                )
                                return true
                            }
                            // The trash action only opens a confirmation dialog and returns false;
                            // the actual trashing and closing of the action mode happen in
                            // onExternalShareResourceDeleteClicked.
                            R.id.action_move_to_trash -> {
                                val dialog =
                                    ExternalShareResourceDeleteConfirmationDialog.newInstance(
                                        selectionTracker.selectedResourcesCount
                                    )
                                dialog.show(childFragmentManager)
                                return false
                            }
                            else -> return false
                        }
                    }

                    override fun onStartActionMode() {
                        // nothing to do here
                    }

                    override fun onFinishActionMode(inActionMode: Boolean) {
                        // nothing to do here
                    }

                    override fun onSelectionChanged() {
                        // nothing to do here
                    }
                },
                object : FilesActionMode.Action {
                    override fun isDownloadOptionEnabled() = true

                    override fun isRenameAndDeleteEnabled() =
                        viewModel.writableActionsVisibilityLiveData.value ?: true

                    override fun isAllinOne(): Boolean {
                        val component = ComponentProvider.getApplicationComponent()
                        // The result depends on the host API exposed by the application component.
                        return component.hostApi.isAllInOne()
                    }

                    // Sharing, copy and move, open-in-folder and select-all are always hidden for
                    // external shares; download is always offered.
                    override fun isSharingEnabled() = false

                    override fun isCopyAndMoveEnabled() = false

                    override fun isOpenInFolderOptionEnabled() = false

                    override fun isSelectAllOptionEnabled() = false
                }
            )
        // The listener is set up first so the following update can show or hide the action mode
        // for a restored selection.
        filesActionMode.initializeActionModeListener()
        filesActionMode.updateActionMode()
    }

    private inner class OnItemClickListener : AbstractResourceViewHolder.OnItemClickListener {
        /**
         * A selectable item is toggled; otherwise a folder is opened with the current scroll
         * position so the view model can store it, and a file goes through openFile.
         */
        override fun onItemClicked(position: Int, resource: Resource, isSelectable: Boolean) {
            when {
                isSelectable -> selectionTracker.toggleSelection(resource)
                resource.isContainer -> viewModel.openFolder(resource, getScrollPosition())
                else -> openFile(resource)
            }
        }
    }

    /**
     * These property initialisers run at construction, so both holder creators and the shared
     * click listener exist before onCreate and setupRecyclerView need them.
     */
    private val onItemClickListener = OnItemClickListener()

    private val listHolderCreator = object : ViewHolderCreator<AbstractResourceViewHolder>() {
        override fun getLayoutId(): Int = R.layout.cloud_row_base_file_list

        override fun createHolder(
            view: View,
            glideRequestBuilderProvider: ListGlideRequestBuilderProvider
        ): AbstractResourceViewHolder {
            return ResourceViewHolder(
                view,
                glideRequestBuilderProvider,
                onItemClickListener
            )
        }
    }

    private val gridHolderCreator = object : ViewHolderCreator<AbstractResourceViewHolder>() {
        override fun getLayoutId(): Int = R.layout.cloud_file_grid_item

        override fun createHolder(
            view: View,
            glideRequestBuilderProvider: ListGlideRequestBuilderProvider
        ): AbstractResourceViewHolder {
            return ResourceGridViewHolder(
                view,
                glideRequestBuilderProvider,
                onItemClickListener
            )
        }
    }

    override fun onSortOrderChanged(sortOrder: SortOrder) {
        viewModel.changeSortOrder(sortOrder)
    }

    /**
     * All selected resources are trashed by id in one call, and the action mode is then closed,
     * clearing the selection.
     */
    override fun onExternalShareResourceDeleteClicked() {
        val selectedResources = selectionTracker.selectedResources
        val resourceIds = selectedResources.map { it.resourceId }
        viewModel.moveResourcesToTrash(resourceIds)
        filesActionMode.finishActionMode()
    }

    companion object {
        /**
         * These two tags are public so the create-folder and rename dialogs can be told apart
         * outside this class.
         */
        const val CREATE_FOLDER_DIALOG_EVENT_BUS_TAG = "EXTERNAL_SHARE_CREATE_FOLDER_TAG"
        const val RENAME_DIALOG_EVENT_BUS_TAG = "EXTERNAL_SHARE_RENAME_TAG"

        /**
         * The request codes only have to differ from each other so onRequestPermissionsResult can
         * tell the write and read requests apart.
         */
        private const val REQUEST_EXTERNAL_STORAGE_WRITE_PERMISSON = 3721
        private const val REQUEST_EXTERNAL_STORAGE_READ_PERMISSION = 3722
        private const val KEY_FILE_VIEW_IS_LIST = "FILE_VIEW_IS_LIST"
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 40
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 10
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 20
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 6
        private const val MIME_TYPE_GENERIC = "*/*"
        private const val KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID"
        private const val KEY_SHARE_DATA = "KEY_SHARE_DATA"
        private const val PICK_FILE_REQUEST_CODE = 101

        /**
         * The path is nullable here, but onCreate asserts that it is present, so a null path fails
         * when the fragment is created.
         */
        fun newInstance(path: Uri?, accountId: AccountId): ExternalShareFragment {
            return ExternalShareFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable(KEY_SHARE_DATA, path)
                        putParcelable(KEY_ACCOUNT_ID, accountId)
                    }
            }
        }
    }
}
