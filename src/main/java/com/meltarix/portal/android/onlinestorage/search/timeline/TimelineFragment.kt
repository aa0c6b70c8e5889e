/*
 * Shows a photo timeline as a paged grid in which section headers fill a whole row and each
 * resource takes one cell, with multi-selection, an action mode for file operations, a fast
 * scrollbar with a legend overlay, and pull-to-refresh. onCreateView binds the views, wires the
 * list, adapter, selection tracker and scrollbar, then creates the TimelineViewModel and observes
 * its LiveData streams. Those streams drive the loading state, dialogs, activity launches and
 * banner messages. Action mode menu choices pass the current selection back into the view model,
 * and downloads first check the storage write permission. Selection, scroll position, last
 * orientation and monitoring counters survive recreation through the saved state bundle, and the
 * monitoring data is reported in onDestroy.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.meltarix.android.pcl.ui.PCLActionExecutorProvider
import com.meltarix.android.pcl.ui.PCLItemView
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionSwipeRefreshCoordinator
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator
import com.meltarix.portal.android.onlinestorage.fragment.HostTabSelectionListener
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FilesActionMode
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager
import com.meltarix.portal.android.onlinestorage.glide.FastScrollRecyclerViewPreloader
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.glide.OkHttpGlideModule
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadUiState
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoring
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoringRawData
import com.meltarix.portal.android.onlinestorage.pcl.OnlineStoragePclActionExecutor
import com.meltarix.portal.android.onlinestorage.pcl.PclDisplayer
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.timeline.backupdialog.BackupDialog
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePagedAdapter
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineSectionWithStatusViewHolder
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.ViewHolderDrawableLoader
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendOverlayView
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection.TimelineItemKeyProvider
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection.TimelineSelectionTracker
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission
import com.meltarix.portal.android.onlinestorage.widget.SwipeRefreshLayoutFixedEmptyView
import com.meltarix.portal.android.onlinestorage.widget.scrollbar.CustomScrollerViewProvider
import com.meltarix.portal.android.onlinestorage.widget.scrollbar.OnGrabListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import timber.log.Timber

import meltarix.portal.ColoredSnackbar

class TimelineFragment : Fragment(), FilesActionMode.Callback, FilesActionMode.Action,
    HostTabSelectionListener, PCLActionExecutorProvider, Tagable {

    private lateinit var fragmentRoot: CoordinatorLayout
    private lateinit var fabQuickShare: FloatingActionButton
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in setupAdapter. The span size lookup, key provider, preloader and selection tracker
     * all read it, so it must exist before initializeList builds them.
     */
    internal lateinit var adapterTimeline: TimelinePagedAdapter
    private lateinit var scrollbar: FastScroller
    private lateinit var scrollbarLegendOverlay: LegendOverlayView
    private lateinit var swipeRefreshView: SwipeRefreshLayoutFixedEmptyView

    private lateinit var uiManager: UiManager
    private lateinit var emptyStateViewManager: EmptyStateViewManager

    @Inject
    lateinit var autoUploadUiState: AutoUploadUiState

    @Inject
    lateinit var fileHandler: FileHandler

    @Inject
    lateinit var tracker: Tracker

    @Inject
    lateinit var timelineMonitoring: TimelineMonitoring

    /**
     * Monitoring counters, such as how often the fast scroller was used. They are created fresh or
     * restored in onCreate, handed to the Glide request provider, written to the bundle in
     * onSaveInstanceState and reported in onDestroy.
     */
    internal lateinit var timelineMonitoringRawData: TimelineMonitoringRawData

    @Inject
    lateinit var devicePerformanceIndicator: DevicePerformanceIndicator

    @Inject
    lateinit var timelineViewModelFactory: TimelineViewModelFactory

    @Inject
    lateinit var snackbarHelper: SnackbarHelper

    @Inject
    lateinit var systemPermission: SystemPermission

    @Inject
    lateinit var pclDisplayer: PclDisplayer

    @Inject
    lateinit var exceptionHelper: ExceptionHelper

    /**
     * Wraps the library SelectionTracker, which is keyed by String. It is built in
     * setupSelectionTracker once the adapter and RecyclerView exist, and FilesActionMode and
     * restoreView depend on it.
     */
    private lateinit var selectionTracker: CloudSelectionTracker<Resource>
    private lateinit var timelineActionMode: FilesActionMode
    private lateinit var pclItemView: PCLItemView

    /**
     * Each onStart assigns a new subscription and the matching onStop disposes it, so the two
     * calls must stay paired.
     */
    private lateinit var backupStateDisposable: Disposable
    /**
     * Scroll position read back from the saved state. It is held until
     * scrollListToRestoredPosition applies it, then cleared so it is applied only once.
     */
    private var restoredScrollPosition: ScrollPosition? = null

    /**
     * Orientation recorded at the last pause, or restored from the bundle. Comparing it with the
     * current orientation tells whether the fragment came back without a rotation.
     */
    private var lastKnownOrientation: Int = 0

    /**
     * Set in onAttach from the host context. Methods that can run without it check isInitialized
     * before using it.
     */
    private lateinit var hostActivityApi: HostActivityApi

    internal lateinit var timelineViewModel: TimelineViewModel

    @Inject
    lateinit var hostApi: HostApi

    @Inject
    lateinit var onlineStoragePclActionExecutor: OnlineStoragePclActionExecutor

    override fun getPCLActionExecutor(): OnlineStoragePclActionExecutor {
        return onlineStoragePclActionExecutor
    }

    override fun getNavigationTag(): String {
        return TAG
    }

    override fun isAllinOne(): Boolean = hostApi.isAllInOne

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        // A missing bundle or a bundle without the key gives fresh counters. Otherwise the saved
        // parcel is restored, and the non-null assertion relies on the key being present.
        timelineMonitoringRawData = if (savedInstanceState == null || !savedInstanceState.containsKey(TIMELINE_MONITORING_RAW_DATA)) {
            TimelineMonitoringRawData()
        } else {
            savedInstanceState.getParcelable(TIMELINE_MONITORING_RAW_DATA)!!
        }
        // Uses the same fallback as the counters: on first creation the current configuration
        // orientation is taken.
        lastKnownOrientation = when {
            savedInstanceState == null || !savedInstanceState.containsKey(LAST_KNOWN_ORIENTATION) -> resources.configuration.orientation
            else -> savedInstanceState.getInt(LAST_KNOWN_ORIENTATION)
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order below matters. Views must be bound before initializeList uses them.
        // initializeList creates the selection tracker that FilesActionMode and restoreView need.
        // The view model is assigned before observeViewModel reads it.
        setHasOptionsMenu(true)
        val rootView = inflater.inflate(R.layout.cloud_fragment_timeline, container, false)
        uiManager = UiManager(requireActivity(), rootView, childFragmentManager)
        bindView(rootView)
        fabQuickShare.setOnClickListener { quickShare() }

        initializeList()

        emptyStateViewManager = EmptyStateViewManager(rootView)
        timelineActionMode = FilesActionMode(
            activity, selectionTracker,
            tracker, null, this, this
        )
        timelineActionMode.initializeActionModeListener()
        // Restores the selection and the pending scroll position before the view model starts
        // delivering data.
        restoreView(savedInstanceState)

        timelineViewModel =
            ViewModelProviders.of(this, timelineViewModelFactory).get(TimelineViewModel::class.java)
        // Passes true only on first creation, so the view model can tell a fresh start from a
        // recreation with saved state.
        timelineViewModel.initialize(savedInstanceState == null)
        observeViewModel()

        return rootView
    }

    /**
     * Does nothing on first creation. Otherwise it puts the saved selection back into the tracker,
     * keeps any saved scroll position for later, and updates the action mode so it matches the
     * restored selection.
     */
    private fun restoreView(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            selectionTracker.onRestoreInstanceState(savedInstanceState)

            if (savedInstanceState.containsKey(KEY_SCROLL_POSITION)) {
                restoredScrollPosition = savedInstanceState.getParcelable(KEY_SCROLL_POSITION)
            }

            timelineActionMode.updateActionMode()
        }
    }

    /**
     * Every later setup step reads these views, so this must run before initializeList.
     */
    private fun bindView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.recycler_view)
        swipeRefreshView = rootView.findViewById(R.id.pull_refresh_list)
        fragmentRoot = rootView.findViewById(R.id.container_layout)
        scrollbar = rootView.findViewById(R.id.fastscroll)
        fabQuickShare = rootView.findViewById(R.id.fab_quick_share)
        pclItemView = rootView.findViewById(R.id.pcl_item_view)
        scrollbarLegendOverlay = rootView.findViewById(R.id.scrollbar_overlay)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the hosting activity does not implement HostActivityApi.
        hostActivityApi = context as HostActivityApi
    }

    /**
     * Builds the layout manager before the adapter. This works because the span size lookup reads
     * adapterTimeline only at layout time. The RecyclerView needs the adapter, the selection
     * tracker needs both, and the scrollbar needs the layout manager.
     */
    private fun initializeList() {
        setupPullToRefreshView()

        val gridLayoutManager = createGridLayoutManager()
        setupAdapter()
        setupRecyclerView(gridLayoutManager)
        setupSelectionTracker()
        setupScrollbar(gridLayoutManager)

        // Links the selection tracker and the swipe-refresh layout for this RecyclerView.
        val selectionSwipeRefreshCoordinator = SelectionSwipeRefreshCoordinator(
            selectionTracker,
            recyclerView,
            swipeRefreshView
        )
        selectionSwipeRefreshCoordinator.coordinate()

    }

    /**
     * Keys are Strings taken from the adapter through TimelineItemKeyProvider. String storage lets
     * the library write selected keys into the saved state bundle and read them back in
     * restoreView.
     */
    private fun setupSelectionTracker() {
        val itemKeyProvider = TimelineItemKeyProvider(adapterTimeline)
        val selectionItemDetailsLookup = SelectionItemDetailsLookup(recyclerView)
        val storageStrategy = StorageStrategy.createStringStorage()
        val libraryTracker: SelectionTracker<String> =
            SelectionTracker.Builder("TimelineFragment", recyclerView, itemKeyProvider, selectionItemDetailsLookup, storageStrategy)
                .build()
        // The fragment works with this wrapper, which also takes the adapter, rather than with the
        // raw library tracker.
        selectionTracker = TimelineSelectionTracker(libraryTracker, adapterTimeline)
    }

    private fun setupRecyclerView(gridLayoutManager: GridLayoutManager) {
        // Keeps up to 20 off-screen holders cached. A null item animator turns off change
        // animations, so notifyItemChanged simply rebinds the item.
        recyclerView.setItemViewCacheSize(RECYCLER_VIEW_CACHE_SIZE)
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapterTimeline

        // The recyclerViewPreloader getter builds a new preloader each time it is read; it is read
        // only here.
        recyclerView.addOnScrollListener(recyclerViewPreloader)

        // On every scroll, reports the first visible adapter position and the vertical delta to
        // the view model. NO_POSITION is skipped, which happens when no child is laid out.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                    timelineViewModel.onListScrolled(firstVisiblePosition, dy)
                }
            }
        })
    }

    /**
     * Builds the adapter from a Glide request provider (placeholder drawable, thumbnail size,
     * corner radius, device performance flag, monitoring data), a drawable loader, click
     * callbacks, a selection checker and a header cloud listener.
     */
    private fun setupAdapter() {
        val cloudDrawable: Int = R.drawable.cloud_shape_timeline_gray_background
        val thumbSizeResId: Int = R.dimen.cloud_file_grid_thumb_size
        val cornerResId: Int = R.dimen.cloud_timeline_grid_radius
        val highPerformingDevice = devicePerformanceIndicator.isHighPerformingDevice()

        val glideRequestBuilderFactory = ListGlideRequestBuilderProvider(
            this,
            cloudDrawable,
            thumbSizeResId,
            cornerResId,
            highPerformingDevice,
            timelineMonitoringRawData
        )

        val context: Context = requireContext()
        val viewHolderDrawableLoader = ViewHolderDrawableLoader(context)

        val adapterCallback = TimelineAdapterCallback(this)
        // Only resource items can be selected. Section items always report false, so headers never
        // render as selected.
        val selectionChecker = object : SelectionChecker<TimelineItem>() {
            override fun isSelected(item: TimelineItem): Boolean {
                return if (item is TimelineItem.Resource) {
                    selectionTracker.isSelected(item.resource)
                } else {
                    false
                }
            }
        }
        // Tapping the cloud on a section header with status opens BackupDialog as a child
        // fragment, tagged with its class name.
        val cloudClickedListener = object : TimelineSectionWithStatusViewHolder.OnCloudClickedListener {
            override fun onCloudClicked() {
                BackupDialog.newInstance().show(childFragmentManager, BackupDialog::class.java.name)
            }
        }
        adapterTimeline = TimelinePagedAdapter(adapterCallback, viewHolderDrawableLoader, glideRequestBuilderFactory, selectionChecker, cloudClickedListener)
        // Stable ids keep item identity steady across list updates, which the selection library
        // relies on.
        adapterTimeline.setHasStableIds(true)

    }

    /**
     * The span count comes from a resource. With a span count of 4, a Section item returns 4 and
     * fills the row, while each resource returns 1, so four thumbnails sit side by side under each
     * header.
     */
    private fun createGridLayoutManager(): GridLayoutManager {
        val spanCount = resources.getInteger(R.integer.cloud_grid_span_photos)
        val gridLayoutManager = TimelineGridLayoutManager(activity, spanCount)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapterTimeline.getItem(position) is TimelineItem.Section)
                    gridLayoutManager.spanCount
                else
                    1
            }
        }

        val spanSizeLookup = gridLayoutManager.spanSizeLookup
        // Caches computed span indexes so layout does not recount them from position zero each
        // time. This relies on getSpanSize staying the same for a given position.
        spanSizeLookup.isSpanIndexCacheEnabled = true

        gridLayoutManager.isItemPrefetchEnabled = true

        return gridLayoutManager
    }


    /**
     * While the handle is dragged, adapter preloading is paused and the legend overlay fades in.
     * On release, preloading resumes, the overlay fades out and the fast-scroll counter goes up by
     * one, for example from 2 to 3.
     */
    private fun setupScrollbar(layoutManager: LinearLayoutManager) {
        val provider = CustomScrollerViewProvider(object : OnGrabListener {

            override fun onHandleGrabbed() {
                adapterTimeline.setPreloadEnabled(false)
                scrollbarLegendOverlay.animate().alpha(1f)
            }

            override fun onHandleReleased() {
                adapterTimeline.setPreloadEnabled(true)
                scrollbarLegendOverlay.animate().alpha(0f)
                timelineMonitoringRawData.numberTimesFastScrollUsed =
                    timelineMonitoringRawData.numberTimesFastScrollUsed + 1
            }

        })
        scrollbar.setViewProvider(provider)
        scrollbar.setRecyclerView(recyclerView)
        scrollbar.setLinearLayoutManager(layoutManager)
    }

    /**
     * Refresh asks the view model to reload. The lambda reads timelineViewModel only when a
     * refresh fires, after onCreateView has assigned it.
     */
    private fun setupPullToRefreshView() {
        swipeRefreshView.setView(recyclerView)
        swipeRefreshView.setOnRefreshListener { timelineViewModel.reloadPhotoTimeline() }
    }

    /**
     * Preloads 75 photos ahead on a high-performing device and 10 otherwise, loading through Glide
     * bound to this fragment.
     */
    private val recyclerViewPreloader: FastScrollRecyclerViewPreloader<Resource>
        get() {
            val maxPreload = if (devicePerformanceIndicator.isHighPerformingDevice())
                NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
            else
                NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE

            return FastScrollRecyclerViewPreloader(
                Glide.with(this),
                adapterTimeline,
                maxPreload
            )
        }

    /**
     * DONE and DONE_PREVIEW count as content. LOADING counts as content only when the adapter
     * already holds items. For example, LOADING with 3 items keeps the list visible and shows the
     * refresh spinner, while LOADING with 0 items shows the loading empty state instead.
     */
    private fun setListState(currentState: LoadingState) {
        var hasContent = currentState === LoadingState.DONE
                || currentState === LoadingState.DONE_PREVIEW

        if (!hasContent && currentState == LoadingState.LOADING) {
            hasContent = adapterTimeline.itemCount != 0
        }

        // Picks the empty state view: EMPTY gets a title, subtitle and animation, LOADING gets a
        // title and animation with -1 for no subtitle, Error gets a failure text, and any other
        // state gets a generic text.
        if (!hasContent) {
            when (currentState) {
                is LoadingState.EMPTY -> emptyStateViewManager.showState(
                    R.string.cloud_empty_state_timeline_title,
                    R.string.cloud_empty_state_timeline_subtitle,
                    R.drawable.cloud_avd_timeline_empty
                )
                is LoadingState.LOADING -> emptyStateViewManager.showState(
                    R.string.cloud_txt_loading,
                    -1,
                    R.drawable.cloud_avd_timeline_loading
                )
                is LoadingState.Error -> emptyStateViewManager.showState(R.string.cloud_content_load_failure)
                else -> emptyStateViewManager.showState(R.string.cloud_search_empty_string)
            }
        }

        emptyStateViewManager.isVisible = !hasContent
        recyclerView.visibility = if (hasContent) View.VISIBLE else View.GONE
        // The spinner follows LOADING alone, whether or not content is shown.
        swipeRefreshView.isRefreshing = currentState === LoadingState.LOADING
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and is
     * added again each time onCreateView runs.
     */
    private fun observeViewModel() {

        timelineViewModel.loadingState.observe(viewLifecycleOwner, Observer { this.setListState(it) })

        timelineViewModel.error.observe(viewLifecycleOwner, Observer {
            exceptionHelper.handleException(fragmentRoot, it, true)
        })

        // Paged list updates go through a separate observer that holds both the view model and
        // this fragment.
        timelineViewModel.pagedResources.observe(viewLifecycleOwner, TimelineFragmentListObserver(timelineViewModel, this))

        timelineViewModel.renameError.observe(viewLifecycleOwner, Observer { this.showRenameError(it) })

        timelineViewModel.renameDialog.observe(viewLifecycleOwner, Observer {
            // The rename dialog is created from the emitted value under the "timeline" label and
            // shown as a child fragment.
            ResourceNameDialogFragment.newRenameInstance(context, it, "timeline")
                .show(childFragmentManager, "ResourceNameDialogFragment")
        })

        timelineViewModel.copyActivity.observe(viewLifecycleOwner, Observer { TargetOperationActivity.startActivityForCopy(this, it, null) })

        timelineViewModel.moveActivity.observe(viewLifecycleOwner, Observer {
            TargetOperationActivity.startActivityForMove(
                this,
                it,
                null
            )
        })

        // The scrolling variant opens the parent folder and passes the resource id as the last
        // argument. The plain variant below opens the resource itself by id and name. Both assert
        // that the emitted value is non-null.
        timelineViewModel.resourceBrowserWithScrollingActivity.observe(viewLifecycleOwner, Observer {
            ResourceBrowserActivity.startActivity(activity, it!!.parentResourceId, "", it.resourceId)
        })

        timelineViewModel.resourceBrowserActivity.observe(viewLifecycleOwner, Observer {
            ResourceBrowserActivity.startActivity(activity, it!!.resourceId, it.name)
        })

        timelineViewModel.viewFile.observe(viewLifecycleOwner, Observer {
            val hostActivity = requireActivity()
            // The emitted pair is passed on as its two parts, together with the grid thumbnail
            // size in pixels.
            fileHandler.viewFile(hostActivity, it.first, it.second, resources.getDimensionPixelSize(R.dimen.cloud_file_grid_thumb_size))
        })

        timelineViewModel.startShareDialog.observe(viewLifecycleOwner, Observer {
            SharingPickerActivity.start(this, it, REQUEST_CODE_SHARE_DIALOG)
        })

        timelineViewModel.accountChanged.observe(viewLifecycleOwner, TimelineFragmentAccountObserver(timelineViewModel, this))

        // Ignored while the fragment is not added. A present message is shown in pclItemView along
        // with whether the fragment resumed without a rotation; an empty optional hides the view.
        timelineViewModel.pclMessage.observe(viewLifecycleOwner, androidx.lifecycle.Observer { pclMessageOptional ->
            if (!isAdded) {
                return@Observer
            }

            if (pclMessageOptional.isPresent) {
                val pclMessage = pclMessageOptional.value
                pclDisplayer.displayPcl(pclMessage!!, getPCLActionExecutor(), childFragmentManager, pclItemView, isResumedWithoutOrientationChange)
            } else {
                pclItemView.hide()
            }
        })

        timelineViewModel.legend.observe(viewLifecycleOwner, Observer {
            scrollbarLegendOverlay.submitState(it)
        })

        // Each emission drops the whole selection.
        timelineViewModel.clearSelection.observe(viewLifecycleOwner, Observer {
            selectionTracker.clearSelection()
        })
    }

    /**
     * True when the orientation saved at the last pause matches the current one. For example,
     * pausing in portrait (1) and resuming in landscape (2) gives false.
     */
    private val isResumedWithoutOrientationChange: Boolean
        get() {
            return lastKnownOrientation == resources.configuration.orientation
        }


    /**
     * Applies the saved position at most once. Later calls do nothing because the field is cleared
     * after scrolling.
     */
    fun scrollListToRestoredPosition() {
        if (restoredScrollPosition != null) {
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val scrollPosition = restoredScrollPosition!!
            layoutManager.scrollToPositionWithOffset(
                scrollPosition.position,
                scrollPosition.offset
            )
            this.restoredScrollPosition = null
        }
    }

    override fun onThisTabSelected() {
        updateTitle()
    }

    /**
     * Does nothing before onAttach. Debug builds add a marker to the title. Toolbar elevation is
     * set to 0 when the host is not all-in-one, or when this fragment is visible.
     */
    private fun updateTitle() {
        if (::hostActivityApi.isInitialized) {
            hostActivityApi.updateToolbarTitle(getString(R.string.cloud_drawer_menu_photos) + if (HostBuildConfig.isDebug()) " 🐤" else "")
            val hostApi = ComponentProvider.getApplicationComponent().hostApi
            if (!hostApi.isAllInOne || isVisible) {
                hostActivityApi.setToolbarElevation(0f)
            }
        }
    }

    /**
     * Returns null unless the layout manager is a LinearLayoutManager, which includes the grid.
     * The offset is the first child's top minus the top padding; a child at top -30 with padding 0
     * gives offset -30, which scrollToPositionWithOffset later puts back.
     */
    private val scrollPosition: ScrollPosition?
        get() {
            val layoutManager = recyclerView.layoutManager
            var scrollPosition: ScrollPosition? = null
            if (layoutManager is LinearLayoutManager) {
                var offset = 0
                val firstChild = recyclerView.getChildAt(0)
                val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstChild != null) {
                    offset = firstChild.top - recyclerView.paddingTop
                }
                scrollPosition = ScrollPosition(firstItemPosition, offset)
            }
            return scrollPosition
        }

    /**
     * Maps the three known name errors to snackbar texts and returns. A null value or any other
     * error falls through to the log line.
     */
    private fun showRenameError(resourceNameError: ResourceNameDialogFragment.ResourceNameError?) {
        if (resourceNameError != null) {
            when (resourceNameError) {
                ResourceNameDialogFragment.ResourceNameError.NAME_IS_EMPTY -> {
                    snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_error_empty_name_not_allowed)
                    return
                }
                ResourceNameDialogFragment.ResourceNameError.NAME_TOO_LONG -> {
                    snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_name_too_long)
                    return
                }
                ResourceNameDialogFragment.ResourceNameError.NAME_NOT_VALID -> {
                    snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_name_not_valid)
                    return
                }
                else -> {
                }
            }
        }
        Timber.e("Unknown error type: %s", resourceNameError)
    }

    /**
     * These flags configure the action mode menu: every option is on except select-all.
     */
    override fun isSharingEnabled(): Boolean {
        return true
    }

    override fun isOpenInFolderOptionEnabled(): Boolean {
        return true
    }

    override fun isSelectAllOptionEnabled(): Boolean {
        return false
    }

    override fun isRenameAndDeleteEnabled(): Boolean {
        return true
    }

    override fun isCopyAndMoveEnabled(): Boolean {
        return true
    }

    override fun isDownloadOptionEnabled(): Boolean {
        return true
    }

    /**
     * Copy, move, trash and rename are reported to the tracker before the view model gets the
     * selection. Rename and open-in-folder assert that a single selected resource exists. Handled
     * items return true, and unknown ids are logged and return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val menuItemId = item.itemId
        when {
            menuItemId == R.id.action_create_share -> {
                quickShare()
                return true
            }
            menuItemId == R.id.action_edit_share -> {
                editShare()
                return true
            }
            menuItemId == R.id.action_copy -> {
                tracker.callTracker(TrackerSection.ITEM_COPY)
                timelineViewModel.openCopyActivity(selectionTracker.selectedResources)
                return true
            }
            menuItemId == R.id.action_move -> {
                tracker.callTracker(TrackerSection.ITEM_MOVE)
                timelineViewModel.openMoveActivity(selectionTracker.selectedResources)

                return true
            }
            menuItemId == R.id.action_move_to_trash -> {
                tracker.callTracker(TrackerSection.ITEM_DELETE)
                timelineViewModel.moveToTrash(selectionTracker.selectedResources)

                return true
            }
            menuItemId == R.id.action_rename -> {
                tracker.callTracker(TrackerSection.ITEM_RENAME)
                timelineViewModel.openRenameDialog(selectionTracker.selectedResource!!)

                return true
            }
            menuItemId == R.id.action_download -> {
                downloadSelectedFiles()
                return true
            }
            menuItemId == R.id.action_open_in_folder -> {
                timelineViewModel.openResourceBrowserActivity(selectionTracker.selectedResource!!)
                return true
            }
            else -> {
                Timber.w("Wow! We have got a strange menu item clicked: " + item.title + "  with id " + item.itemId)
                return false
            }
        }
    }

    /**
     * With a host present, it disables the drawer, hides the bottom navigation and removes the
     * bottom padding. Pull-to-refresh is turned off in every case so that swiping cannot reload
     * the list during selection.
     */
    override fun onStartActionMode() {
        if (::hostActivityApi.isInitialized) {
            hostActivityApi.enableDrawer(false)
            hostActivityApi.hideBottomNavigation()
            setListFullSize()
        }
        swipeRefreshView.isEnabled = false
    }

    /**
     * With the write permission, it downloads the selection and closes the action mode. Without
     * it, it asks for the permission, and onRequestPermissionsResult later finishes the same
     * download.
     */
    private fun downloadSelectedFiles() {
        val isWritePermissionGranted = systemPermission.isWritePermissionGranted

        if (isWritePermissionGranted) {
            timelineViewModel.downloadFilesWithDownloadManager(selectionTracker.selectedResources)
            timelineActionMode.finishActionMode()
        } else {
            requestWritePermission(REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER)
        }
    }

    /**
     * If the system says a rationale should be shown, a snackbar explains and offers to retry the
     * request. Otherwise the system dialog is requested directly.
     */
    private fun requestWritePermission(requestCode: Int) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showWritePermissionRequestSnackbar(requestCode)
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**
     * Reacts only to the download request code, and an empty result array, as after a cancelled
     * request, is ignored. A denial shows either the rationale snackbar again or a hint to use the
     * device settings. A grant runs the download.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER) {
            if (grantResults.isEmpty()) {
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The view may already be gone when the result arrives.
                if (view == null) {
                    return
                }
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showWritePermissionRequestSnackbar(requestCode)
                } else {
                    /*
                     * The user might now choose to enable the permission within the device settings,
                     * let's inform the user how to.
                     */
                    snackbarHelper.displaySnackbar(
                        fragmentRoot,
                        R.string.cloud_upload_other_file_permission_snackbar_goto_settings
                    )
                }
                return
            }
            timelineViewModel.downloadFilesWithDownloadManager(selectionTracker.selectedResources)
            timelineActionMode.finishActionMode()
        }
    }

    /**
     * The snackbar action asks for the permission again with the same request code, so the result
     * comes back to the same branch.
     */
    private fun showWritePermissionRequestSnackbar(requestCode: Int) {
        snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_download_manager_write_permission, View.OnClickListener { requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode) })
    }

    /**
     * The host is restored only when the mode was actually active and the host is attached.
     * Pull-to-refresh is re-enabled in every case, matching onStartActionMode.
     */
    override fun onFinishActionMode(inActionMode: Boolean) {
        if (inActionMode) {
            if (::hostActivityApi.isInitialized) {
                hostActivityApi.enableDrawer(true)
                hostActivityApi.showBottomNavigation()
                liftListView()
            }
        }
        swipeRefreshView.isEnabled = true
    }

    private fun setListFullSize() {
        fragmentRoot.setPadding(0, 0, 0, 0)
    }

    private fun liftListView() {
        // Restores the bottom padding that setListFullSize removed, read from the
        // cloud_bottom_padding dimension.
        fragmentRoot.setPadding(0, 0, 0, baseBottomPadding)
    }

    private val baseBottomPadding: Int
        get() = activity!!.resources.getDimension(R.dimen.cloud_bottom_padding).toInt()

    /**
     * The quick share button is shown only when exactly one resource is selected; 0 or 2 selected
     * hides it. The isOrWillBe checks avoid restarting an animation that is already running.
     */
    override fun onSelectionChanged() {
        if (selectionTracker.selectedResourcesCount == 1) {
            if (fabQuickShare.isOrWillBeHidden) {
                fabQuickShare.show()
            }
        } else {
            if (fabQuickShare.isOrWillBeShown) {
                fabQuickShare.hide()
            }
        }
    }

    /**
     * Asks the view model for the current banner each time the fragment starts. Every auto-upload
     * state emission, delivered on the main thread, rebinds the adapter item at position 0, and
     * errors are only logged.
     */
    override fun onStart() {
        super.onStart()
        timelineViewModel.displayPcl()
        val autoUploadState = autoUploadUiState.observable()
            .observeOn(AndroidSchedulers.mainThread())
        backupStateDisposable = autoUploadState.subscribe(Consumer {
            adapterTimeline.notifyItemChanged(0)
        }, Consumer { Timber.e(it) })
    }

    override fun onStop() {
        // Disposes before super so no emission reaches the adapter after the fragment stops.
        backupStateDisposable.dispose()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Updates the title and sends the page tracking event only while the cloud tab is the
        // selected host tab.
        if (HostHelper.isCloudTabSelected(hostActivityApi)) {
            updateTitle()
            tracker.callTracker(TrackerSection.PI_PHOTO_TIMELINE)
        }
    }

    override fun onPause() {
        // Recording the orientation here lets the next banner display tell whether a rotation
        // happened while paused.
        lastKnownOrientation = resources.configuration.orientation
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the share picker request code combined with result code 5 leads to the long
        // snackbar that reports a quick share failure.
        if (requestCode == REQUEST_CODE_SHARE_DIALOG && resultCode == 5) {
            ColoredSnackbar.make(view!!, getString(R.string.cloud_quick_share_failed), Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * The tracker event fires even when there is no single selected resource. The share dialog
     * opens, and the action mode closes, only when there is one.
     */
    private fun quickShare() {
        tracker.callTracker(TrackerSection.CREATE_SHARE_CLICKED)
        val resource = selectionTracker.selectedResource
        if (resource != null) {
            timelineViewModel.startShareDialog(resource)
            timelineActionMode.finishActionMode()
        }
    }

    /**
     * Unlike quickShare, this leaves the action mode open after starting the detail activity.
     */
    private fun editShare() {
        tracker.callTracker(TrackerSection.SHARE_EDIT_SHARE_CLICKED)
        val shareResource = selectionTracker.selectedResource
        if (shareResource != null) {
            ShareDetailActivity.startShareDetailActivity(activity, shareResource)
        }
    }

    /**
     * Selection and scroll position are saved only while a view exists, because both read from it.
     * Orientation and monitoring counters are always saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (view != null) {
            selectionTracker.onSaveInstanceState(outState)
            val scrollPosition = scrollPosition
            if (scrollPosition != null) {
                outState.putParcelable(KEY_SCROLL_POSITION, scrollPosition)
            }
        }
        outState.putInt(LAST_KNOWN_ORIENTATION, resources.configuration.orientation)
        outState.putParcelable(TIMELINE_MONITORING_RAW_DATA, timelineMonitoringRawData)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView release its view holders before the view
        // goes, and the Glide memory cache is cleared as well.
        recyclerView.adapter = null
        Glide.get(context!!).clearMemory()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Reports the collected counters once, before the Glide network module state is cleared.
        timelineMonitoring.trackTimeline(timelineMonitoringRawData)
        OkHttpGlideModule.clear()
        super.onDestroy()
    }

    /**
     * Request codes 2 and 32 tell the permission result and activity result callbacks apart. The
     * string keys name the saved state bundle entries.
     */
    companion object {
        const val TAG = "TimelineFragment"

        private const val REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER = 2

        private const val RECYCLER_VIEW_CACHE_SIZE = 20

        private const val NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 75

        private const val KEY_SCROLL_POSITION = "KEY_SCROLL_POSITION"

        private const val REQUEST_CODE_SHARE_DIALOG = 32

        private const val NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 10
        private const val LAST_KNOWN_ORIENTATION: String = "LAST_KNOWN_ORIENTATION"
        private const val TIMELINE_MONITORING_RAW_DATA = "TIMELINE_MONITORING_RAW_DATA"
    }
}
