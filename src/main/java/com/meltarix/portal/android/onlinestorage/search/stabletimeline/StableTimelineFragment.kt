/*
 * Shows the user's cloud photos as a paged grid timeline. Section headers span a full row. The
 * grid supports long-press multi-selection with an action mode, pull-to-refresh, and a fast
 * scrollbar with a legend overlay. onCreate injects dependencies and restores the monitoring
 * counters and last orientation. onCreateView then builds the list pieces in a fixed order,
 * creates the action mode, restores selection and scroll position, obtains TimelineViewModel and
 * observes its LiveData. Menu and click actions are forwarded to the view model, whose emitted
 * events are turned back into dialogs, activities and snackbars here. The
 * TimelineMonitoringRawData instance is shared with the thumbnail request provider and the
 * scrollbar listener, carried across recreation in the saved state, and reported once in
 * onDestroy.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoring
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoringRawData
import com.meltarix.portal.android.onlinestorage.pcl.OnlineStoragePclActionExecutor
import com.meltarix.portal.android.onlinestorage.pcl.PclDisplayer
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineAdapterCallback
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineGridLayoutManager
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

/**
 * Acts as its own action-mode callback and action provider: FilesActionMode calls back into
 * onStartActionMode, onFinishActionMode, onSelectionChanged, onMenuItemClick and the is...Enabled
 * capability flags below.
 */
class StableTimelineFragment : Fragment(), FilesActionMode.Callback, FilesActionMode.Action,
    HostTabSelectionListener, PCLActionExecutorProvider, Tagable {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshView: SwipeRefreshLayoutFixedEmptyView
    private lateinit var scrollbar: FastScroller
    /**
     * Created or restored in onCreate, before setupAdapter hands it to the thumbnail request
     * provider. Page loads and fast-scroll releases increment it; it is written to the saved state
     * and reported in onDestroy.
     */
    private lateinit var timelineMonitoringRawData: TimelineMonitoringRawData
    private lateinit var fragmentRoot: CoordinatorLayout
    private lateinit var pclItemView: PCLItemView
    /**
     * Assigned in setupSelectionTracker, after the adapter exists. The adapter's selection checker
     * reads it only when binding items, so the later assignment is in place before any bind
     * happens.
     */
    private lateinit var selectionTracker: CloudSelectionTracker<Resource>
    private lateinit var emptyStateViewManager: EmptyStateViewManager
    /**
     * Built in setupAdapter. The span size lookup, key provider, preloader and selection tracker
     * all read this same instance.
     */
    internal lateinit var adapterTimeline: TimelinePagedAdapter
    private lateinit var timelineActionMode: FilesActionMode
    private lateinit var timelineViewModel: TimelineViewModel
    private lateinit var hostActivityApi: HostActivityApi
    private lateinit var fabQuickShare: FloatingActionButton
    private lateinit var scrollbarLegendOverlay: LegendOverlayView
    private lateinit var uiManager: UiManager
    /**
     * Assigned on every onStart and disposed on every onStop, so at most one auto-upload
     * subscription is live while the fragment is started.
     */
    private lateinit var backupStateDisposable: Disposable

    @Inject
    internal lateinit var autoUploadUiState: AutoUploadUiState

    @Inject
    internal lateinit var timelineViewModelFactory: TimelineViewModelFactory

    @Inject
    internal lateinit var onlineStoragePclActionExecutor: OnlineStoragePclActionExecutor

    @Inject
    internal lateinit var fileHandler: FileHandler

    @Inject
    internal lateinit var timelineMonitoring: TimelineMonitoring

    @Inject
    internal lateinit var devicePerformanceIndicator: DevicePerformanceIndicator

    @Inject
    internal lateinit var pclDisplayer: PclDisplayer

    @Inject
    internal lateinit var hostApi: HostApi

    @Inject
    internal lateinit var exceptionHelper: ExceptionHelper

    @Inject
    internal lateinit var systemPermission: SystemPermission

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var snackbarHelper: SnackbarHelper

    /**
     * Orientation recorded at the last pause, or restored from saved state. It is compared with
     * the current orientation to tell whether the fragment resumed without rotating.
     */
    private var lastKnownOrientation: Int = 0
    /**
     * Set only from saved state and consumed by the first pagedResources emission. It stays null
     * otherwise, so later page loads never jump the list.
     */
    private var restoredScrollPosition: ScrollPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any @Inject field is read. onCreateView, which uses the factory and the
        // injected helpers, always runs after onCreate.
        ComponentProvider.getApplicationComponent().inject(this)

        // Restoring the counters makes monitoring totals span recreation of the fragment; only a
        // fresh start begins from an empty TimelineMonitoringRawData.
        timelineMonitoringRawData = if (savedInstanceState != null && savedInstanceState.containsKey(TIMELINE_MONITORING_RAW_DATA)) {
            savedInstanceState.getParcelable(TIMELINE_MONITORING_RAW_DATA)!!
        } else {
            TimelineMonitoringRawData()
        }

        // With no saved value the current orientation is taken, so
        // isResumedWithoutOrientationChange starts out true.
        lastKnownOrientation =
            if (savedInstanceState != null && savedInstanceState.containsKey(LAST_KNOWN_ORIENTATION)) {
                savedInstanceState.getInt(LAST_KNOWN_ORIENTATION)
            } else {
                resources.configuration.orientation
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.cloud_fragment_timeline, container, false)
        uiManager = UiManager(requireActivity(), view, childFragmentManager)
        bindView(view)
        // The button shares the single selected resource; onSelectionChanged keeps it visible only
        // while exactly one resource is selected.
        fabQuickShare.setOnClickListener {
            quickShare()
        }
        // Must precede the FilesActionMode construction, because it creates the selectionTracker
        // passed in there.
        initializeList()
        emptyStateViewManager = EmptyStateViewManager(view)

        timelineActionMode = FilesActionMode(
            activity,
            selectionTracker,
            tracker,
            null,
            this,
            this
        )
        // The listener is attached before restoreView so that the restored selection is reflected
        // by the action mode.
        timelineActionMode.initializeActionModeListener()

        // Runs after both the selection tracker and the action mode exist, since it feeds the
        // bundle into the first and then refreshes the second.
        restoreView(savedInstanceState)

        // The view model is scoped to the fragment, so it outlives view recreation. The adapter
        // callback, scroll listener and refresh listener built earlier only read timelineViewModel
        // when they fire, not when they are created.
        timelineViewModel = ViewModelProviders.of(this, timelineViewModelFactory)[TimelineViewModel::class.java]
        timelineViewModel.initialize()

        // Observers are bound to viewLifecycleOwner, so they detach in onDestroyView and a
        // recreated view does not receive duplicate callbacks.
        observeViewModel()
        return view
    }

    private fun restoreView(savedInstanceState: Bundle?) {
        // A null bundle means a first creation, so there is no selection or scroll position to
        // restore.
        savedInstanceState?.let {
            selectionTracker.onRestoreInstanceState(it)

            if (it.containsKey(KEY_SCROLL_POSITION)) {
                // The position is kept until data arrives, because scrolling an empty list would
                // be lost; scrollListToRestoredPosition applies it after the first submitList.
                restoredScrollPosition = it.getParcelable(KEY_SCROLL_POSITION)
            }
            timelineActionMode.updateActionMode()
        }
    }

    private fun bindView(view: View) {
        fragmentRoot = view.findViewById(R.id.container_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshView = view.findViewById(R.id.pull_refresh_list)
        scrollbar = view.findViewById(R.id.fastscroll)
        fabQuickShare = view.findViewById(R.id.fab_quick_share)
        pclItemView = view.findViewById(R.id.pcl_item_view)
        scrollbarLegendOverlay = view.findViewById(R.id.scrollbar_overlay)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement HostActivityApi; otherwise the cast throws
        // ClassCastException during attach.
        hostActivityApi = context as HostActivityApi
    }

    /**
     * Order matters. The layout manager's span lookup only reads the adapter when queried, the
     * recycler view needs the adapter, the selection tracker needs the populated recycler view,
     * and the scrollbar needs the layout manager.
     */
    private fun initializeList() {
        setupPullToRefreshView()

        val layoutManager: GridLayoutManager = createGridLayoutManager()

        setupAdapter()
        setupRecyclerView(layoutManager)
        setupSelectionTracker()

        setupScrollbar(layoutManager)

        // Links the selection tracker, recycler view and swipe refresh layout through
        // SelectionSwipeRefreshCoordinator once all three exist.
        SelectionSwipeRefreshCoordinator(selectionTracker, recyclerView, swipeRefreshView).coordinate()
    }

    private fun setupSelectionTracker() {
        val keyProvider = TimelineItemKeyProvider(adapterTimeline)
        val itemLookup = SelectionItemDetailsLookup(recyclerView)

        // The id string keys the selection inside the saved-state bundle. String storage means the
        // keys from TimelineItemKeyProvider are strings and can be parcelled with
        // onSaveInstanceState.
        val gmailTracker = SelectionTracker.Builder(
            "StableTimelineFragment",
            recyclerView,
            keyProvider,
            itemLookup,
            StorageStrategy.createStringStorage()
        ).build()
        // Wraps the library tracker so the rest of the fragment can query selection in terms of
        // Resource, such as selectedResources, selectedResource and selectedResourcesCount.
        selectionTracker = TimelineSelectionTracker(gmailTracker, adapterTimeline)
    }

    private fun setupRecyclerView(gridLayoutManager: GridLayoutManager) {
        recyclerView.run {
            // Keeps up to 20 off-screen views bound for quick reuse. A null item animator means
            // notifyItemChanged calls, like the one in onStart, redraw without change animations.
            setItemViewCacheSize(20)
            itemAnimator = null
            layoutManager = gridLayoutManager
            adapter = adapterTimeline
            // The first listener preloads thumbnails ahead of scrolling. The second reports the
            // first visible adapter position and vertical delta to the view model, skipping
            // NO_POSITION, which occurs when nothing is laid out.
            addOnScrollListener(getRecyclerViewPreloader())
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val firstPosition = gridLayoutManager.findFirstVisibleItemPosition()
                    if (RecyclerView.NO_POSITION != firstPosition) {
                        timelineViewModel.onListScrolled(firstPosition, dy)
                    }
                }
            })
        }
    }

    private fun setupAdapter() {
        // Resource ids rather than resolved values are passed on; ListGlideRequestBuilderProvider
        // receives these ids and the device performance flag.
        val placeHolderId = R.drawable.cloud_shape_timeline_gray_background
        val imageSize = R.dimen.cloud_file_grid_thumb_size
        val imageRadius = R.dimen.cloud_timeline_grid_radius

        val glideRequestBuilderProvider = ListGlideRequestBuilderProvider(
            this@StableTimelineFragment,
            placeHolderId,
            imageSize,
            imageRadius,
            devicePerformanceIndicator.isHighPerformingDevice(),
            timelineMonitoringRawData
        )

        val holderDrawableLoader = ViewHolderDrawableLoader(requireContext())
        // Tapping a photo cell opens the resource through the view model, which answers through
        // viewFile or another event observed below.
        val adapterCallback = TimelineAdapterCallback { resource: Resource -> timelineViewModel.open(resource) }
        // Only resource items can be selected; section headers always report unselected.
        val selectionChecker = object : SelectionChecker<TimelineItem>() {
            override fun isSelected(item: TimelineItem): Boolean {
                return if (item is TimelineItem.Resource) {
                    selectionTracker.isSelected(item.resource)
                } else {
                    false
                }
            }
        }
        // The cloud icon on a section-with-status header opens BackupDialog, tagged with its class
        // name in the child fragment manager.
        val timelineSectionWithStatusClicked =
            TimelineSectionWithStatusViewHolder.OnCloudClickedListener {
                BackupDialog.newInstance()
                    .show(childFragmentManager, BackupDialog::class.java.name)
            }

        adapterTimeline =
            TimelinePagedAdapter(
                adapterCallback,
                holderDrawableLoader,
                glideRequestBuilderProvider,
                selectionChecker,
                timelineSectionWithStatusClicked
            )
        // Stable ids let RecyclerView match views to items across list updates.
        adapterTimeline.setHasStableIds(true)
    }

    private fun createGridLayoutManager(): GridLayoutManager {
        // The span count comes from resources, so it can differ by configuration, such as
        // orientation or screen size.
        val spanCount = resources.getInteger(R.integer.cloud_grid_span_photos)
        return TimelineGridLayoutManager(activity, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A section header fills the whole row and every other item takes one cell.
                    // For example, with spanCount 4, a header takes all 4 spans and photos then
                    // fill rows of 4.
                    return if (adapterTimeline.getItem(position) is TimelineItem.Section) {
                        this@apply.spanCount
                    } else {
                        1
                    }
                }
            }
            // Span indices can be cached because a position's span size depends only on whether
            // its item is a section.
            spanSizeLookup.isSpanIndexCacheEnabled = true
            isItemPrefetchEnabled = true
        }
    }

    private fun setupScrollbar(layoutManager: LinearLayoutManager) {
        // While the handle is held, adapter preloading is switched off and the legend overlay
        // fades in. On release both are reversed and the fast-scroll use is counted in the
        // monitoring data.
        scrollbar.setViewProvider(CustomScrollerViewProvider(object : OnGrabListener {
            override fun onHandleReleased() {
                adapterTimeline.setPreloadEnabled(true)
                scrollbarLegendOverlay.animate().alpha(.0f)
                timelineMonitoringRawData.numberTimesFastScrollUsed += 1
            }

            override fun onHandleGrabbed() {
                adapterTimeline.setPreloadEnabled(false)
                scrollbarLegendOverlay.animate().alpha(1f)
            }
        }))
        scrollbar.setRecyclerView(recyclerView)
        scrollbar.setLinearLayoutManager(layoutManager)
    }

    private fun setupPullToRefreshView() {
        // Pulling down reloads the whole photo timeline; the loadingState observer then drives the
        // refresh indicator through setListState.
        swipeRefreshView.setView(recyclerView)
        swipeRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                timelineViewModel.reloadPhotoTimeline()
            }
        })
    }

    private fun getRecyclerViewPreloader(): FastScrollRecyclerViewPreloader<Resource> {
        // High-performing devices preload 75 thumbnails ahead and others 10, the values of the
        // constants in the companion object.
        val preloadItems = if (devicePerformanceIndicator.isHighPerformingDevice()) {
            NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
        } else {
            NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        }
        return FastScrollRecyclerViewPreloader(Glide.with(this@StableTimelineFragment), adapterTimeline, preloadItems)
    }

    private fun setListState(currentState: LoadingState) {
        // && binds tighter than ||, so results count as available when DONE, or when LOADING with
        // items already shown. LOADING on an empty adapter shows the loading text instead; EMPTY
        // shows title, subtitle and animation; errors show the failure text.
        val resultAvailable = currentState == LoadingState.DONE ||
            currentState == LoadingState.LOADING && adapterTimeline.itemCount != 0
        if (!resultAvailable) {
            if (currentState == LoadingState.EMPTY) {
                emptyStateViewManager.showState(
                    getEmptyStateText(currentState),
                    R.string.cloud_empty_state_timeline_subtitle,
                    R.drawable.cloud_avd_timeline_empty
                )
            } else {
                emptyStateViewManager.showState(getEmptyStateText(currentState))
            }
        }
        emptyStateViewManager.setVisible(!resultAvailable)
        recyclerView.visibility = if (resultAvailable) View.VISIBLE else View.GONE
        // The refresh spinner follows LOADING alone, so it also spins above an already visible
        // list during a reload.
        swipeRefreshView.setRefreshing(currentState == LoadingState.LOADING)
    }

    private fun observeViewModel() {
        timelineViewModel.loadingState.observe(viewLifecycleOwner, Observer {
            setListState(it!!)
        })

        timelineViewModel.error.observe(viewLifecycleOwner, Observer {
            exceptionHelper.handleException(fragmentRoot, it)
        })

        timelineViewModel.pagedResources.observe(viewLifecycleOwner, Observer {
            // Each submission counts as one loaded page and records the list size as the photo
            // total. The restored scroll position is applied only after the list has been handed
            // to the adapter.
            adapterTimeline.submitList(it)
            timelineMonitoringRawData.numberOfPagesLoaded += 1
            timelineMonitoringRawData.totalNumberOfPhotos = it!!.size
            scrollListToRestoredPosition()
        })

        timelineViewModel.renameError.observe(viewLifecycleOwner, Observer {
            showRenameError(it)
        })

        // Opens the rename dialog for the resource emitted by the view model; the name errors it
        // reports come back through renameError.
        timelineViewModel.renameDialog.observe(viewLifecycleOwner, Observer {
            ResourceNameDialogFragment
                .newRenameInstance(getContext(), it!!, "timeline")
                .show(childFragmentManager, "ResourceNameDialogFragment")
        })

        timelineViewModel.copyActivity.observe(viewLifecycleOwner, Observer {
            // Copy and move targets are picked in TargetOperationActivity; the third argument is
            // passed as null for both.
            TargetOperationActivity.startActivityForCopy(this, it, null)
        })

        timelineViewModel.moveActivity.observe(viewLifecycleOwner, Observer {
            TargetOperationActivity.startActivityForMove(this, it, null)
        })

        timelineViewModel.resourceBrowserWithScrollingActivity.observe(viewLifecycleOwner, Observer {
            // Opens the parent folder of the resource, with an empty name and the resource id as
            // extra argument. resourceBrowserActivity below opens the resource itself with its own
            // name.
            ResourceBrowserActivity.startActivity(activity, it.parentResourceId, "", it.resourceId)
        })
        timelineViewModel.resourceBrowserActivity.observe(viewLifecycleOwner, Observer {
            ResourceBrowserActivity.startActivity(activity, it.resourceId, it.name)
        })

        timelineViewModel.viewFile.observe(viewLifecycleOwner, Observer {
            // The emitted pair is forwarded as-is, together with the grid thumbnail size converted
            // to pixels.
            fileHandler.viewFile(
                requireActivity(),
                it.first,
                it.second,
                resources.getDimensionPixelSize(R.dimen.cloud_file_grid_thumb_size)
            )
        })

        timelineViewModel.startShareDialog.observe(viewLifecycleOwner, Observer {
            // Request code 32 lets onActivityResult recognise the share picker's result.
            SharingPickerActivity.start(this, it!!, REQUEST_CODE_SHARE_DIALOG)
        })

        timelineViewModel.accountChanged.observe(viewLifecycleOwner, Observer {
            timelineViewModel.reloadPhotoTimeline()
        })

        timelineViewModel.pclMessage.observe(viewLifecycleOwner, Observer {
            // The emitted value is optional. A present message is displayed with this fragment's
            // action executor, and an absent one hides the item view. isAdded guards against calls
            // after detachment.
            if (isAdded) {
                if (it.isPresent) {
                    pclDisplayer.displayPcl(
                        it.value,
                        getPCLActionExecutor(),
                        childFragmentManager,
                        pclItemView,
                        isResumedWithoutOrientationChange
                    )
                } else {
                    pclItemView.hide()
                }
            }
        })

        timelineViewModel.legend.observe(viewLifecycleOwner, Observer { scrollbarLegendOverlay.submitState(it) })
        // A clearSelection event from the view model empties the tracker, which also triggers
        // onSelectionChanged.
        timelineViewModel.clearSelection.observe(viewLifecycleOwner, Observer { selectionTracker.clearSelection() })
    }

    private val isResumedWithoutOrientationChange: Boolean
        get() = lastKnownOrientation == resources.configuration.orientation

    override fun getPCLActionExecutor(): OnlineStoragePclActionExecutor {
        return onlineStoragePclActionExecutor
    }

    private fun scrollListToRestoredPosition() {
        restoredScrollPosition?.let {
            val linearLayoutManager = recyclerView.layoutManager as GridLayoutManager
            // scrollToPositionWithOffset places the item's top at that offset from the list's top
            // padding. For example, position 120 with offset -35 shows item 120 with 35 px
            // scrolled out of view, matching what getScrollPosition captured.
            linearLayoutManager.scrollToPositionWithOffset(it.position, it.offset)
            // Cleared so that later page submissions keep the user's current position.
            restoredScrollPosition = null
        }
    }

    override fun onThisTabSelected() {
        updateTitle()
    }

    private fun updateTitle() {
        if (hostActivityApi != null) {
            hostActivityApi.updateToolbarTitle(getString(R.string.cloud_drawer_menu_photos))

            val applicationComponent = ComponentProvider.getApplicationComponent()
            val hostApi = applicationComponent.hostApi
            // Toolbar elevation is set to 0 when the host is not all-in-one, or when this fragment
            // is visible.
            if (!hostApi.isAllInOne || isVisible) {
                hostActivityApi.setToolbarElevation(0f)
            }
        }
    }

    private fun getScrollPosition(): ScrollPosition? {
        var scrollPosition: ScrollPosition? = null
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // The first child's top minus the top padding gives the pixel offset of the partly
            // hidden first row. An empty list has no child, and the offset falls back to 0.
            val topView = recyclerView.getChildAt(0)
            scrollPosition = ScrollPosition(
                layoutManager.findFirstVisibleItemPosition(),
                if (topView != null) topView.top - recyclerView.paddingTop else 0
            )
        }
        return scrollPosition
    }

    private fun showRenameError(resourceNameError: ResourceNameDialogFragment.ResourceNameError?) {
        // The three known name errors become snackbars; null or any other value is only logged.
        when (resourceNameError) {
            ResourceNameDialogFragment.ResourceNameError.NAME_TOO_LONG ->
                snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_name_too_long)

            ResourceNameDialogFragment.ResourceNameError.NAME_IS_EMPTY ->
                snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_error_empty_name_not_allowed)

            ResourceNameDialogFragment.ResourceNameError.NAME_NOT_VALID ->
                snackbarHelper.displaySnackbar(fragmentRoot, R.string.cloud_name_not_valid)

            else -> Timber.e("Unknown error type: %s", resourceNameError)
        }
    }

    private fun getEmptyStateText(currentState: LoadingState): Int {
        // Error is matched by type because it is a class, while the other states are compared as
        // single objects. Any other state falls back to the generic search text.
        return when (currentState) {
            is LoadingState.Error -> R.string.cloud_content_load_failure
            LoadingState.LOADING -> R.string.cloud_txt_loading
            LoadingState.EMPTY -> R.string.cloud_empty_state_timeline_title
            else -> R.string.cloud_search_empty_string
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each handled item returns true. Rename and open-in-folder expect exactly one
            // selected resource; selectedResource is asserted non-null with !!.
            R.id.action_create_share -> {
                quickShare()
                return true
            }
            R.id.action_edit_share -> {
                editShare()
                return true
            }
            R.id.action_copy -> {
                tracker.callTracker(TrackerSection.ITEM_COPY)
                timelineViewModel.openCopyActivity(selectionTracker.selectedResources)
                return true
            }
            R.id.action_move -> {
                tracker.callTracker(TrackerSection.ITEM_MOVE)
                timelineViewModel.openMoveActivity(selectionTracker.selectedResources)
                return true
            }
            R.id.action_rename -> {
                tracker.callTracker(TrackerSection.ITEM_RENAME)
                timelineViewModel.openRenameDialog(selectionTracker.selectedResource!!)
                return true
            }
            R.id.action_open_in_folder -> {
                timelineViewModel.openResourceBrowserActivity(selectionTracker.selectedResource!!)
                return true
            }
            R.id.action_download -> {
                downloadSelectedFiles()
                return true
            }
            R.id.action_move_to_trash -> {
                tracker.callTracker(TrackerSection.ITEM_DELETE)
                timelineViewModel.moveToTrash(selectionTracker.selectedResources)
                return true
            }
            else -> Timber.w("Wow! We have got a strange menu item clicked: ${item.title}  with id ${item.itemId}")
        }
        return false
    }

    override fun onStartActionMode() {
        if (hostActivityApi != null) {
            // Entering selection locks the drawer, hides the bottom navigation and removes the
            // bottom padding. Pull-to-refresh is disabled below so that dragging doesn't reload
            // while selecting.
            hostActivityApi.enableDrawer(false)
            hostActivityApi.hideBottomNavigation()
            setListFullSize()
        }
        swipeRefreshView.isEnabled = false
    }

    private fun downloadSelectedFiles() {
        if (systemPermission.isWritePermissionGranted) {
            // The download starts only with write permission. Otherwise the request runs under
            // code 2, and onRequestPermissionsResult starts the download with the still-active
            // selection.
            timelineViewModel.downloadFilesWithDownloadManager(selectionTracker.selectedResources)
            timelineActionMode.finishActionMode()
        } else {
            requestWritePermission(REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER)
        }
    }

    private fun requestWritePermission(requestCode: Int) {
        // If the user has denied before but may still be asked, a snackbar explains the need and
        // its action re-requests; otherwise the system dialog is shown directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showWritePermissionRequestSnackbar(requestCode)
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**
     * Only an explicit denial of the first permission shows a snackbar; a grant starts the download
     * and an empty grantResults array (the request was cancelled) changes nothing. The snackbar is
     * skipped when the view no longer exists.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (view != null) {
                    // A false rationale after a denial means the system dialog will not appear
                    // again, so the snackbar points the user to settings instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showWritePermissionRequestSnackbar(requestCode)
                    } else {
                        snackbarHelper.displaySnackbar(
                            fragmentRoot,
                            R.string.cloud_upload_other_file_permission_snackbar_goto_settings
                        )
                    }
                }
            } else if (grantResults.isNotEmpty()) {
                // Mirrors the granted branch of downloadSelectedFiles. The action mode was left
                // open while asking, so selectedResources still holds the user's selection.
                timelineViewModel.downloadFilesWithDownloadManager(selectionTracker.selectedResources)
                timelineActionMode.finishActionMode()
            }
        }
    }

    private fun showWritePermissionRequestSnackbar(requestCode: Int) {
        // The snackbar action repeats the permission request with the same request code, so the
        // result is routed back to the same branch.
        snackbarHelper.displaySnackbar(
            fragmentRoot,
            R.string.cloud_download_manager_write_permission
        ) { requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode) }
    }

    override fun onFinishActionMode(inActionMode: Boolean) {
        // Drawer, bottom navigation and bottom padding are restored only when action mode was
        // actually active; pull-to-refresh is re-enabled in every case.
        if (inActionMode) {
            if (hostActivityApi != null) {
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
        val baseBottomPadding = baseBottomPadding
        // Restores the bottom padding that setListFullSize removed when action mode started.
        fragmentRoot.setPadding(0, 0, 0, baseBottomPadding)
    }

    private val baseBottomPadding: Int
        get() = activity!!.resources.getDimension(R.dimen.cloud_bottom_padding).toInt()

    override fun onSelectionChanged() {
        // With 0 selected the button hides, with 1 it shows, and with 2 or more it hides again.
        // The isOrWillBe checks avoid restarting an animation that is already heading to the
        // wanted state.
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

    override fun isAllinOne(): Boolean {
        return hostApi.isAllInOne
    }

    override fun isSelectAllOptionEnabled(): Boolean {
        // Select-all is the only option this screen turns off; open-in-folder, sharing, copy/move,
        // rename/delete and download are all enabled.
        return false
    }

    override fun isOpenInFolderOptionEnabled(): Boolean {
        return true
    }

    override fun isSharingEnabled(): Boolean {
        return true
    }

    override fun isCopyAndMoveEnabled(): Boolean {
        return true
    }

    override fun isRenameAndDeleteEnabled(): Boolean {
        return true
    }

    override fun isDownloadOptionEnabled(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()

        // PCL display is requested on every start; the result arrives through the pclMessage
        // observer.
        timelineViewModel.displayPcl()

        // Each auto-upload state change redraws adapter position 0 on the main thread, and errors
        // in the stream are only logged.
        backupStateDisposable = autoUploadUiState.observable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { adapterTimeline.notifyItemChanged(0) }, Timber::e)
    }

    override fun onStop() {
        // Disposed before super.onStop, matching the subscription made after super.onStart.
        backupStateDisposable.dispose()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        // Title and page tracking happen only when the host reports the cloud tab as selected;
        // otherwise onThisTabSelected updates the title later.
        if (HostHelper.isCloudTabSelected(hostActivityApi)) {
            updateTitle()

            tracker.callTracker(TrackerSection.PI_PHOTO_TIMELINE)
        }
    }

    override fun onPause() {
        // Recorded before pausing so the next pclMessage display can tell whether the device was
        // rotated in between.
        lastKnownOrientation = resources.configuration.orientation
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A share-dialog result with result code 5 shows a failure snackbar; every other request
        // or result code is ignored.
        if (requestCode == REQUEST_CODE_SHARE_DIALOG && resultCode == 5) {
            ColoredSnackbar.make(view!!, getString(R.string.cloud_quick_share_failed), 0).show()
        }
    }

    private fun quickShare() {
        tracker.callTracker(TrackerSection.CREATE_SHARE_CLICKED)
        // Uses the tracked selection and does nothing if none exists; the tracker event is sent
        // either way. The action mode ends once the share dialog is requested.
        val firstSelectedResource = selectionTracker.selectedResource
        firstSelectedResource?.let {
            timelineViewModel.startShareDialog(firstSelectedResource)
            timelineActionMode.finishActionMode()
        }
    }

    private fun editShare() {
        tracker.callTracker(TrackerSection.SHARE_EDIT_SHARE_CLICKED)
        // Unlike quickShare, the action mode stays open after the share detail screen is started.
        val firstSelectedResource = selectionTracker.selectedResource
        firstSelectedResource?.let { ShareDetailActivity.startShareDetailActivity(activity, firstSelectedResource) }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // The selection and scroll position depend on the view and are saved only while it exists.
        // Orientation and monitoring data are saved in every case.
        if (view != null) {
            selectionTracker.onSaveInstanceState(bundle)

            val scrollPosition = getScrollPosition()
            scrollPosition?.let { bundle.putParcelable(KEY_SCROLL_POSITION, it) }
        }
        bundle.putInt(LAST_KNOWN_ORIENTATION, resources.configuration.orientation)
        bundle.putParcelable(TIMELINE_MONITORING_RAW_DATA, timelineMonitoringRawData)
        super.onSaveInstanceState(bundle)
    }

    override fun onDestroyView() {
        // Detaching the adapter releases the view holders before the view goes away. The in-memory
        // image cache is then emptied.
        recyclerView.adapter = null
        Glide.get(context!!).clearMemory()
        super.onDestroyView()
    }

    /**
     * Monitoring is reported on onDestroy, except for destruction due to a configuration change.
     */
    override fun onDestroy() {
        // A null activity also counts as not changing configurations, so monitoring is reported
        // then. On rotation the counters are instead kept through the saved bundle.
        if (activity?.isChangingConfigurations != true) {
            timelineMonitoring.trackTimeline(timelineMonitoringRawData)
        }
        // Runs on every destroy, including destruction for a configuration change.
        OkHttpGlideModule.clear()
        super.onDestroy()
    }

    override fun getNavigationTag(): String {
        return TAG
    }

    companion object {
        /**
         * Returned by getNavigationTag; the same string is used as the selection tracker id.
         */
        const val TAG = "StableTimelineFragment"

        private const val TIMELINE_MONITORING_RAW_DATA =
            "TIMELINE_MONITORING_RAW_DATA"
        private const val KEY_SCROLL_POSITION = "KEY_SCROLL_POSITION"
        /**
         * The share-dialog and permission request codes are kept distinct, since one returns
         * through onActivityResult and the other through onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_SHARE_DIALOG = 32
        private const val LAST_KNOWN_ORIENTATION = "LAST_KNOWN_ORIENTATION"
        private const val REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER = 2

        /**
         * How many images will be preloaded, depending on the device performance.
         */
        private const val NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 75
        private const val NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 10
    }
}
