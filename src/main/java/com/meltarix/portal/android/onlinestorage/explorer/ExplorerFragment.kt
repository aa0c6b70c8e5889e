/*
 * Browses one folder of online storage at a time in a RecyclerView, as a list or a grid depending
 * on viewModel.isFileViewModeList, and lets the user select items and run copy, move, rename,
 * share, delete and download on them. ExplorerViewModel owns navigation and loading. The fragment
 * sends it clicks, menu actions, back presses and refreshes, and renders what it publishes through
 * LiveData: folder state, spinner, errors, title, dialogs and screens to launch. Setup is split:
 * onCreate builds the view model, thumbnail providers and adapter, and onCreateView wires the
 * views in a fixed order because later steps read fields set by earlier ones. Opening a non-media
 * file can register the fragment on EventBus, so that a DownloadFinishedEvent opens the file once
 * its download ends.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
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
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.adapter.ResourceGridViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerItemKeyProvider
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentState.DONE
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentState.FAILURE
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentState.LOADING_FOLDER_1ST_TIME
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationStateResetter
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FilesActionMode
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import com.meltarix.portal.android.onlinestorage.utils.IntentResolver
import com.meltarix.portal.android.onlinestorage.utils.TouchEventDispatcher
import com.meltarix.portal.android.onlinestorage.widget.SwipeRefreshLayoutFixedEmptyView
import com.meltarix.portal.android.onlinestorage.widget.scrollbar.CustomScrollerViewProvider

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Acts as its own refresh listener, action mode callback and action set, navigation resetter and
 * tag source, so FilesActionMode and the navigation code call back into this same instance.
 */
@Suppress("TooManyFunctions", "LargeClass")
class ExplorerFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, FilesActionMode.Callback,
    FilesActionMode.Action, NavigationStateResetter, Tagable {

    /**
     * Nullable and only reached through safe calls, so a layout inflated from mainViewResourceId
     * that lacks pull_refresh_list simply gets no pull-to-refresh.
     */
    private var swipeRefreshView: SwipeRefreshLayoutFixedEmptyView? = null
    /**
     * Also nullable: without drag_scroll_bar, setupScrollbar and the click handler skip the scroll
     * bar.
     */
    private var scrollBar: FastScroller? = null

    /**
     * Assigned only when the attaching context implements HostActivityApi. updateTitle uses it
     * whenever the cloud tab is selected, so that path expects such a host.
     */
    private lateinit var hostActivityApi: HostActivityApi
    private lateinit var listThumbRequestBuilderProvider: ListGlideRequestBuilderProvider
    private lateinit var gridThumbRequestBuilderProvider: ListGlideRequestBuilderProvider
    /**
     * This field and the other internal lateinit fields are filled by the inject call in onCreate
     * and must not be read before it.
     */
    internal lateinit var exceptionHelper: ExceptionHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var selectionTracker: ExplorerSelectionTracker
    private lateinit var adapter: ResourceAdapter
    internal lateinit var tracker: Tracker
    internal lateinit var explorerViewModelProvider: ExplorerViewModelProvider

    private lateinit var filesActionMode: FilesActionMode

    private lateinit var fragmentRoot: CoordinatorLayout

    private lateinit var uiManager: UiManager

    /**
     * Created on first use, either the first file click or a DownloadFinishedEvent, with the
     * account manager of the application component.
     */
    private val fileHandler by lazy { FileHandler(ComponentProvider.getApplicationComponent().onlineStorageAccountManager) }

    private lateinit var viewModel: ExplorerViewModel

    /**
     * Both preloaders are built, but setupRecyclerView attaches only the one that matches the
     * current view mode.
     */
    private lateinit var listRecyclerViewPreloader: RecyclerViewPreloader<Resource>
    private lateinit var gridRecyclerViewPreloader: RecyclerViewPreloader<Resource>

    /**
     * buildLayoutManager assigns both managers. The scroll bar is always bound to the list
     * manager, even in grid mode.
     */
    private lateinit var listLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * One listener instance is shared by the list and grid holders, so both modes route clicks
     * through the same selection and navigation logic.
     */
    private val onItemClickListener = OnItemClickListener()

    private lateinit var explorerType: ExplorerType

    /**
     * Supplies list rows. setupRecyclerView hands the adapter this creator or gridHolderCreator,
     * in step with the thumbnail provider of the same mode.
     */
    private val listHolderCreator = object : ViewHolderCreator<AbstractResourceViewHolder>() {
        override fun createHolder(
            view: View,
            glideRequestBuilderProvider: ListGlideRequestBuilderProvider
        ): AbstractResourceViewHolder {
            return ResourceViewHolder(view, glideRequestBuilderProvider, onItemClickListener)
        }

        override fun getLayoutId(): Int = R.layout.cloud_row_base_file_list
    }
    /**
     * Supplies grid cells with the grid layout, paired with gridThumbRequestBuilderProvider.
     */
    private val gridHolderCreator = object : ViewHolderCreator<AbstractResourceViewHolder>() {
        override fun createHolder(
            view: View,
            glideRequestBuilderProvider: ListGlideRequestBuilderProvider
        ): AbstractResourceViewHolder {
            return ResourceGridViewHolder(view, glideRequestBuilderProvider, onItemClickListener)
        }

        override fun getLayoutId(): Int = R.layout.cloud_file_grid_item
    }

    companion object {
        /**
         * Passed to SharingPickerActivity.start when the view model asks for the share screen.
         */
        private const val REQUEST_CODE_SHARE = 981
        /**
         * Tags the document picker started from the import menu item. onActivityResult uploads
         * only results carrying this code.
         */
        private const val REQUEST_CODE_PICK_FILES = 982

        /**
         * Stores the type as a Serializable under EXPLORER_TYPE_EXTRA. onCreate reads it back and
         * casts it, so instances are expected to come from here.
         */
        fun newInstance(explorerType: ExplorerType = ExplorerType.EXPLORER): ExplorerFragment {
            val fragment = ExplorerFragment()
            val bundle = Bundle()
            bundle.putSerializable(EXPLORER_TYPE_EXTRA, explorerType)
            fragment.arguments = bundle
            return fragment
        }

        private const val EXPLORER_TYPE_EXTRA = "explorer_type"
        /**
         * Preload counts are items ahead of the scroll position. The high-end values are four
         * times the low-end ones for the list (40 vs 10) and a bit over three times for the grid
         * (20 vs 6).
         */
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 10
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 6
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 40
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 20
    }

    /**
     * A missing HostActivityApi is only logged, so attaching never fails here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivityApi) {
            hostActivityApi = context
        } else {
            Timber.v("The fragment doesn't have access to HostActivityApi.")
        }
    }

    /**
     * Order matters: injection supplies explorerViewModelProvider for the view model, and the view
     * model is needed by initThumbnailRequestBuilders for its device performance flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("UsePropertyAccessSyntax")
        ComponentProvider.getApplicationComponent().inject(this)

        // Reads the type written by newInstance. The unchecked cast expects those arguments to be
        // present.
        explorerType = arguments?.get(EXPLORER_TYPE_EXTRA) as ExplorerType

        setHasOptionsMenu(true)

        // Scoped to this fragment, so the same view model and its navigation state outlive view
        // recreation and configuration changes.
        viewModel = ViewModelProviders.of(this, explorerViewModelProvider)[ExplorerViewModel::class.java]

        initThumbnailRequestBuilders()

        // The SelectionChecker reads selectionTracker, which is only assigned in onCreateView, so
        // the adapter must not ask for selection state before the view exists.
        adapter = ResourceAdapter(
            requireActivity(),
            object : SelectionChecker<Resource>() {
                override fun isSelected(item: Resource): Boolean = selectionTracker.isSelected(item)
            }
        )

        // The view model receives the raw arguments. onSaveInstanceState writes navigation into
        // the outgoing bundle through storeNavigation.
        viewModel.initialize(arguments)
    }

    /**
     * Steps depend on each other: bindView sets recyclerView and fragmentRoot, preloaders must
     * exist before setupRecyclerView attaches one, setupRecyclerView creates listLayoutManager for
     * setupScrollbar, and setupSelectionTracker must run before setupActionMode passes the tracker
     * on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(viewModel.mainViewResourceId, container, false)
        bindView(view)
        uiManager = UiManager(requireActivity(), fragmentRoot, childFragmentManager)
        initRecyclerViewPreloaders()
        setupRecyclerView(view)
        setupSwipeRefresh()
        setupScrollbar()
        setupSelectionTracker()
        setupActionMode()
        observeViewModelState()
        setupOnBackPressedListener()

        // Assigned after the observers are registered. That works because LiveData delivers only
        // once viewLifecycleOwner is started, which happens after onCreateView returns.
        emptyStateViewManager = EmptyStateViewManager(view)

        return view
    }

    /**
     * Navigation is written into the bundle before super saves the fragment's own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.storeNavigation(outState)

        super.onSaveInstanceState(outState)
    }

    /**
     * The two providers differ only in placeholder drawable and thumbnail size dimension.
     * Animation is enabled only on devices the view model reports as high performing.
     */
    private fun initThumbnailRequestBuilders() {
        gridThumbRequestBuilderProvider = ListGlideRequestBuilderProvider(
            fragment = this,
            placeholderAndErrorResId = R.drawable.cloud_shape_list_gray_background,
            fromSizeResId = R.dimen.cloud_file_grid_thumb_size,
            radiusResId = R.dimen.cloud_listitem_grid_radius,
            animate = viewModel.devicePerformanceIndicator.isHighPerformingDevice
        )
        listThumbRequestBuilderProvider = ListGlideRequestBuilderProvider(
            fragment = this,
            placeholderAndErrorResId = R.drawable.cloud_shape_timeline_gray_background,
            fromSizeResId = R.dimen.cloud_file_thumb_size,
            radiusResId = R.dimen.cloud_listitem_grid_radius,
            animate = viewModel.devicePerformanceIndicator.isHighPerformingDevice
        )
    }

    /**
     * Called just before a click is passed to the view model, so the list can return to the same
     * place when content is delivered again.
     */
    private fun storeCurrentScrollPosition() {
        viewModel.currentScrollPosition = getScrollPosition()
    }

    /**
     * The cast holds in both modes because GridLayoutManager extends LinearLayoutManager. Nothing
     * happens when no position was stored.
     */
    private fun restoreScrollPosition() {
        viewModel.currentScrollPosition?.also {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(it.position, it.offset)
        }
    }

    /**
     * Example: on a high-performing device the list preloader fetches 40 thumbnails ahead and the
     * grid one 20. Each is a square of its thumb dimension rounded to whole pixels, e.g. 47.6
     * becomes 48.
     */
    private fun initRecyclerViewPreloaders() {
        val sizeToPreloadForList = if (viewModel.devicePerformanceIndicator.isHighPerformingDevice) {
            LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
        } else {
            LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        }
        val sizeToPreloadForGrid = if (viewModel.devicePerformanceIndicator.isHighPerformingDevice) {
            GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE
        } else {
            GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        }

        val listPreloadSize = resources.getDimension(R.dimen.cloud_file_thumb_size).roundToInt()
        val gridPreloadSize = resources.getDimension(R.dimen.cloud_file_grid_thumb_size).roundToInt()

        val listPreloadSizeProvider = FixedPreloadSizeProvider<Resource>(listPreloadSize, listPreloadSize)
        val gridPreloadSizeProvider = FixedPreloadSizeProvider<Resource>(gridPreloadSize, gridPreloadSize)

        listRecyclerViewPreloader = RecyclerViewPreloader(
            Glide.with(this), adapter, listPreloadSizeProvider, sizeToPreloadForList
        )

        gridRecyclerViewPreloader = RecyclerViewPreloader(
            Glide.with(this), adapter, gridPreloadSizeProvider, sizeToPreloadForGrid
        )
    }

    /**
     * Uses the fragment tag as the selection id, so the fragment must be added with a tag. Keys
     * are strings from ExplorerItemKeyProvider, stored with string storage.
     */
    private fun setupSelectionTracker() {
        val selectionTrackerBuilder = SelectionTracker.Builder(
            tag!!,
            recyclerView,
            ExplorerItemKeyProvider(adapter),
            SelectionItemDetailsLookup(recyclerView),
            StorageStrategy.createStringStorage()
        )

        val tracker = selectionTrackerBuilder.build()
        selectionTracker = ExplorerSelectionTracker(tracker, adapter, recyclerView)
    }

    /**
     * The layout manager, thumbnail provider and holder creator are all chosen by the same
     * isFileViewModeList flag, so the three stay consistent with each other.
     */
    private fun setupRecyclerView(view: View) {
        recyclerView.layoutManager = buildLayoutManager()
        adapter.setThumbnailRequestBuilderProvider(getThumbnailRequestBuilderProvider())
        adapter.setViewHolderCreator(getViewHolderCreator())

        view.findViewById<View>(R.id.layHeader).visibility = View.GONE
        recyclerView.adapter = adapter

        // Lets up to 100 recycled holders of view type 0 be pooled.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 100)
        // Clearing first leaves exactly one preloader listening, even if this runs again on the
        // same RecyclerView.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(if (viewModel.isFileViewModeList) listRecyclerViewPreloader else gridRecyclerViewPreloader)
    }

    /**
     * currentResourceId is captured when the view is created. The fragment is passed twice, once
     * as Callback and once as Action.
     */
    private fun setupActionMode() {
        filesActionMode = FilesActionMode(
            requireActivity(),
            selectionTracker,
            tracker,
            viewModel.currentResourceId,
            this,
            this
        )
        filesActionMode.initializeActionModeListener()
    }

    /**
     * The refresh layout is told about the RecyclerView through setView, the custom view it wraps.
     */
    private fun setupSwipeRefresh() {
        swipeRefreshView?.let {
            it.isClickable = true
            it.setOnRefreshListener(this)
            it.setView(recyclerView)
        }
    }

    /**
     * Callers that pass only a title, such as the failure and loading cases, forward -1 for
     * description and animation. The list is made INVISIBLE, not GONE, so it keeps its layout.
     */
    @Suppress("SameParameterValue")
    private fun showEmptyScreen(@StringRes title: Int, @StringRes description: Int = -1, @DrawableRes animatedVectorDrawableRes: Int = -1) {
        emptyStateViewManager.showState(title, description, animatedVectorDrawableRes)
        recyclerView.visibility = View.INVISIBLE
    }

    private fun showContentScreen() {
        emptyStateViewManager.isVisible = false
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * DONE carries a list and is matched by type, while FAILURE and LOADING_FOLDER_1ST_TIME are
     * compared by equality. Any other state leaves the screen unchanged.
     */
    private fun observeViewModelState() {
        viewModel.folderContentLiveData.observe(viewLifecycleOwner, Observer { state ->
            Timber.d("Received new state: $state")
            when {
                state is DONE -> {
                    Timber.d("Received new list: ${state.resources.size}")

                    // For an empty folder the adapter is not given the empty list. Only the
                    // empty-state view changes, so restoreScrollPosition is not run.
                    if (state.resources.isEmpty()) {
                        showEmptyScreen(R.string.cloud_empty_folder, R.string.cloud_empty_folder_subtext, R.drawable.cloud_avd_empty_folder)
                    } else {
                        // A non-empty list is set, made visible and then scrolled, so the stored
                        // position applies to the new items.
                        adapter.setList(state.resources)
                        showContentScreen()
                        restoreScrollPosition()
                    }
                }

                state == FAILURE -> {
                    showEmptyScreen(R.string.cloud_content_load_failure)
                }

                state == LOADING_FOLDER_1ST_TIME -> {
                    // On the first load of a folder, the old rows, the selection and the laid-out
                    // child views are dropped before the loading message shows, so the previous
                    // folder is not visible while waiting.
                    adapter.clear()
                    selectionTracker.clearSelection()
                    recyclerView.removeAllViewsInLayout()

                    @Suppress("PLUGIN_WARNING")
                    showEmptyScreen(com.meltarix.portal.android.onlinestorage.module.cloudcore.R.string.cloud_loading_folder_content)
                }
            }
        })

        // Drives the pull-to-refresh spinner. This does nothing when the layout has no refresh
        // view.
        viewModel.showLoadingLiveData.observe(viewLifecycleOwner, Observer { show ->
            swipeRefreshView?.isRefreshing = show
        })

        // Errors are reported against the snackbar container found in bindView.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { throwable ->
            exceptionHelper.handleException(fragmentRoot, throwable)
        })

        viewModel.titleLiveData.observe(viewLifecycleOwner, Observer { title ->
            updateTitle(title)
        })

        // The rename dialog goes to the parent fragment manager under RENAME_EVENT_TAG, which the
        // view model defines for rename results.
        viewModel.renameDialog.observe(viewLifecycleOwner, Observer { resource ->
            ResourceNameDialogFragment.newRenameInstance(requireContext(), resource, ExplorerViewModel.RENAME_EVENT_TAG)
                .show(parentFragmentManager, ResourceNameDialogFragment.TAG)
        })
        // The selection's copy, move, download and share screens
        viewModel.copyActivity.observe(viewLifecycleOwner, Observer { TargetOperationActivity.startActivityForCopy(this, it, null) })
        // Move and copy start the same target operation screen with this fragment as the caller
        // and null as the last argument.
        viewModel.moveActivity.observe(viewLifecycleOwner, Observer { TargetOperationActivity.startActivityForMove(this, it, null) })
        // The resources are turned into a set before the download starts, so duplicates in the
        // emitted collection collapse.
        viewModel.downloadResources.observe(viewLifecycleOwner, Observer {
            TransferHelper(requireContext(), ComponentProvider.getApplicationComponent().onlineStorageAccountManager).startDownload(it.toSet())
        })
        viewModel.shareActivity.observe(viewLifecycleOwner, Observer { SharingPickerActivity.start(this, it, REQUEST_CODE_SHARE) })
    }

    /**
     * The root folder shows the all-data string instead of its own name. The host toolbar is
     * updated, and the hamburger shown only at root, just while the cloud tab is selected.
     */
    private fun updateTitle(resourceName: String) {
        var title = resourceName

        if (viewModel.isRoot()) {
            title = context!!.getString(R.string.cloud_drawer_all_data)
        }

        if (HostHelper.isCloudTabSelected(activity)) {
            hostActivityApi.updateToolbarTitle(title)
            hostActivityApi.showHamburger(viewModel.isRoot())
        }
    }

    /**
     * The bubble layout is picked once from the adapter's sort order at view creation: name
     * ascending gets the big bubble, every other order the timeline bubble.
     */
    private fun setupScrollbar() {
        scrollBar?.let { scrollBar ->
            if (adapter.getSortOrder() == SortOrder.NAME_ASC) {
                scrollBar.setViewProvider(CustomScrollerViewProvider(
                    null,
                    R.layout.cloud_resource_list_scroll_bubble_view_big
                ))
            } else {
                scrollBar.setViewProvider(CustomScrollerViewProvider(
                    null,
                    R.layout.cloud_timeline_scroll_bubble_view
                ))
            }

            scrollBar.setRecyclerView(recyclerView)
            scrollBar.setLinearLayoutManager(listLayoutManager)
        }
    }

    /**
     * Offset is the first child's top minus the top padding. Example: first visible item 12 with
     * child top 40 and padding 16 gives ScrollPosition(12, 24). With no children the offset is 0.
     */
    private fun getScrollPosition(): ScrollPosition? {
        val layoutManager = recyclerView.layoutManager

        return if (layoutManager is LinearLayoutManager) {
            val view: View? = recyclerView.getChildAt(0)
            ScrollPosition(
                layoutManager.findFirstVisibleItemPosition(),
                view?.top?.minus(recyclerView.paddingTop) ?: 0
            )
        } else {
            // Reached only for a layout manager that is not a LinearLayoutManager. Grid mode still
            // takes the branch above.
            null
        }
    }

    /**
     * Bound to the view lifecycle and always enabled. The view model first tries to go up a
     * folder, and only when it reports nothing handled is the activity finished.
     */
    private fun setupOnBackPressedListener() {
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val handled = viewModel.backPressed()

                    if (!handled) {
                        requireActivity().finish()
                    }
                }
            })
    }

    private fun getThumbnailRequestBuilderProvider() =
        if (viewModel.isFileViewModeList) listThumbRequestBuilderProvider else gridThumbRequestBuilderProvider

    private fun getViewHolderCreator() =
        if (viewModel.isFileViewModeList) listHolderCreator else gridHolderCreator

    /**
     * Both managers are created on every call. Grid columns come from the cloud_grid_span integer
     * resource.
     */
    private fun buildLayoutManager(): LinearLayoutManager {
        listLayoutManager = LinearLayoutManager(activity)
        gridLayoutManager = GridLayoutManager(
            activity,
            resources.getInteger(R.integer.cloud_grid_span)
        )

        return if (viewModel.isFileViewModeList) {
            listLayoutManager
        } else {
            gridLayoutManager
        }
    }

    /**
     * recyclerView and fragmentRoot are lateinit, so the layout must contain android.R.id.list and
     * snackbar_container.
     */
    private fun bindView(view: View) {
        swipeRefreshView = view.findViewById(R.id.pull_refresh_list)
        recyclerView = view.findViewById(android.R.id.list)
        fragmentRoot = view.findViewById(R.id.snackbar_container)
        scrollBar = view.findViewById(R.id.drag_scroll_bar)
    }

    /**
     * Returns what the view model reports for each action. Select all and unknown items leave it
     * false. Delete also passes the adapter's item count next to the selection.
     */
    @Suppress("ComplexMethod", "LongMethod")
    override fun onMenuItemClick(item: MenuItem): Boolean {
        var uiEvent = false

        val id = item.itemId
        if (id == R.id.action_move_to_trash) {
            // Copy, move, download and delete read the multi-item selection, while rename and
            // share further down read the single selectedResource.
            val resourcesToRemove = selectionTracker.selectedResources
            uiEvent = viewModel.onActionDelete(resourcesToRemove, adapter.itemCount)
        } else if (id == R.id.action_copy) {
            val resourcesToCopy = selectionTracker.selectedResources
            uiEvent = viewModel.onActionCopy(resourcesToCopy)
        } else if (id == R.id.action_move) {
            val resourcesToMove = selectionTracker.selectedResources
            uiEvent = viewModel.onActionMove(resourcesToMove)
        } else if (id == R.id.action_select_all) {
            filesActionMode.selectAllItems()
            tracker.callTracker(TrackerSection.ITEM_SELECT_ALL)
        } else if (id == R.id.action_download) {
            val resourcesToDownload = selectionTracker.selectedResources
            uiEvent = viewModel.onActionDownload(resourcesToDownload)
        } else if (id == R.id.action_rename) {
            val resourceToRename = selectionTracker.selectedResource
            uiEvent = viewModel.onActionRename(resourceToRename)
        } else if (id == R.id.action_edit_share) {
            val resourceToShare = selectionTracker.selectedResource
            uiEvent = viewModel.onActionShare(resourceToShare)
            tracker.callTracker(TrackerSection.SHARE_EDIT_SHARE_CLICKED)
        } else {
            Timber.w("Wow! We have got a strange menu item clicked: ${item.title} with id $id")
        }

        return uiEvent
    }

    /**
     * Empty trash is part of the shared menu resource but is hidden here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cloud_menu_resource_list, menu)
        menu.findItem(R.id.menu_empty_trash).isVisible = false
    }

    /**
     * Search, new folder and upload act on the folder shown; the search replaces the explorer
     * until back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search replaces this fragment in its own container, the fragment id, and goes on the
        // back stack, so back returns to the explorer.
        when (item.itemId) {
            R.id.menu_search -> parentFragmentManager.beginTransaction()
                .replace(id, SearchFragment.newInstance(viewModel.currentResourceId), SearchFragment.TAG)
                .addToBackStack(null)
                .commit()
            R.id.menu_new_folder -> uiManager.showNewFolderDialog(viewModel.currentResourceId)
            // Opens the system document picker for any openable type, with multiple selection
            // allowed.
            R.id.menu_import_document -> startActivityForResult(
                Intent.createChooser(
                    Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true),
                    getString(R.string.cloud_get_content_chooser_title)
                ),
                REQUEST_CODE_PICK_FILES
            )
            else -> return super.onOptionsItemSelected(item)
        }
        // Every branch except the fallback reports the item as handled.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val accountId = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccountId
        // Uploads into the folder shown only when the picker succeeded and an account is selected.
        // Otherwise the result is dropped.
        if (requestCode == REQUEST_CODE_PICK_FILES && resultCode == Activity.RESULT_OK && accountId != null) {
            uiManager.uploadOrShowConflicts(viewModel.currentResourceId, IntentResolver.getUris(data), false, accountId, false)
        }
    }

    override fun onStartActionMode() {

    }

    override fun onSelectionChanged() {

    }

    override fun onFinishActionMode(isFinish: Boolean) {

    }

    /**
     * A pull reloads the folder and, when an account is selected, also asks its communicator for
     * user info and system folders.
     */
    override fun onRefresh() {
        viewModel.requestFolderContent()
        // the pull brings the usage figures up to date too, and with them the storage notification
        ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.smartDriveCommunicator
            ?.downloadUserInfosAndSystemFolders()
        tracker.callTracker(TrackerSection.ACTION_MANUAL_REFRESH)
    }

    /**
     * The folder is requested on every start, including returning from an opened file or another
     * screen.
     */
    override fun onStart() {
        super.onStart()
        viewModel.requestFolderContent()
    }

    /**
     * Unregisters only when registered, since EventBus throws on unregistering an unknown
     * subscriber.
     */
    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    /**
     * One-shot: the fragment unregisters on the first finished download, then opens that resource
     * among the adapter's current items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadProgressDialogFragment.DownloadFinishedEvent) {
        EventBus.getDefault().unregister(this)
        fileHandler.viewFile(requireActivity(), event.resource, adapter.items,
            resources.getDimensionPixelSize(R.dimen.cloud_file_grid_thumb_size))
    }

    /**
     * Called through NavigationStateResetter to jump back to the root folder.
     */
    override fun resetNavigationState() {
        viewModel.goBackToRoot()
    }

    /**
     * These flags tell FilesActionMode which actions to offer. Select all and download report
     * false, while copy, move, share, rename and delete report true.
     */
    override fun isSelectAllOptionEnabled() = false

    override fun isCopyAndMoveEnabled() = true

    override fun isSharingEnabled() = true

    override fun isRenameAndDeleteEnabled() = true

    override fun isDownloadOptionEnabled() = false

    override fun isOpenInFolderOptionEnabled() = false

    override fun isAllinOne() = false

    /**
     * The tag depends only on the ExplorerType, so the normal and trash explorers are told apart.
     */
    override fun getNavigationTag(): String = explorerType.tag

    /**
     * Inner class, so it reads the fragment's selection tracker, scroll bar and view model
     * directly.
     */
    private inner class OnItemClickListener : AbstractResourceViewHolder.OnItemClickListener {
        /**
         * A long press (shouldStartSelectionMode) toggles the item. A plain tap navigates or opens
         * only while nothing is selected. A plain tap during a selection does nothing.
         */
        override fun onItemClicked(position: Int, explorerItem: Resource, shouldStartSelectionMode: Boolean) {
            when {
                shouldStartSelectionMode -> {
                    selectionTracker.toggleSelection(explorerItem)
                }

                !selectionTracker.hasSelection() -> {
                    scrollBar?.let {
                        TouchEventDispatcher.actionUp(it)
                    }

                    // Stored before clickOnResource so that restoreScrollPosition can return here
                    // when this folder's content is delivered again.
                    storeCurrentScrollPosition()
                    // Files are also handed to fileHandler. Every tapped resource, container or
                    // not, is still passed to clickOnResource.
                    if (!explorerItem.isContainer) {
                        // another file than media may be downloaded first, and opens when that is done
                        if (!explorerItem.isMedia && !EventBus.getDefault().isRegistered(this@ExplorerFragment)) {
                            EventBus.getDefault().register(this@ExplorerFragment)
                        }
                        fileHandler.viewFile(requireActivity(), explorerItem, adapter.items,
                            resources.getDimensionPixelSize(R.dimen.cloud_file_grid_thumb_size))
                    }
                    viewModel.clickOnResource(explorerItem)
                }
            }
        }
    }

    /**
     * Assigned at the end of onCreateView. The show methods need it, which the observers' delivery
     * timing ensures.
     */
    private lateinit var emptyStateViewManager: EmptyStateViewManager

    /**
     * Each type carries the tag returned by getNavigationTag.
     */
    enum class ExplorerType(val tag: String) {
        EXPLORER("ExplorerFragment"),
        TRASH_EXPLORER("ExplorerFragment_trash")
    }
}
