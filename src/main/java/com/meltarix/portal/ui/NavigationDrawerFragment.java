/*
 * Builds the navigation drawer's folder list for one account: a CursorLoader queries the mail
 * provider for that account's non-virtual folders and feeds a FolderListAdapter, which is shown in
 * a CollapsableListView with a header holding AccountListFragment and a footer with a show-more
 * toggle, an upselling link and a help link. The account and selected folder ids come from the
 * arguments on first creation and from saved state afterwards. They are kept in accountId and
 * folderId, which update() and setSelectedFolder() change later. A view model publishes a
 * SmartInboxNavDrawerEntriesVisibility that decides whether each smart-inbox category entry is
 * hidden, active, or shown as an inactive teaser with a badge. Taps on folders and categories go
 * to the MailListFragment reached through the host activity, close the drawer and send tracking
 * calls. The refresh button enqueues a folder listing and spins until a ListFoldersCompletedEvent
 * or a new cursor arrives.
 */
package com.meltarix.portal.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.brand.BrandHelper;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi;
import com.meltarix.portal.android.lib.ott.OTTJump;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.lib.util.AttributeUtils;
import com.meltarix.portal.android.lib.util.DeviceUtils;
import com.meltarix.portal.android.lib.util.LoadSaveManager;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.event.ListFoldersCompletedEvent;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackActivity;
import com.meltarix.portal.helper.FolderHelper;
import com.meltarix.portal.helper.Interactions;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.SmartInboxNavDrawerEntriesVisibility;
import com.meltarix.portal.manager.UpsellingConfigBlock;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity;
import com.meltarix.portal.trackandtrace.ui.orders.MyOrdersActivity;
import com.meltarix.portal.trackandtrace.views.IconAppCompatTextView;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.account.AccountListFragment;
import com.meltarix.portal.ui.checkmarkscreen.CheckMarkActivity;
import com.meltarix.portal.ui.folder.CollapsableListView;
import com.meltarix.portal.ui.folder.FolderListAdapter;
import com.meltarix.portal.ui.folder.FolderListFooterClickListener;
import com.meltarix.portal.ui.folder.FolderSelectedListener;
import com.meltarix.portal.ui.maillist.view.MailListFragment;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.ui.settings.SettingsActivity;
import com.meltarix.portal.upselling.NavigationDrawerFooterItemDecider;
import com.meltarix.portal.upselling.UpsellingOttJump;
import com.meltarix.portal.util.viewmodel.EventObserver;

import de.web.mobile.android.mail.R;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Serves as its own loader callback for the folder cursor and its own item click listener for the
 * list. The host activity must implement HostActivityApi, because several methods cast
 * getActivity() to it without a type check.
 */
public class NavigationDrawerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, NavigationDrawerFragmentApi {

    /**
     * Key for the selected folder id.
     */
    protected static final String FOLDER_ID_KEY = "NavigationDrawerFragment.FolderId";

    /**
     * Key for the selected account id.
     */
    protected static final String ACCOUNT_ID_KEY = "NavigationDrawerFragment.AccountId";

    /** Onboarding Campaign */
    public static final String NAV_DRAWER_ONBOARDING_CAMPAIGN = "onboarding_navdrawer";

    /** Premium link Campaign */
    private static final String PREMIUM_LINK_NAVDRAWER_CAMPAIGN = "premium_link_navdrawer";

    public static final String TAG = NavigationDrawerFragment.class.getCanonicalName();

    /**
     * Obtained from MailProvider once when the class loads, so initLoader, restartLoader and
     * destroyLoader in this fragment all address the same folder loader.
     */
    private static final int LOADER_ID = MailProvider.getUniqueLoaderId();

    /**
     * Milliseconds per full turn of the refresh icon; the turn repeats until
     * stopFolderRefreshAnimation drops the repeat count.
     */
    private static final int FOLDER_REFRESH_ANIMATION_DURATION = 800;


    /**
     * These injected fields are filled by the inject call in onCreate and must not be used before
     * it.
     */
    @Inject
    PinLockManager pinLockManager;

    @Inject
    FolderProviderClient folderProviderClient;

    @Inject
    MailModuleTracker trackerHelper;

    @Inject
    PersistentCommandEnqueuer persistentCommandEnqueuer;

    @Inject
    PayMailManager payMailManager;

    @Inject
    UpsellingConfigBlock upsellingConfig;

    @Inject
    NavigationDrawerViewModelFactory navigationDrawerViewModelFactory;

    @Inject
    FeatureManager featureManager;

    /**
     * Scoped to this fragment through ViewModelProvider, so it outlives a rebuild of the
     * fragment's view.
     */
    private  NavigationDrawerViewModel viewModel;

    /**
     * Detected once in onCreate and passed to the footer decider when it chooses whether to show
     * upselling.
     */
    private int applicationBrand;

    /**
     * Id of the folder shown as selected; onItemClick and openSmartInboxCategory compare a tapped
     * id with it to choose between switching folders and just closing the drawer.
     */
    protected long folderId;

    /**
     * Account whose folders are loaded; the value -100 hides the refresh and settings icons and
     * the footer text, and makes folder clicks track type 0.
     */
    protected long accountId;

    private CollapsableListView navigationDrawerListView;

    /**
     * Starts empty and is filled lazily by getFolderSelectedListener; the weak reference does not
     * keep the mail list fragment alive.
     */
    private WeakReference<MailListFragment> mailListFragmentWR = new WeakReference<>(null);

    /**
     * Replaced on every refresh start; stopping only sets its repeat count to zero so the current
     * turn can finish.
     */
    private RotateAnimation folderRefreshAnimation;

    /**
     * Blocks further refresh taps until stopFolderRefreshAnimation runs, either from a
     * ListFoldersCompletedEvent or from a loader delivery.
     */
    private boolean folderRefreshStarted;

    private AccountListFragment accountFragment;

    /**
     * Resolved from preferences by accountId in onCreate and again in update(); the refresh tap
     * enqueues nothing when it is null.
     */
    private Account account;

    private FolderListAdapter adapter;

    private ViewGroup lockAppContainer;

    /**
     * Created in onCreateView and changed in onResume to make bottom room for the lock-app row.
     */
    private LinearLayout.LayoutParams containerLayoutParams;

    private View folderRefreshButton;

    private View folderSettingsButton;

    private View viewUpselling;

    private View viewHelp;

    private View footerSeparatorView;

    private TextView footerTextView;

    /**
     * Theme drawable for selectableItemBackground, put back on smart-inbox entries that lose the
     * selection highlight.
     */
    private int selectableItemBackgroundResourceId;


    /**
     * Decides, from the URL, account, brand and pay-mail status, whether the footer shows the
     * upselling link.
     */
    private NavigationDrawerFooterItemDecider navigationDrawerFooterItemDecider;

    private View smartInboxWizardClickableArea;

    private View smartInboxWizardActivateLabel;

    private IconAppCompatTextView ordersTitleTextView;

    private IconAppCompatTextView newsletterTitleTextView;

    private IconAppCompatTextView generalTitleTextView;

    private IconAppCompatTextView conversationsTitleTextView;

    private IconAppCompatTextView socialMediaTitleTextView;

    private View smartInboxLabel;

    private View smartInboxSeparator;

    private View myOrdersNewBadge;

    private View newsletterNewBadge;

    private View generalNewBadge;

    private View socialMediaNewBadge;

    /**
     * These stay -1 until openSmartInboxCategory looks up the matching category folder;
     * setSelectedFolder compares them with the selected id to highlight an entry.
     */
    private long newsletterFolderId = -1;

    private long generalFolderId = -1;

    private long conversationsFolderId = -1;

    private long socialMediaFolderId = -1;

    /**
     * Set by the scroll listener while the last list item, the footer, is in view;
     * trackPremiumLinkIfVisible reads it.
     */
    private boolean isFooterOnScreen = false;

    /**
     * Makes the upselling view tracking fire once per footer appearance; it is cleared when the
     * footer scrolls out or by resetPremiumLinkTrackingState.
     */
    private boolean footerVisibilityTracked = false;

    /**
     * Expects args holding ACCOUNT_ID_KEY and FOLDER_ID_KEY longs, which onCreate reads when there
     * is no saved state.
     */
    public static NavigationDrawerFragment newInstance(final Bundle args) {
        final NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because the view model factory and the other injected
        // fields are used just below.
        ComponentProvider.getApplicationComponent().inject(this);
        // Arguments are read only on first creation; after recreation the saved ids win, because
        // update() or setSelectedFolder() may have changed them since the fragment was built.
        if (savedInstanceState == null) {
            accountId = getArguments().getLong(ACCOUNT_ID_KEY);
            folderId = getArguments().getLong(FOLDER_ID_KEY);
        }else{
            accountId = savedInstanceState.getLong(ACCOUNT_ID_KEY);
            folderId = savedInstanceState.getLong(FOLDER_ID_KEY);
        }

        viewModel = new ViewModelProvider(this, navigationDrawerViewModelFactory).get(NavigationDrawerViewModel.class);

        // Reads the theme through requireContext, so it only works once the fragment is attached,
        // as it is in onCreate.
        selectableItemBackgroundResourceId = initSelectableItemBackgroundResourceId();
        // Created here rather than in onCreateView, so the same adapter and its cursor outlive
        // recreation of the view.
        adapter = new FolderListAdapter(requireActivity(), folderId);
        adapter.setSelectedFolderId(folderId);
        navigationDrawerFooterItemDecider = new NavigationDrawerFooterItemDecider();
        applicationBrand = BrandHelper.detectBrand(ComponentProvider.getApplicationComponent().getApplication());
        account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        // initLoader reuses a loader with this id if the LoaderManager still holds one; otherwise
        // onCreateLoader starts a new query for accountId.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader ends its query; onLoaderReset then clears the adapter if the
        // fragment is still added.
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    /**
     * Request code for the settings screen opened from the toolbar menu, so onActivityResult can
     * pick out its result.
     */
    private static final int REQUEST_CODE_SETTINGS = 100;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result is handled here; the purchase outcome is read from the iap_*
        // extras.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (data != null) {
                final boolean success = data.getBooleanExtra("iap_success", false);
                final String purchaseToken = data.getStringExtra("iap_purchase_token");
                final String campaign = data.getStringExtra("iap_campaign");
                final String sku = data.getStringExtra("iap_sku");

                // The checkmark screen opens only for a successful result carrying both a token
                // and a campaign; the sku may be null and is passed on unchanged.
                if (success && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(campaign)) {
                    closeDrawer();
                    final Intent intent = CheckMarkActivity.getIntent(getActivity(), purchaseToken, campaign, sku);
                    startActivity(intent);
                }
            }
        }
    }

    private void closeDrawer() {
        // The cast throws ClassCastException if the host does not implement HostActivityApi; the
        // null check only covers a detached fragment.
        final HostActivityApi activity = (HostActivityApi) getActivity();
        if (null != activity) {
            activity.closeDrawer();
        }
    }

    /**
     * Receives the view model's state through the observer set in onCreateView. When the whole
     * section is off, every entry, badge and teaser part is hidden together; otherwise each entry
     * is set from its own state.
     */
    private void updateTrackAndTraceViewVisibility(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        if (smartInboxNavDrawerEntriesVisibility.isSmartInboxSectionVisible()) {
            smartInboxSeparator.setVisibility(View.VISIBLE);
            smartInboxLabel.setVisibility(View.VISIBLE);

            updateTeaserVisibility(smartInboxNavDrawerEntriesVisibility);
            updateMyOrdersEntry(smartInboxNavDrawerEntriesVisibility);
            updateNewsletterEntry(smartInboxNavDrawerEntriesVisibility);
            updateGeneralEntry(smartInboxNavDrawerEntriesVisibility);
            updateConversationsEntry(smartInboxNavDrawerEntriesVisibility);
            updateSocialMediaEntry(smartInboxNavDrawerEntriesVisibility);

        } else {
            smartInboxSeparator.setVisibility(View.GONE);

            ordersTitleTextView.setVisibility(View.GONE);
            newsletterTitleTextView.setVisibility(View.GONE);
            generalTitleTextView.setVisibility(View.GONE);

            myOrdersNewBadge.setVisibility(View.GONE);
            newsletterNewBadge.setVisibility(View.GONE);
            generalNewBadge.setVisibility(View.GONE);
            socialMediaNewBadge.setVisibility(View.GONE);

            smartInboxWizardActivateLabel.setVisibility(View.GONE);
            smartInboxWizardClickableArea.setVisibility(View.GONE);

            smartInboxLabel.setVisibility(View.GONE);

            conversationsTitleTextView.setVisibility(View.GONE);
            socialMediaTitleTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the onboarding wizard's clickable area and its activate label together.
     */
    private void updateTeaserVisibility(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        if (smartInboxNavDrawerEntriesVisibility.isTeaserVisible()) {
            smartInboxWizardClickableArea.setVisibility(View.VISIBLE);
            smartInboxWizardActivateLabel.setVisibility(View.VISIBLE);
        } else {
            smartInboxWizardClickableArea.setVisibility(View.GONE);
            smartInboxWizardActivateLabel.setVisibility(View.GONE);
        }
    }

    /**
     * VISIBLE shows a clickable entry with the selector colour, the normal icon and no badge. GONE
     * hides both entry and badge. TEASER shows a greyed, non-clickable entry with the inactive
     * icon and the new badge.
     */
    private void updateNewsletterEntry(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        switch (smartInboxNavDrawerEntriesVisibility.getNewsletterCategoryState()) {
            case VISIBLE:
                newsletterTitleTextView.setVisibility(View.VISIBLE);
                newsletterTitleTextView.setTextColor(getResources().getColorStateList(R.color.selector_nav_drawer_folder_text_color));
                newsletterTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_newsletter);
                newsletterTitleTextView.setClickable(true);
                newsletterNewBadge.setVisibility(View.GONE);
                break;
            case GONE:
                newsletterTitleTextView.setVisibility(View.GONE);
                newsletterNewBadge.setVisibility(View.GONE);
                break;
            case TEASER:
                newsletterTitleTextView.setVisibility(View.VISIBLE);
                newsletterTitleTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_myorder_inactive_color));
                newsletterTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_newsletter_inactive);
                newsletterTitleTextView.setClickable(false);
                newsletterNewBadge.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same three-state mapping as the newsletter entry, with the general category's icons
     * and badge.
     */
    private void updateGeneralEntry(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        switch (smartInboxNavDrawerEntriesVisibility.getGeneralCategoryState()) {
            case VISIBLE:
                generalTitleTextView.setVisibility(View.VISIBLE);
                generalTitleTextView.setTextColor(getResources().getColorStateList(R.color.selector_nav_drawer_folder_text_color));
                generalTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_general);
                generalTitleTextView.setClickable(true);
                generalNewBadge.setVisibility(View.GONE);
                break;
            case GONE:
                generalTitleTextView.setVisibility(View.GONE);
                generalNewBadge.setVisibility(View.GONE);
                break;
            case TEASER:
                generalTitleTextView.setVisibility(View.VISIBLE);
                generalTitleTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_myorder_inactive_color));
                generalTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_general_inactive);
                generalTitleTextView.setClickable(false);
                generalNewBadge.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Conversations has no badge and no inactive look, so its teaser state hides the entry just as
     * GONE does.
     */
    private void updateConversationsEntry(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        switch (smartInboxNavDrawerEntriesVisibility.getConversationsCategoryState()) {
            case VISIBLE:
                conversationsTitleTextView.setVisibility(View.VISIBLE);
                break;
            case GONE:
                conversationsTitleTextView.setVisibility(View.GONE);
                break;
            case TEASER:
                conversationsTitleTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same three-state mapping as the newsletter entry, with the social-media icons and
     * badge.
     */
    private void updateSocialMediaEntry(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        switch (smartInboxNavDrawerEntriesVisibility.getSocialMediaCategoryState()) {
            case VISIBLE:
                socialMediaTitleTextView.setVisibility(View.VISIBLE);
                socialMediaTitleTextView.setTextColor(getResources().getColorStateList(R.color.selector_nav_drawer_folder_text_color));
                socialMediaTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_social);
                socialMediaTitleTextView.setClickable(true);
                socialMediaNewBadge.setVisibility(View.GONE);
                break;
            case GONE:
                socialMediaTitleTextView.setVisibility(View.GONE);
                socialMediaNewBadge.setVisibility(View.GONE);
                break;
            case TEASER:
                socialMediaTitleTextView.setVisibility(View.VISIBLE);
                socialMediaTitleTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_myorder_inactive_color));
                socialMediaTitleTextView.setDrawableLeft(R.drawable.ic_mail_navigationdrawer_category_social_inactive);
                socialMediaTitleTextView.setClickable(false);
                socialMediaNewBadge.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same three-state mapping for the orders entry, with the order icons and the orders
     * badge.
     */
    private void updateMyOrdersEntry(final SmartInboxNavDrawerEntriesVisibility smartInboxNavDrawerEntriesVisibility) {
        switch (smartInboxNavDrawerEntriesVisibility.getOrdersCategoryState()) {
            case VISIBLE:
                ordersTitleTextView.setVisibility(View.VISIBLE);
                ordersTitleTextView.setTextColor(getResources().getColorStateList(R.color.selector_nav_drawer_folder_text_color));
                ordersTitleTextView.setDrawableLeft(R.drawable.ic_tnt_ordered);
                ordersTitleTextView.setClickable(true);
                myOrdersNewBadge.setVisibility(View.GONE);
                break;
            case GONE:
                ordersTitleTextView.setVisibility(View.GONE);
                myOrdersNewBadge.setVisibility(View.GONE);
                break;
            case TEASER:
                ordersTitleTextView.setVisibility(View.VISIBLE);
                ordersTitleTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_myorder_inactive_color));
                ordersTitleTextView.setDrawableLeft(R.drawable.ic_tnt_ordered_navigation_drawer_inactive);
                ordersTitleTextView.setClickable(false);
                myOrdersNewBadge.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Saving the current ids lets onCreate restore an account or folder chosen after creation,
     * instead of the original arguments.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putLong(ACCOUNT_ID_KEY, accountId);
        outState.putLong(FOLDER_ID_KEY, folderId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        final View view = inflater.inflate(R.layout.navigation_drawer_fragment, null);
        final View headerView = inflater.inflate(R.layout.folder_list_header, null);
        // Reuses an account fragment found under this tag in the child fragment manager, and
        // creates one only if none is found.
        accountFragment = (AccountListFragment) getChildFragmentManager().findFragmentByTag("AccountListFragment");
        if (accountFragment == null) {
            accountFragment = AccountListFragment.newInstance(true);
        }

        // Observed with the view lifecycle, so visibility updates reach only the views built by
        // this call.
        viewModel.getSmartInboxVisibilityUpdate().observe(getViewLifecycleOwner(),
                new EventObserver<>(this::updateTrackAndTraceViewVisibility));

        navigationDrawerListView = (CollapsableListView) view.findViewById(R.id.navigation_drawer_list);
        // The footer is built before setAdapter further down, because header and footer views are
        // added to the list before the adapter is set. Building it uses the adapter created in
        // onCreate.
        final View footerView = initFooterView(inflater);
        final View emptyView = inflater.inflate(R.layout.folder_list_empty_layout, null);

        initNavigationDrawerToolbar(view);

        navigationDrawerListView.setOnItemClickListener(this);
        navigationDrawerListView.setEmptyView(emptyView);
        // Header and footer are added as non-selectable rows; the header shifts adapter positions
        // by one, which onItemClick subtracts.
        navigationDrawerListView.addHeaderView(headerView, null, false);
        navigationDrawerListView.addFooterView(footerView, null, false);
        navigationDrawerListView.setVerticalScrollBarEnabled(false);
        navigationDrawerListView.setHorizontalScrollBarEnabled(false);
        navigationDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                Timber.v("onScrollStateChanged: %s", scrollState);
                // Runs the one-time tracking check when scrolling starts or settles, using the
                // footer flag that onScroll keeps current.
                trackPremiumLinkIfVisible();
            }

            @Override
            public void onScroll(final AbsListView absListView, 
            final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                Timber.v("firstVisibleItem: %s, visibleItemCount: %s, (totalItemCount: %s)", firstVisibleItem, visibleItemCount, totalItemCount);

                // The footer counts as visible when the last visible position reaches the total,
                // which includes header and footer. For example, first item 3 plus 10 visible
                // equals a total of 13. Leaving that range re-arms the one-time premium-link
                // tracking.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    Timber.v("Footer visible");
                    isFooterOnScreen = true;
                } else {
                    Timber.v("Footer not visible");
                    isFooterOnScreen = false;
                    footerVisibilityTracked = false;
                }
            }
        });

        // Must run before the listeners below and before setUpSmartInboxView, since they use the
        // views it looks up.
        initViews(view);

        navigationDrawerListView.setAdapter(adapter);
        navigationDrawerListView.setDivider(new ColorDrawable(AttributeUtils.getColorFromAttribute(requireActivity(), R.attr.folderlist_divider_color)));
        navigationDrawerListView.setDividerHeight(AttributeUtils.getSizeFromAttribute(requireActivity(), R.attr.folderlist_divider_size));

        // The flag stops repeat taps while a refresh runs; stopFolderRefreshAnimation clears it.
        folderRefreshButton.setOnClickListener(v -> {
            if (!folderRefreshStarted) {
                folderRefreshStarted = true;
                startFolderRefreshAnimation();
                // With no account the icon still spins and no listing is enqueued, so only the
                // next loader delivery or a sticky completion event ends the spin.
                if (null != account) {
                    account.setSpamSettingNextCheck(0);
                    trackerHelper.callTracker(MailTrackerSections.FOLDER_REFRESH);
                    persistentCommandEnqueuer.listFolders(accountId, true);
                }
            }
        });

        folderSettingsButton.setOnClickListener(v -> Interactions.startFolderManagement(getActivity(), accountId));

        if (accountFragment != null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Puts the account fragment into the header container; replace removes any fragment
            // already there.
            transaction.replace(R.id.account_fragment_header_view, accountFragment);
            transaction.commit();

        }

        // Fresh MATCH_PARENT params; onResume sets their bottom margin from the lock setting and
        // applies them.
        containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Locks at once, tracks the action, then asks the pin lock manager to show the lock screen
        // over the current activity.
        lockAppContainer.setOnClickListener(v -> {
            pinLockManager.setLocked();
            trackerHelper.callTracker(MailTrackerSections.MAILVIEW_LOCK_APP);
            pinLockManager.showPinLockIfNeeded(getActivity());
        });

        // These need the views from initViews. The smart-inbox entries keep their layout state
        // until the view model's first update arrives, which onStart requests.
        updateFolderIcons();
        updateFooterView();
        setUpSmartInboxView();

        return view;

    }

    /**
     * Wires the smart-inbox entries. Orders opens its own activity with the account id. The
     * category entries pass the folder types that setSmartInboxFolderId and
     * getPixelLabelForCategory accept. The wizard area opens onboarding with the campaign extra
     * and tracks the click.
     */
    private void setUpSmartInboxView() {
        ordersTitleTextView.setOnClickListener(view -> {
            final Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("accountId", accountId);
            startActivity(intent);
        });

        newsletterTitleTextView.setOnClickListener(view ->
                openSmartInboxCategory(10));

        generalTitleTextView.setOnClickListener(view ->
                openSmartInboxCategory(12));

        conversationsTitleTextView.setOnClickListener(view ->
                openSmartInboxCategory(13));

        socialMediaTitleTextView.setOnClickListener(view ->
                openSmartInboxCategory(14));

        smartInboxWizardClickableArea.setOnClickListener(view -> {
            Intent intent = OnboardingActivity.getIntent(requireActivity(), account.getUuid());
            intent.putExtra("info.layer.pcl.campaign", NAV_DRAWER_ONBOARDING_CAMPAIGN);
            startActivity(intent);
            trackerHelper.callTracker(MailTrackerSections.SMART_INBOX_ONBOARDING_DRAWER_ENTRY_CLICK, "campaign=" + NAV_DRAWER_ONBOARDING_CAMPAIGN);
        });
    }

    /**
     * Looks up the smart-inbox, footer-button and lock views by id; later code uses these fields
     * without null checks, so the layout must contain each id.
     */
    private void initViews(final View view) {
        smartInboxLabel = view.findViewById(R.id.smart_inbox_textview);
        myOrdersNewBadge = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_orders_new_textview);
        newsletterNewBadge = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_newsletter_new_textview);
        generalNewBadge = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_general_new_textview);
        socialMediaNewBadge = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_social_media_new_textview);
        smartInboxWizardActivateLabel = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_activate_textview);
        smartInboxWizardClickableArea = view.findViewById(R.id.navigation_drawer_smart_inbox_wizard_clickable_area);
        smartInboxSeparator = view.findViewById(R.id.separator);
        folderRefreshButton = view.findViewById(R.id.image_refresh_folders);
        folderSettingsButton = view.findViewById(R.id.image_manage_folders);
        lockAppContainer = view.findViewById(R.id.drawer_lock_app);
        viewUpselling = view.findViewById(R.id.view_upselling);
        viewHelp = view.findViewById(R.id.view_help);
        ordersTitleTextView = view.findViewById(R.id.my_orders_title_textview);
        newsletterTitleTextView = view.findViewById(R.id.my_newsletter_title_textview);
        generalTitleTextView = view.findViewById(R.id.general_title_textview);
        conversationsTitleTextView = view.findViewById(R.id.conversations_title_textview);
        socialMediaTitleTextView = view.findViewById(R.id.social_media_title_textview);
    }

    /**
     * Sends the upselling view tracking at most once per footer appearance: only while the footer
     * is on screen, the upselling view is visible, and nothing has been tracked since the footer
     * last left the screen.
     */
    public void trackPremiumLinkIfVisible() {
        if (!footerVisibilityTracked && isFooterOnScreen && viewUpselling.getVisibility() == View.VISIBLE) {
            trackerHelper.callTracker(MailTrackerSections.UP_SELLING_NAVIGATION_DRAWER_VIEW, "campaign=" + PREMIUM_LINK_NAVDRAWER_CAMPAIGN);
            footerVisibilityTracked = true;
        }
    }

    /**
     * Clears the one-time flag so the next visibility check can track again.
     */
    public void resetPremiumLinkTrackingState() {
        Timber.v("resetPremiumLinkTrackingState");
        footerVisibilityTracked = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume, so the lock row and the list margin follow the current
        // setting.
        final boolean lockingEnabled = pinLockManager.isLockingEnabled();
        if (lockingEnabled) {
            // With locking on, the list gets a 48 dp bottom margin, converted to pixels, leaving
            // room for the lock-app row.
            containerLayoutParams.setMargins(containerLayoutParams.leftMargin, containerLayoutParams.topMargin,
                    containerLayoutParams.rightMargin, DeviceUtils.dpToPx(requireActivity(), 48));
        } else {
            containerLayoutParams.setMargins(containerLayoutParams.leftMargin, containerLayoutParams.topMargin,
                    containerLayoutParams.rightMargin, 0);
        }
        lockAppContainer.setVisibility(lockingEnabled ? View.VISIBLE : View.GONE);

        // The params object is changed in place, so setting it again is what applies the new
        // margin.
        navigationDrawerListView.setLayoutParams(containerLayoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
            // Requests a fresh smart-inbox visibility on each start; the result comes back through
            // the observer set in onCreateView.
            viewModel.updateSmartInboxNavDrawerEntriesVisibility(featureManager, account);

        // The check prevents double registration; registering also delivers a sticky
        // ListFoldersCompletedEvent that was already posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered on stop, so completions posted while stopped stay in the sticky cache and
        // arrive at the next registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Runs on the main thread because it touches the animation. Because the event is sticky, a
     * refresh that finished while the fragment was stopped still stops the spin on the next start.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onListFoldersCompletedEvent(final ListFoldersCompletedEvent listFoldersCompletedEvent) {
        stopFolderRefreshAnimation();
    }

    private void startFolderRefreshAnimation() {
        // One full turn around the view's centre, at 0.5 of its own width and height, with linear
        // speed, endless repeats and 800 ms per turn.
        folderRefreshAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        folderRefreshAnimation.setInterpolator(new LinearInterpolator());
        folderRefreshAnimation.setRepeatCount(RotateAnimation.INFINITE);
        folderRefreshAnimation.setDuration(FOLDER_REFRESH_ANIMATION_DURATION);
        folderRefreshButton.startAnimation(folderRefreshAnimation);
    }

    private void stopFolderRefreshAnimation() {
        // Setting the repeat count to zero lets the current turn end instead of cutting it short.
        // With no refresh started nothing changes, so repeated loader deliveries do no harm.
        if (folderRefreshStarted && folderRefreshAnimation != null) {
            folderRefreshAnimation.setRepeatCount(0);
            folderRefreshStarted = false;
        }
    }

    private void initNavigationDrawerToolbar(final View view){
        final Toolbar toolbar = view.findViewById(R.id.drawer_toolbar);
        // Only the settings item starts anything, for a result handled in onActivityResult; every
        // click is reported as handled.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.settings) {
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), REQUEST_CODE_SETTINGS);
            }
            return true;
        });
        toolbar.inflateMenu(R.menu.navigation_drawer_actions);
    }

    /**
     * Switches the drawer to another account. The call is ignored for the same id or while the
     * fragment is not added. Otherwise it resolves the account, refreshes header and footer,
     * restarts the folder loader, selects that account's default folder and asks for new
     * smart-inbox visibility.
     */
    public void update(final long accountId) {
        if (this.accountId != accountId) {
            if (isAdded() ==  false){
                return;
            }
            this.accountId = accountId;
            account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(this.accountId);

            // The footer and icons are refreshed only once onCreateView has set the account
            // fragment; before that, onCreateView refreshes them itself.
            if (null != accountFragment) {
                accountFragment.update(accountId);
                updateFooterView();
                updateFolderIcons();
            }

            // restartLoader drops the old query, so onCreateLoader builds a new selection with the
            // updated accountId.
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
            setSelectedFolder(FolderHelper.getDefaultFolderId(accountId));
            viewModel.updateSmartInboxNavDrawerEntriesVisibility(featureManager, account);
        }
    }

    /**
     * The footer holds up to two links, upselling and help, and its separator shows only if at
     * least one is visible. For example, upselling hidden and help shown gives a count of 1 and a
     * visible separator.
     */
    private void updateFooterView() {
        final String upsellingUrl = upsellingConfig.getUpsellingUrl(requireContext());
        // Upselling needs a URL and the decider's approval; otherwise the view is hidden and its
        // listener removed, so a stale URL cannot be opened.
        if (upsellingUrl != null
                && navigationDrawerFooterItemDecider.shouldShowUpselling(
                        upsellingUrl, account, applicationBrand, payMailManager.isPayMailCustomer())) {
            // Show upselling link
            viewUpselling.setVisibility(View.VISIBLE);
            viewUpselling.setOnClickListener(view -> onClickUpsellingView(upsellingUrl));
        } else {
            viewUpselling.setVisibility(View.GONE);
            viewUpselling.setOnClickListener(null);
        }

        int visibleFooterElements = 0;

        if (viewUpselling.getVisibility() == View.VISIBLE) {
            visibleFooterElements++;
        }

        // Show help/feedback link
        if (!StringUtils.isEmpty((requireActivity().getString(R.string.feedback_link_faq)))) {
            viewHelp.setVisibility(View.VISIBLE);
            visibleFooterElements++;
            viewHelp.setOnClickListener(view -> startActivity(new Intent(requireContext(), HelpAndFeedbackActivity.class)));
        } else {
            viewHelp.setVisibility(View.GONE);
            viewHelp.setOnClickListener(null);
        }

        if (visibleFooterElements == 0) {
            footerSeparatorView.setVisibility(View.GONE);
        } else {
            footerSeparatorView.setVisibility(View.VISIBLE);
        }
        // The footer text, which shows the more/hide folders label, is hidden for account id -100.
        footerTextView.setVisibility(accountId != -100L
                ? View.VISIBLE : View.GONE);
    }

    /**
     * The tracking call and the jump happen only when the host activity implements
     * UpsellingOttJump. An IllegalArgumentException from building the OTTJump is logged, and the
     * click then does nothing.
     */
    private void onClickUpsellingView(final String upsellingUrl) {
        try {
            final OTTJump ottJump = new OTTJump(upsellingUrl, PREMIUM_LINK_NAVDRAWER_CAMPAIGN, null);
            final FragmentActivity activity = getActivity();
            if (activity instanceof UpsellingOttJump) {
                trackerHelper.callTracker(MailTrackerSections.UP_SELLING_NAVIGATION_DRAWER_CLICK, "campaign=" + PREMIUM_LINK_NAVDRAWER_CAMPAIGN);
                ((UpsellingOttJump) activity).ottJump(account, ottJump);
            }
        } catch (final IllegalArgumentException e) {
            Timber.v(e, "Error while initiating OTTJump");
        }
    }

    private void updateFolderIcons() {
        // INVISIBLE rather than GONE hides the icons for account id -100 but keeps their space in
        // the layout.
        if (accountId == -100L) {
            folderRefreshButton.setVisibility(View.INVISIBLE);
            folderSettingsButton.setVisibility(View.INVISIBLE);
        } else {
            folderRefreshButton.setVisibility(View.VISIBLE);
            folderSettingsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer's click listener gets the adapter and the label to toggle the folder listing. The
     * initial label follows the stored STORE_SHOW_ALL_FOLDERS flag and falls back to the
     * more-folders text when the flag was never saved.
     */
    private View initFooterView(final LayoutInflater inflater) {

        final View footerView = inflater.inflate(R.layout.folder_list_footer, null);

        footerTextView = (TextView) footerView.findViewById(R.id.txtFolderListFooter);
        footerSeparatorView = footerView.findViewById(R.id.separatorFolderListFooter);

        footerView.setOnClickListener(new FolderListFooterClickListener(adapter, footerTextView));

        final LoadSaveManager loadSaveManager = new LoadSaveManager(getActivity());
        final boolean showAll = loadSaveManager.readBoolean(
                "STORE_SHOW_ALL_FOLDERS", false);

        if (showAll) {
            footerTextView.setText(R.string.txtHideFolders);
        } else {
            footerTextView.setText(R.string.txtMoreFolders);
        }

        return footerView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Selects the current account's folders whose virtual smart-inbox flag is "0", ordered by
        // sorting_path. accountId is read when the loader is created, so an account change needs
        // restartLoader.
        final Uri uri = MailProvider.getFolderUri(getActivity());
        final String[] selectionArgs = new String[] { String.valueOf(accountId), "0" };

        return new CursorLoader(requireContext(), uri, FolderProviderClient.getFolderProjection(),
                "account_id=? AND is_smart_inbox_virtual_folder=?",
                selectionArgs, "sorting_path asc");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Deliveries to a detached fragment are skipped; a new cursor also ends a running refresh
        // spin.
        if(isAdded()){
            stopFolderRefreshAnimation();
            adapter.changeCursor(data);
        }
    }

    private Fragment getCurrentMainFragment() {
        // Returns null when the host does not implement HostActivityApi, which leaves
        // getFolderSelectedListener without a listener.
        if (getActivity() instanceof HostActivityApi) {
            return ((HostActivityApi) getActivity()).getCurrentMainFragment();
        }
        return null;
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Detaches the cursor from the adapter so the list stops reading a cursor the loader is
        // releasing.
        if(isAdded()){
            adapter.changeCursor(null);
        }
    }

    /**
     * Stores the new selection and passes it to the adapter. Each smart-inbox entry whose cached
     * folder id matches gets the activated state and the selection colour; the others get the
     * theme's selectable background back.
     */
    public void setSelectedFolder(final long folderId) {
        this.folderId = folderId;
        adapter.setSelectedFolderId(folderId);

        final int activeFolderColor = requireContext().getResources().getColor((R.color.navDrawerFolderSelectionColor));
        if (folderId == newsletterFolderId) {
            newsletterTitleTextView.setActivated(true);
            newsletterTitleTextView.setBackgroundColor(activeFolderColor);
        } else {
            newsletterTitleTextView.setActivated(false);
            newsletterTitleTextView.setBackgroundResource(selectableItemBackgroundResourceId);
        }

        if (folderId == generalFolderId) {
            generalTitleTextView.setActivated(true);
            generalTitleTextView.setBackgroundColor(activeFolderColor);
        } else {
            generalTitleTextView.setActivated(false);
            generalTitleTextView.setBackgroundResource(selectableItemBackgroundResourceId);
        }

        if (folderId == conversationsFolderId) {
            conversationsTitleTextView.setActivated(true);
            conversationsTitleTextView.setBackgroundColor(activeFolderColor);
        } else {
            conversationsTitleTextView.setActivated(false);
            conversationsTitleTextView.setBackgroundResource(selectableItemBackgroundResourceId);
        }

        if (folderId == socialMediaFolderId) {
            socialMediaTitleTextView.setActivated(true);
            socialMediaTitleTextView.setBackgroundColor(activeFolderColor);
        } else {
            socialMediaTitleTextView.setActivated(false);
            socialMediaTitleTextView.setBackgroundResource(selectableItemBackgroundResourceId);
        }
    }

    private int initSelectableItemBackgroundResourceId() {
        // Transparent is the fallback when the theme defines no selectableItemBackground; the
        // TypedArray is recycled once read.
        int resId = android.R.color.transparent;
        final TypedArray attributes = requireContext().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
        resId = attributes.getResourceId(0, resId);
        attributes.recycle();
        return resId;
    }

    /**
     * Caches the current main fragment as the listener only when it is a MailListFragment, and
     * looks it up again once the weak reference is cleared. Returns null when neither source
     * yields one.
     */
    private FolderSelectedListener getFolderSelectedListener() {
        if (mailListFragmentWR.get() == null) {
            final Fragment currentMainFragment = getCurrentMainFragment();
            if (currentMainFragment instanceof MailListFragment) {
                this.mailListFragmentWR = new WeakReference<>((MailListFragment) currentMainFragment);
            }
        }
        return mailListFragmentWR.get();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A null activity means the fragment is detached, so the click is only logged.
        final HostActivityApi activity = (HostActivityApi) getActivity();
        if (activity == null) {
            Timber.e("Activity unavailable");
            return;
        }

        // A tap on the folder already selected only closes the drawer. A different folder goes to
        // the listener, which exists only while a MailListFragment is current.
        if (folderId != id) {
            final FolderSelectedListener folderSelectedListener = getFolderSelectedListener();
            if (folderSelectedListener != null) {
                if (activity.isDrawerOpened()) {
                    activity.closeDrawer();
                }
                folderSelectedListener.onFolderSelected(id);

                if (navigationDrawerListView.getContext() != null) {

                    // For account id -100 the list is tracked with type 0 instead of looking up
                    // the folder's type.
                    if (accountId == -100L) {
                        trackerHelper.trackMailList(0, accountId);
                    } else {
                        // Subtract one from position because of the header.
                        final MailFolder folder = adapter.getMailFolder(position - 1);
                        trackerHelper.trackMailList(folder.getType(), accountId);
                    }
                }
            }
        } else {
            activity.closeDrawer();
        }
    }

    /**
     * Looks up the category's folder id from the provider on every tap and caches it for
     * setSelectedFolder before selecting it. A missing folder yields -1, which goes to the
     * listener like any id that differs from the current selection.
     */
    private void openSmartInboxCategory(final int folderType) {
        final long folderIdForType = loadSmartInboxFolderId(folderType);
        setSmartInboxFolderId(folderIdForType, folderType);

        final HostActivityApi activity = (HostActivityApi) getActivity();
        if (activity == null) {
            Timber.e("Activity unavailable");
            return;
        }

        if (folderId != folderIdForType) {
            final FolderSelectedListener folderSelectedListener = getFolderSelectedListener();
            if (folderSelectedListener != null) {
                if (activity.isDrawerOpened()) {
                    activity.closeDrawer();
                }
                folderSelectedListener.onFolderSelected(folderIdForType);

                if (navigationDrawerListView.getContext() != null) {
                    trackerHelper.trackMailList(folderType, accountId);
                    // The tracking label comes from getPixelLabelForCategory; for example, type 13
                    // sends smartcategory=conversation.
                    trackerHelper.callTracker(MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK, "smartcategory=" + getPixelLabelForCategory(folderType));
                }
            }

        } else {
            activity.closeDrawer();
        }

    }

    /**
     * Reads _id from the first row the provider returns for this type and account; a null cursor
     * or no rows gives -1. try-with-resources closes the cursor even if reading throws.
     */
    private long loadSmartInboxFolderId(final int folderType) {
        long folderId = -1;
        try (Cursor folder = folderProviderClient.getSpecificFolderForAccount(folderType, accountId)) {
            if (folder != null) {
                if (folder.moveToFirst()) {
                    folderId = folder.getInt(folder.getColumnIndex("_id"));
                }
            }
        }
        return folderId;
    }

    /**
     * Keeps the cache in step with the entries: 10 newsletter, 12 general, 13 conversations, 14
     * social media. Any other type throws IllegalArgumentException.
     */
    private void setSmartInboxFolderId(final long mStorageFolderId, final int folderType) {
        switch (folderType) {
            case 10:
                newsletterFolderId = mStorageFolderId;
                break;

            case 12:
                generalFolderId = mStorageFolderId;
                break;

            case 13:
                conversationsFolderId = mStorageFolderId;
                break;

            case 14:
                socialMediaFolderId = mStorageFolderId;
                break;
            default:
                throw new IllegalArgumentException("Unexpected folderType: " + folderType);
        }
    }

    /**
     * Maps the same four types as setSmartInboxFolderId to the labels sent with the category click
     * tracking; other values throw.
     */
    private String getPixelLabelForCategory(final int folderType) {
        switch (folderType) {
            case 10:
                return "newsletter";

            case 12:
                return "general";

            case 13:
                return "conversation";

            case 14:
                return "socialmedia";
            default:
                throw new IllegalArgumentException("Unexpected folderType: " + folderType);
        }
    }
}
