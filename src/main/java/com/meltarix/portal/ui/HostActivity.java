/*
 * Runs the main screen. It injects itself, lays out the toolbar, drawer and bottom tabs, and fills
 * the drawer and module containers with either the mail drawer and mail list or a started module's
 * drawer and main fragment. Whatever fragment sits in R.id.module_container is the current tab.
 * Back presses, account changes, bottom navigation changes and module links are handed to it only
 * when it implements ModuleFragmentApi. The drawerToggle field holds the last module tab's toggle
 * and is detached on every tab switch. As HostActivityApi it also lets modules drive the drawer
 * and the toolbar.
 */
package com.meltarix.portal.ui;

import android.os.Bundle;

import androidx.core.view.GravityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.AgofConfigBlock;
import com.meltarix.portal.modules.ModuleType;
import com.meltarix.portal.pcl.MailPCLActionExecutor;
import com.meltarix.portal.push.PushProblemTracker;
import com.meltarix.portal.stats.AppStats;
import com.meltarix.portal.tracking.MailTrackerHelper;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.rating.RatingDialogManager;

import javax.inject.Inject;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.helper.FolderHelper;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity;
import com.meltarix.portal.ui.maillist.view.MailListFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.util.viewmodel.EventObserver;
import timber.log.Timber;

import de.web.mobile.android.mail.R;

/**
 * The main screen and the app's launcher: a toolbar over the module tabs' container, and the
 * navigation drawer beside them.
 */
public class HostActivity extends BaseActivity implements HostActivityApi,
        com.meltarix.portal.upselling.UpsellingOttJump { // the drawer's upselling link
    /**
     * Turns a module type into the section that switchTab sends through the inherited
     * trackerHelper.
     */
    @Inject
    MailTrackerHelper mailTrackerHelper;
    @Inject
    AccountProviderClient accountProviderClient;
    @Inject
    PushProblemTracker pushProblemTracker;
    @Inject
    MailPCLActionExecutor mailPclActionExecutor;
    @Inject
    RatingDialogManager ratingDialogManager;
    @Inject
    AppStats appStats;
    @Inject
    AgofConfigBlock agofConfigBlock;
    @Inject
    FeatureManager featureManager;
    @Inject
    PermissionPlayOutHelper permissionPlayOutHelper;
    @Inject
    MailAppMonProxy mailAppMonProxy;
    @Inject
    HostActivityViewModelFactory viewModelFactory;

    /**
     * Comes from ViewModelProvider, so a recreated screen gets the same view model back. It is set
     * before setUpDrawer observes it.
     */
    private HostActivityViewModel viewModel;
    private DrawerLayout drawerLayout;
    /**
     * Null until the first module tab is shown. Afterwards it keeps the last module tab's toggle,
     * so the next switch can detach it from the drawer.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: the fragments it restores may already use the injected fields.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        setupToolbar();
        drawerLayout = findViewById(R.id.drawer_layout);
        // Must come before setUpDrawer, which observes the view model's wizard event.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(HostActivityViewModel.class);
        // The drawer, the smart inbox wizard and the permission play-out layer
        setUpDrawer(savedInstanceState);
        // Runs after setUpDrawer, whose mail list transaction is still pending; setUpTabs flushes
        // it before it selects the cloud tab.
        setUpTabs();
        // FLAG_DEBUGGABLE marks a debuggable build; only then is the debug drawer built.
        if ((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Debug drawer: a debug build's overrides, at the right edge
            new io.jaldenia.debugdrawer.DebugDrawer.Builder(this).modules(new com.meltarix.portal.debug.AdvertisementModule(this)).build();
        }
        // The launch intent may be a module's link; onNewIntent repeats this for intents that
        // arrive later.
        handOnModuleIntent(getIntent());
        // Runs on every create, restored or not.
        ratingDialogManager.showRatingDialogIfDue(this);
    }

    /**
     * The bottom navigation's tabs: mail and, when the module was started, cloud storage. A tab
     * brings its main screen and its drawer; the tab left hears of it.
     */
    private void setUpTabs() {
        BottomNavigationView tabs = findViewById(R.id.bottom_navigation);
        // The cloud tab is shown only when cloudModule finds the online storage module.
        tabs.getMenu().findItem(R.id.tab_cloud).setVisible(cloudModule() != null);
        // Returning true keeps the tapped item marked as selected.
        tabs.setOnNavigationItemSelectedListener(item -> {
            switchTab(item.getItemId());
            return true;
        });
        // Selecting the item runs the listener above, so the switch itself happens in switchTab.
        if (getIntent().getBooleanExtra(SmartDriveFragment.SWITCH_TO_ONLINE_STORAGE_TAB, false)) {
            // Without this flush, the commit queued in setUpDrawer could run after showModuleTab's
            // commitNow and put the mail list back over the module's tab.
            getSupportFragmentManager().executePendingTransactions(); // the mail list queued in onCreate first
            tabs.setSelectedItemId(R.id.tab_cloud);
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newest intent rather than the one the screen was launched
        // with.
        setIntent(intent);
        handOnModuleIntent(intent);
    }

    /**
     * A module's link (e.g. a PCL deep link to its settings) shows the module's tab, which handles it.
     */
    private void handOnModuleIntent(android.content.Intent intent) {
        // Acts only when the cloud module exists and claims the intent; any other intent is
        // ignored here.
        if (cloudModule() != null && cloudModule().getIntentResolver().isModuleIntent(intent)) {
            // Same ordering need as in setUpTabs, for a module link that arrives with the launch
            // intent.
            getSupportFragmentManager().executePendingTransactions(); // the mail list queued in onCreate first
            ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_cloud);
            ((ModuleFragmentApi) getCurrentMainFragment()).handleIntent(this, intent);
        }
    }

    /**
     * The host's current account may have changed while another screen was on top (sign-in, removal).
     */
    @Override
    protected void onResume() {
        super.onResume();
        handAccountToModuleTab();
    }

    private void handAccountToModuleTab() {
        // Only once the tab's view exists; getView is null before the view is created and after it
        // is destroyed. showModuleTab calls this again right after it commits a tab.
        if (getCurrentMainFragment() instanceof ModuleFragmentApi && getCurrentMainFragment().getView() != null) {
            ((ModuleFragmentApi) getCurrentMainFragment()).getAccountEventListener()
                    .onAccountSelected(((MailApplication) getApplication()).getHostApi().getCurrentSelectedAccount());
        }
    }

    /**
     * Null when the online storage module is not among the app's modules; each caller in this
     * class checks for that before using it.
     */
    private ModuleApi cloudModule() {
        return ((MailApplication) getApplication()).getModules().get(ModuleType.ONLINE_STORAGE);
    }

    private void switchTab(int tab) {
        // The tab is reported before anything changes, even when the switch then does nothing. Any
        // id other than tab_cloud is reported as mail.
        trackerHelper.callTracker(mailTrackerHelper.getSectionByTabName(tab == R.id.tab_cloud ? ModuleType.ONLINE_STORAGE : ModuleType.MAIL));
        // The tab being left hears first, while it is still the container's fragment.
        if (getCurrentMainFragment() instanceof ModuleFragmentApi) {
            ((ModuleFragmentApi) getCurrentMainFragment()).onTabUnselected();
        }
        // Example: tab_cloud with no cloud module, or tab_mail with no default account, matches
        // neither branch. Then only the tracking and onTabUnselected above take place.
        if (tab == R.id.tab_cloud && cloudModule() != null) {
            // The drawer first: the tab marks its screen in it when it starts.
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container,
                    cloudModule().getFragments().getNavigationDrawerFragment(new Bundle()),
                    cloudModule().getFragments().getNavigationDrawerFragmentTag()).commitNow();
            showModuleTab(ModuleType.ONLINE_STORAGE);
        } else if (tab == R.id.tab_mail && preferences.getDefaultAccount() != null) {
            // The mail tab uses no module toggle, so the last module's toggle stops listening to
            // the drawer. The field keeps its value, and the next showModuleTab detaches it again.
            if (drawerToggle != null) {
                drawerLayout.removeDrawerListener(drawerToggle); // the module's toggle is the module's tab's
            }
            Account account = preferences.getDefaultAccount();
            // The mail drawer and the list both start on the account's default folder, the same
            // way setUpDrawer builds them.
            long inboxId = FolderHelper.getDefaultFolderId(account.getId());
            Bundle args = new Bundle();
            args.putLong(NavigationDrawerFragment.ACCOUNT_ID_KEY, account.getId());
            args.putLong(NavigationDrawerFragment.FOLDER_ID_KEY, inboxId);
            // One commitNow swaps the drawer and the list together before the method returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawer_container, NavigationDrawerFragment.newInstance(args), NavigationDrawerFragment.TAG)
                    .replace(R.id.module_container, MailListFragment.newInstance(inboxId))
                    .commitNow();
        }
    }

    private void setUpDrawer(Bundle savedInstanceState) {
        // Registered before the early return, so a restored screen still observes the wizard
        // event.
        viewModel.getShouldShowSmartInboxWizard().observe(this, new EventObserver<>(
                accountUuid -> startActivity(OnboardingActivity.getIntent(this, accountUuid))));
        Account account = preferences.getDefaultAccount();
        // With no default account nothing is set up. A restored screen skips the rest: its
        // fragments come back from the saved state, and the folder sync, wizard, play-out and
        // interception steps are not repeated.
        if (account == null || savedInstanceState != null) {
            return;
        }
        new PersistentCommandEnqueuer().listFolders(account.getId(), false);
        long inboxId = FolderHelper.getDefaultFolderId(account.getId());
        Bundle args = new Bundle();
        args.putLong(NavigationDrawerFragment.ACCOUNT_ID_KEY, account.getId());
        args.putLong(NavigationDrawerFragment.FOLDER_ID_KEY, inboxId);
        // The mail list is the main fragment only while no module tab took the container.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_container, NavigationDrawerFragment.newInstance(args), NavigationDrawerFragment.TAG);
        // The mail list goes in only when R.id.module_container is empty; a main fragment already
        // there stays, and only the drawer is replaced.
        if (getCurrentMainFragment() == null) {
            transaction.replace(R.id.module_container, MailListFragment.newInstance(inboxId));
        }
        // commit, not commitNow, so this runs later. That is why setUpTabs and handOnModuleIntent
        // flush pending transactions before they show a module tab.
        transaction.commit();
        // The view model posts the wizard event, and the observer above starts OnboardingActivity
        // with the account's uuid.
        if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.SMART_INBOX_WIZARD_SHOW_ON_APPSTART)) {
            viewModel.triggerSmartInboxWizard(account.getUuid());
        }
        showPermissionPlayOutIfDue(account);
        // Only an account with an interception URL opens InterceptionDialogActivity, with that URL
        // and the account's uuid.
        if (account.getInterceptionUrl() != null) {
            startActivity(new android.content.Intent(this, InterceptionDialogActivity.class)
                    .putExtra(InterceptionDialogActivity.EXTRA_URL, account.getInterceptionUrl())
                    .putExtra(InterceptionDialogActivity.ACCOUNT_UUID, account.getUuid()));
        }
    }

    /**
     * Shows the permission play-out layer over the screen once per check interval of the account.
     */
    private void showPermissionPlayOutIfDue(Account account) {
        // The check, the marking and building the layer run on a background thread; only the
        // fragment transaction goes back to the main thread.
        new Thread(() -> {
            try {
                if (!permissionPlayOutHelper.canCheck(account.getUuid())) {
                    return;
                }
                // The account is marked before the layer is built or shown, so a failure or a
                // skipped show below still leaves it marked.
                permissionPlayOutHelper.setChecked(account.getUuid());
                PermissionPlayOutDialogFragment layer = PermissionPlayOutDialogFragment.newInstance(
                        permissionPlayOutHelper.getPPPSettings(account), permissionPlayOutHelper.getCloseActionTimer(), account.getUuid());
                runOnUiThread(() -> {
                    // By the time this runs the screen may be finishing, or may have saved its
                    // state; a commit then would throw IllegalStateException, so the layer is
                    // dropped.
                    if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                        // Added over android.R.id.content and put on the back stack under its tag,
                        // which is how onBackPressed finds it.
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, layer, PermissionPlayOutDialogFragment.TAG)
                                .addToBackStack(PermissionPlayOutDialogFragment.TAG).commit();
                    }
                });
            } catch (Exception e) {
                // Any exception from the helper or from building the layer is only logged, and
                // nothing is shown.
                Timber.w(e, "No permission play-out");
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the play-out layer, then to an open drawer, then to a module tab that
        // can go back within itself, and only then to the default handling.
        Fragment layer = getSupportFragmentManager().findFragmentByTag(PermissionPlayOutDialogFragment.TAG);
        if (layer instanceof PermissionPlayOutDialogFragment) {
            ((PermissionPlayOutDialogFragment) layer).onBackPressed();
        } else if (isDrawerOpened()) {
            closeDrawer();
        } else if (getCurrentMainFragment() instanceof ModuleFragmentApi && ((ModuleFragmentApi) getCurrentMainFragment()).onBackPressed()) {
            // The module's tab went back within itself
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Puts the tab of a started module into the container; a module not in the build has none.
     */
    void showModuleTab(ModuleType type) {
        ModuleApi module = ((MailApplication) getApplication()).getModules().get(type);
        // A type with no module changes nothing, the drawer toggle included.
        if (module != null) {
            ModuleFragmentApi tab = module.getFragments().getMainFragment(new Bundle());
            // commitNow attaches the tab before onTabSelected and handAccountToModuleTab read it;
            // the fragment is tagged with the module type's name.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.module_container, tab.getFragment(), type.name())
                    .commitNow();
            tab.onTabSelected();
            // The tab's toggle drives the drawer and learns when it opens
            if (drawerToggle != null) {
                // The previous toggle is detached first, so only one toggle listens to the drawer.
                drawerLayout.removeDrawerListener(drawerToggle);
            }
            drawerToggle = tab.getActionBarDrawerToggle(this, drawerLayout, findViewById(R.id.toolbar),
                    R.string.cloud_drawer_open, R.string.cloud_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            // syncState makes the toggle's icon match whether the drawer is open right now.
            drawerToggle.syncState();
            // Because of the commitNow above, the tab's view may already exist, so the new tab
            // hears the current account now rather than only on a later onResume.
            handAccountToModuleTab();
        }
    }

    @Override
    public String getScreenName() {
        return "host";
    }

    // The mail search
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.mailui_host, menu);
        // Post-Avise where the config and the account's portal offer it
        Account account = preferences.getDefaultAccount();
        menu.findItem(R.id.mailui_post_avise).setVisible(account != null
                && featureManager.isFeatureActivatedForAccount(account, FeatureEnum.POST_AVISE));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Items handled here return true; any other item goes to the superclass.
        if (item.getItemId() == R.id.mailui_search) {
            startActivity(new android.content.Intent(this, com.meltarix.portal.ui.search.SearchMailActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.mailui_post_avise) {
            startActivity(new android.content.Intent(this, com.meltarix.portal.ui.post.PostAviseWebviewActivity.class)
                    .putExtra(com.meltarix.portal.ui.post.PostAviseWebviewActivity.EXTRA_ACCOUNT_UUID, preferences.getDefaultAccount().getUuid()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Mail ui: opens the jump's page in the browser with the account's address as its login hint.
     */
    @Override
    public void ottJump(Account account, com.meltarix.portal.android.lib.ott.OTTJump ottJump) {
        // Adds the account's email as login_hint to the jump's target URI and keeps the rest of
        // the URI.
        android.net.Uri target = ottJump.getTarget().buildUpon().appendQueryParameter("login_hint", account.getEmail()).build();
        try {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, target));
        } catch (android.content.ActivityNotFoundException e) {
            Timber.w(e, "No browser for %s", target);
        }
    }

    @Override
    public void closeDrawer() {
        // Every drawer method here uses GravityCompat.START, so they all act on the same drawer.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void enableDrawer(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and keeps it from being opened by a swipe;
        // unlocked allows both again.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void setToolbarElevation(float elevation) {
        // getSupportActionBar is the toolbar that setupToolbar installed in onCreate, so these
        // toolbar calls depend on onCreate having run.
        getSupportActionBar().setElevation(elevation);
    }

    @Override
    public void updateToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void showHamburger(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(!show);
    }

    /**
     * The host has no bottom navigation of its own yet; the tab on show still hears of the change.
     */
    @Override
    public void hideBottomNavigation() {
        findViewById(R.id.bottom_navigation).setVisibility(android.view.View.GONE);
        // The tab is told after the navigation's visibility has changed.
        if (getCurrentMainFragment() instanceof ModuleFragmentApi) {
            ((ModuleFragmentApi) getCurrentMainFragment()).onBottomNavigationHidden();
        }
    }

    @Override
    public void showBottomNavigation() {
        findViewById(R.id.bottom_navigation).setVisibility(android.view.View.VISIBLE);
        if (getCurrentMainFragment() instanceof ModuleFragmentApi) {
            ((ModuleFragmentApi) getCurrentMainFragment()).onBottomNavigationShown();
        }
    }

    @Override
    public Fragment getCurrentMainFragment() {
        // Returns whatever occupies R.id.module_container: the mail list, a module's tab, or null
        // before the first transaction there has run.
        return getSupportFragmentManager().findFragmentById(R.id.module_container);
    }
}
