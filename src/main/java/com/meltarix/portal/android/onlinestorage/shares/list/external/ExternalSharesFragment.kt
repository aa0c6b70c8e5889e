/*
 * Shows the external shares as one page of a ViewPager inside a parent SharesFragment, with list
 * data, errors and loading state coming from ExternalSharesViewModel LiveData. onViewCreated wires
 * everything in a fixed order: views, then adapter, then selection tracker, then the swipe-refresh
 * coordinator, and only then the view model and its observers. Each selection change goes through
 * updateSelectionState, which starts or finishes a contextual action mode and toggles the drawer,
 * bottom navigation and bottom padding. Deleting opens ExternalSharesDeleteDialog, whose
 * confirmation calls back into this class to delete the selected resources and clear the
 * selection.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionSwipeRefreshCoordinator
import com.meltarix.portal.android.onlinestorage.fragment.OptionsMenuGuardian
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment
import com.meltarix.portal.android.onlinestorage.shares.list.external.adapter.ExternalShareListAdapter
import com.meltarix.portal.android.onlinestorage.shares.list.external.adapter.ExternalShareListViewHolder
import com.meltarix.portal.android.onlinestorage.shares.list.external.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.shares.list.external.selection.ExternalShareListItemKeyProvider
import com.meltarix.portal.android.onlinestorage.shares.list.external.selection.ExternalShareListSelectionTracker
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.selectedCount
import com.meltarix.portal.android.onlinestorage.widget.SwipeRefreshLayoutFixedEmptyView
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Implements the delete dialog's ClickListener so the confirmation lands in
 * onDialogDeleteExternalShareClicked.
 */
@Suppress("TooManyFunctions")
class ExternalSharesFragment : Fragment(), ExternalSharesDeleteDialog.ClickListener {

    /**
     * The injected fields are filled in onCreate, so they must not be read before then;
     * onViewCreated relies on the factory.
     */
    @Inject
    lateinit var externalSharesViewModelFactory: ExternalSharesViewModelFactory
    @Inject
    lateinit var exceptionHelper: ExceptionHelper
    @Inject
    lateinit var hostApi: HostApi

    /**
     * Set only when the attaching context implements HostActivityApi; updateSelectionState reads
     * it on every selection change.
     */
    private lateinit var hostActivityApi: HostActivityApi
    private lateinit var sharesActionMode: ExternalSharesActionMode
    private lateinit var viewPager: ViewPager
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshView: SwipeRefreshLayoutFixedEmptyView
    private lateinit var fragmentRoot: CoordinatorLayout

    private lateinit var externalSharesViewModel: ExternalSharesViewModel
    private lateinit var adapter: ExternalShareListAdapter
    private lateinit var selectionTracker: ExternalShareListSelectionTracker
    private lateinit var emptyStateViewManager: EmptyStateViewManager
    /**
     * Non-null while the selection action mode is on screen; it is cleared in onDestroyActionMode
     * and in pageChangeListener.
     */
    private var currentActionMode: ActionMode? = null

    /**
     * Registered with the parent between onStart and onStop; leaving this page finishes the action
     * mode, and onDestroyActionMode then clears the selection.
     */
    private val pageChangeListener = object : SharesFragment.PageChangeListener {
        override fun onPageChanged() {
            if (currentActionMode != null) {
                currentActionMode!!.finish()
                currentActionMode = null
            }
        }
    }

    /**
     * One OnItemClickListener is built per creator and passed to every view holder it creates.
     */
    inner class ShareListItemViewHolderCreator(val context: Context) : ViewHolderCreator<ExternalShareListViewHolder> {

        private val onItemClickListener = OnItemClickListener(this)

        override fun create(parent: ViewGroup): ExternalShareListViewHolder {
            return ExternalShareListViewHolder.create(parent, onItemClickListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        // Created once per fragment, so the callback keeps its saved status bar color across
        // action mode sessions.
        sharesActionMode = ExternalSharesActionMode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_fragment_shares_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyStateViewManager = EmptyStateViewManager(view)

        // The order matters: initializeList needs recyclerView from bindViews, the tracker's key
        // provider needs the adapter, and the coordinator needs the tracker.
        bindViews(view)
        initializeList()
        setupSelectionTracker()
        setupSelectionSwipeRefreshCoordinator()

        // Scoped to this fragment, so the same view model is reused across view recreation;
        // initialize runs on every onViewCreated.
        externalSharesViewModel = ViewModelProviders
                .of(this, externalSharesViewModelFactory)[ExternalSharesViewModel::class.java]
        externalSharesViewModel.initialize()
        initializeSharesLiveData()

        // Restored only after the tracker and its observer exist, so onSelectionRestored can
        // reopen the action mode.
        savedInstanceState?.let {
            selectionTracker.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resyncs the action mode, drawer and padding with whatever selection exists when the page
        // comes back.
        updateSelectionState()
    }

    override fun onStart() {
        super.onStart()
        // The cast throws ClassCastException if the parent is not a SharesFragment.
        val parent = parentFragment as SharesFragment
        parent.addPageChangeListener(pageChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates nothing without a parent fragment or when OptionsMenuGuardian refuses;
        // decideOptionsMenuVisibility decides whether this runs at all.
        parentFragment?.let {
            val allowedToAddOptionsMenu = OptionsMenuGuardian.isAllowedToAddOptionsMenu(
                    it,
                    hostApi.isAllInOne()
            )

            if (allowedToAddOptionsMenu) {
                inflater.inflate(R.menu.cloud_menu_external_sharelist_options, menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (R.id.menu_select_all == item.itemId) {
            performAllItemsSelection()
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivityApi) {
            hostActivityApi = context
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the selection as strings so onViewCreated can restore it after recreation.
        selectionTracker?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        // Mirrors the registration in onStart.
        val parent = parentFragment as SharesFragment
        parent.removePageChangeListener(pageChangeListener)
        super.onStop()
    }

    private fun bindViews(view: View) {
        // Requires this fragment's root view to be a direct child of a ViewPager; the pager is
        // used for the visibility check.
        viewPager = view.parent as ViewPager
        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshView = view.findViewById(R.id.pull_refresh_list)
        fragmentRoot = view.findViewById(R.id.container_layout)
    }

    private fun initializeSharesLiveData() {
        // Bound to viewLifecycleOwner so the observers go away with the view; each emission
        // replaces the adapter list and then re-evaluates the empty state and the menu.
        externalSharesViewModel.sharesList.observe(viewLifecycleOwner, Observer<List<ExternalShareListItem>> { shares ->
            adapter.setList(shares!!)

            setEmptyState(shares.isEmpty())

            decideOptionsMenuVisibility()
        })
        externalSharesViewModel.errorState.observe(viewLifecycleOwner, Observer<Throwable> { exception ->
            if (isFragmentCurrentlyVisibleInViewPager) {
                exceptionHelper.handleException(fragmentRoot, exception)
            }
        })
        externalSharesViewModel.loadingState.observe(viewLifecycleOwner, Observer<LoadingState> { loadingState ->
            swipeRefreshView.isRefreshing = loadingState == LoadingState.NETWORK_LOADING
            setNetworkErrorState(loadingState!!)
        })
    }

    private fun initializeList() {
        swipeRefreshView.setView(recyclerView)
        // A pull to refresh only asks the view model to reload; the loadingState observer drives
        // the spinner afterwards.
        swipeRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                externalSharesViewModel.refreshShares()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(context)
        val viewHolderCreator = ShareListItemViewHolderCreator(requireContext())

        val selectionChecker = object : SelectionChecker<ExternalShareListItem>() {
            override fun isSelected(item: ExternalShareListItem): Boolean {
                // Only Resource items can be selected; any other ExternalShareListItem subtype
                // always renders as not selected.
                return if (item is ExternalShareListItem.Resource) {
                    selectionTracker.isSelected(item)
                } else {
                    false
                }
            }
        }
        adapter = ExternalShareListAdapter(viewHolderCreator, selectionChecker)
        recyclerView.adapter = this.adapter
    }

    private fun setupSelectionTracker() {
        // The fragment tag is the tracker's selection id, so the fragment must have been added
        // with a tag or `!!` throws.
        val selectionId = this.tag!!

        // String storage means keys are saved to the Bundle as strings in onSaveInstanceState.
        val selectionTracker = SelectionTracker.Builder(
                selectionId, recyclerView,
                ExternalShareListItemKeyProvider(adapter),
                SelectionItemDetailsLookup(recyclerView),
                StorageStrategy.createStringStorage()
        ).build()

        // The wrapper combines the tracker with the adapter and supplies selectedResourcesCount,
        // selectAll and selectedResources used throughout.
        this.selectionTracker = ExternalShareListSelectionTracker(selectionTracker, adapter)
        setSelectionChangedListener()
    }

    private fun setupSelectionSwipeRefreshCoordinator() {
        SelectionSwipeRefreshCoordinator(this.selectionTracker, this.recyclerView, this.swipeRefreshView).coordinate()
    }

    private fun setSelectionChangedListener() {

        // Restore goes through the same path as a change, so a restored selection shows the action
        // mode again.
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<Any>() {
            override fun onSelectionChanged() {
                updateSelectionState()
            }

            override fun onSelectionRestored() {
                updateSelectionState()
            }
        })
    }

    private fun setEmptyState(isListEmpty: Boolean) {
        // showState runs only for an empty list; setVisible hides the empty view otherwise.
        if (isListEmpty) {
            emptyStateViewManager.showState(
                    R.string.cloud_external_empty_state_shares_title,
                    R.string.cloud_external_empty_state_shares_subtitle,
                    R.drawable.cloud_avd_empty_shares
            )
        }
        emptyStateViewManager.setVisible(isListEmpty)
        recyclerView.visibility = if (isListEmpty) View.GONE else View.VISIBLE
    }

    private fun setNetworkErrorState(currentState: LoadingState) {
        // Only NETWORK_ERROR touches the views. If the adapter still holds old items, the list
        // stays visible and no failure message appears; an empty adapter shows the load failure
        // state instead.
        if (currentState == LoadingState.NETWORK_ERROR) {
            val showEmptyState = adapter.isEmpty()

            if (showEmptyState) {
                emptyStateViewManager.showState(R.string.cloud_content_load_failure)
            }

            emptyStateViewManager.setVisible(showEmptyState)
            recyclerView.visibility = if (showEmptyState) View.GONE else View.VISIBLE
        }
    }

    private val isFragmentCurrentlyVisibleInViewPager: Boolean
        get() = viewPager.currentItem == 1

    private fun decideOptionsMenuVisibility() {
        // With zero items the fragment reports no options menu, so Select all disappears; a single
        // item brings it back.
        val fragmentShouldHaveOptionsMenu = adapter.let {
            it.itemCount > 0
        }
        setHasOptionsMenu(fragmentShouldHaveOptionsMenu)
    }


    private fun updateSelectionState() {
        // For example, 3 selected starts or updates the action mode with count 3 and locks the
        // drawer; 0 finishes the action mode and unlocks it.
        val selectedCount = selectionTracker.selectedResourcesCount
        if (selectedCount > 0) {
            showSelectionCount(selectedCount)
            hostActivityApi.enableDrawer(false)
        } else {
            hideSelectionCount()
            hostActivityApi.enableDrawer(true)
        }
    }

    private fun showSelectionCount(selectedCount: Int) {
        // The action mode starts only once. Later changes update the count and invalidate it, so
        // onPrepareActionMode recomputes which items are visible.
        if (currentActionMode == null) {
            val activity = activity as AppCompatActivity
            currentActionMode = activity.startSupportActionMode(sharesActionMode)
        }
        currentActionMode?.let { selectedCount(it, selectedCount, resources) }
        currentActionMode?.invalidate()
        // In selection mode the bottom navigation is hidden, so the bottom padding is dropped;
        // liftListView restores it afterwards.
        setListFullSize()
        hostActivityApi.hideBottomNavigation()
    }

    private fun hideSelectionCount() {
        // Padding and navigation are restored only if an action mode was active; finish on a null
        // mode is skipped by the safe call.
        if (currentActionMode != null) {
            liftListView()
            hostActivityApi.showBottomNavigation()
        }
        currentActionMode?.finish()
    }

    private fun setListFullSize() {
        fragmentRoot.setPadding(0, 0, 0, 0)
    }

    private fun liftListView() {
        val liftSize = getBaseBottomPadding()
        fragmentRoot.setPadding(0, 0, 0, liftSize)
    }

    private fun getBaseBottomPadding(): Int {
        // The dimension in pixels is truncated, so 56.7 becomes 56.
        return activity!!.resources.getDimension(R.dimen.cloud_bottom_padding).toInt()
    }

    override fun onDialogDeleteExternalShareClicked() {
        Timber.d("Deleting external shares: " + selectionTracker.selectedResources)
        // toList copies the selected resources before deselectSelectedItems clears them, so the
        // view model still gets the items.
        externalSharesViewModel.deleteShare(selectionTracker.selectedResources.toList())
        deselectSelectedItems()
    }

    private fun performAllItemsSelection() {
        selectionTracker.selectAll()
        // The state is refreshed directly after selecting all, so the count and menu update right
        // away.
        updateSelectionState()
    }

    private fun deselectSelectedItems() {
        selectionTracker.clearSelection()
        updateSelectionState()
    }

    private inner class ExternalSharesActionMode : ActionMode.Callback {

        /**
         * -1 marks that no original color has been captured yet; the color is captured before the
         * first change and restored in onDestroyActionMode.
         */
        private var defaultStatusBarColor = -1

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (activity != null) {
                val menuInflater = activity!!.menuInflater
                menuInflater?.inflate(R.menu.cloud_menu_external_sharelist_actions, menu)
            }
            // The mode starts when the first item is selected, so 1 is shown first;
            // showSelectionCount then sets the real count.
            selectedCount(mode, 1, resources)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (activity != null) {
                if (defaultStatusBarColor == -1) {
                    defaultStatusBarColor = activity!!.window.statusBarColor
                }

                // Draws the status bar color over the toolbar color, so any transparency in it is
                // blended with the toolbar.
                val statusBarColor = ColorUtils.compositeColors(
                        resources.getColor(R.color.statusBarColor),
                        resources.getColor(R.color.cloud_toolbar_color)
                )
                activity!!.window.statusBarColor = statusBarColor
            }

            var itemsToShow = true
            if (adapter != null) {
                // Delete shows only when something is selected; Select all hides once every item
                // is selected.
                val actionsVisible = selectionTracker.selectedResourcesCount > 0
                val selectAllVisible = !selectionTracker.areAllItemsSelected()
                menu.findItem(R.id.action_delete).isVisible = actionsVisible
                menu.findItem(R.id.menu_select_all).isVisible = selectAllVisible
            } else {
                Timber.w("trying to prepare actionmode but no adapter available")
                itemsToShow = false
            }
            return itemsToShow
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val itemId = item.itemId
            if (R.id.action_delete == itemId) {
                // Shown through childFragmentManager with the selected count; confirming leads to
                // onDialogDeleteExternalShareClicked.
                val dialog = ExternalSharesDeleteDialog.newInstance(selectionTracker.selectedResourcesCount)
                dialog.show(childFragmentManager)
                return true
            } else if (R.id.menu_select_all == itemId) {
                performAllItemsSelection()
                return true
            }
            return false
        }

        /**
         * Any way the mode closes, such as back or a page change, restores the status bar and
         * clears the selection.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            if (activity != null) {
                activity!!.window.statusBarColor = defaultStatusBarColor
                defaultStatusBarColor = -1
            }
            deselectSelectedItems()
            currentActionMode = null
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ExternalSharesFragment.
         */
        @JvmStatic
        fun newInstance(): ExternalSharesFragment {
            // Takes no arguments, so the fragment needs no Bundle.
            return ExternalSharesFragment()
        }
    }
}
