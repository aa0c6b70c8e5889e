/*
 * Hosts the cloud module inside the host activity: it swaps one child fragment (file explorer,
 * trash, shares or photo timeline) into a single container and keeps the host's navigation drawer
 * selection in step with it. On resume and on account change it checks whether the selected
 * account has the CLOUD capability and switches between a "not supported" view and the container.
 * It adds an initial child, chosen from the Navigation entry point, only when the container is
 * empty. Drawer positions 0 to 3 stand for explorer, trash, shares and photos in switchFragment
 * and setDrawerSelection alike, and each child's navigation tag is how the current screen is
 * recognised. Back presses, tab changes, link intents and the drawer toggle arrive through the
 * ModuleFragmentApi callbacks.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.fragment.HostTabSelectionListener;
import com.meltarix.portal.android.onlinestorage.fragment.OptionsMenuAddingDecider;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.BaseResourceListFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring;
import com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferencesActivity;
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.StableTimelineFragment;
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.HostHelper;

import javax.inject.Inject;

import timber.log.Timber;

public class SmartDriveFragment extends Fragment implements ModuleFragmentApi, OptionsMenuAddingDecider {

    public static final String TAG = "SmartDriveFragment";

    /**
     * Cached host interface; it stays null when the activity does not implement it, and it is
     * refreshed whenever the toolbar elevation is set or the tab is selected.
     */
    private HostActivityApi hostActivityApi;

    @Inject
    protected OnlineStorageAccountManager accountManager;

    @Inject
    protected ExperimentalFeaturesConfig experimentalFeaturesConfig;

    @Inject
    protected UsageMonitoring usageMonitoring;

    @Inject
    protected Tracker tracker;

    @Inject
    protected Navigation navigation;

    @Inject
    protected HostApi hostApi;

    @Inject
    protected ResourceExplorerProvider resourceExplorerProvider;

    public static final String SWITCH_TO_ONLINE_STORAGE_TAB = "SWITCH_TO_ONLINE_STORAGE_TAB";

    /**
     * Both views are assigned in bindView, so showCloudNotSupportedView works only after
     * onCreateView has run.
     */
    private View cloudNotSupportedContainer;
    private FrameLayout fragmentContainer;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment after process
     * death.
     */
    public SmartDriveFragment() {
        //empty
    }

    public static SmartDriveFragment newInstance() {
        Bundle args = new Bundle();

        SmartDriveFragment fragment = new SmartDriveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Other hosts are tolerated here, but openDrawer casts the activity directly and so still
        // assumes a HostActivityApi.
        if (context instanceof HostActivityApi) {
            hostActivityApi = (HostActivityApi) context;
        } else {
            Timber.v("The fragment doesn't have access to HostActivityApi. It's OK if it's TargetOperationActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection in onCreate makes the fields ready before onCreateView, onResume and the
        // account listener use them.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment_smart_drive, container, false);

        bindView(view);

        return view;
    }

    private void bindView(View rootView) {
        fragmentContainer = rootView.findViewById(R.id.fragment_container);
        cloudNotSupportedContainer = rootView.findViewById(R.id.fragment_cloud_not_supported);
        View switchAccountButton = rootView.findViewById(R.id.not_supported_switch_account);

        // The button in the not-supported view only opens the host drawer.
        switchAccountButton.setOnClickListener(v -> openDrawer());
    }

    /**
     * Runs only when the container is empty, so resuming or changing account does not replace the
     * screen the user is on. Either timeline class as entry point gives the timeline path, and any
     * other class, including null, gives the explorer.
     */
    private void addInitialFragmentIfNeeded() {
        if (getCurrentActiveFragment() == null) {
            Class<?> entryPointClass = navigation.getEntryPoint();
            if (entryPointClass == TimelineFragment.class || entryPointClass == StableTimelineFragment.class) {
                addInitialTimelineFragment();
            } else {
                addInitialResourceListFragment();
            }
        }
    }

    /**
     * commitNow runs the replace at once, so setDrawerSelection already finds the new child and
     * its tag in the container.
     */
    private void addInitialResourceListFragment() {
        Fragment resourceListFragment = resourceExplorerProvider.provideResourceExplorerFragmentInstance();
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, resourceListFragment, resourceExplorerProvider.provideResourceExplorerNavigationTag());
        fragmentTransaction.commitNow();
        setDrawerSelection();
    }

    /**
     * The timeline variant uses the same rule as switchToPhotosFragment: the experimental one
     * appears only when the host is not all-in-one and the flag is on. Its tag must match the
     * strings setDrawerSelection compares against.
     */
    private void addInitialTimelineFragment() {
        boolean displayExperimentalTimelineView = !hostApi.isAllInOne() && experimentalFeaturesConfig.isExperimentalTimelineEnabled();
        String tag = displayExperimentalTimelineView ? "TimelineFragment" : "StableTimelineFragment";
        Fragment fragment = displayExperimentalTimelineView ? new TimelineFragment() : new StableTimelineFragment();
        Fragment resourceListFragment = resourceExplorerProvider.provideResourceExplorerFragmentInstance();

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        // The explorer is added and then replaced by the timeline in one reordering-allowed
        // transaction, so after commitNow the timeline is what getCurrentActiveFragment reports.
        transaction.add(R.id.fragment_container, resourceListFragment, resourceExplorerProvider.provideResourceExplorerNavigationTag());
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commitNow();
        setDrawerSelection();
    }

    private void openDrawer() {
        // Assumes the activity implements HostActivityApi; the cast throws otherwise.
        HostActivityApi hostActivityApi = (HostActivityApi) getActivity();
        hostActivityApi.openDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The foreground event is only tracked while the cloud tab is the selected host tab.
        if (HostHelper.isCloudTabSelected(getActivity())) {
            tracker.callTracker(TrackerSection.APP_TO_FOREGROUND);
        }

        // The capability is checked again on each resume because the selected account may have
        // changed while the fragment was paused.
        if (!isCurrentAccountSupportingCloud()) {
            showCloudNotSupportedView(true);
        } else {
            showCloudNotSupportedView(false);
            addInitialFragmentIfNeeded();
        }

        maybeHideToolbarShadow();
    }

    private boolean isCurrentAccountSupportingCloud() {
        // A null current account counts as not supporting the cloud.
        HostAccount currentAccount = ComponentProvider.getApplicationComponent().getHostApi().getCurrentSelectedAccount();
        return (currentAccount != null && currentAccount.getCapabilities().contains(Capability.CLOUD));
    }

    /**
     * Codes: 0 explorer, 1 trash, 2 shares, 3 photos; any other value throws. The drawer is set to
     * the requested code afterwards because displayFragment commits asynchronously, and its own
     * setDrawerSelection may still see the previous child.
     */
    void switchFragment(int type) {
        switch (type) {
            case 0:
                switchToResourceListFragment();
                break;
            case 1:
                switchToTrashListFragment();
                break;
            case 2:
                switchToSharesFragment();
                break;
            case 3:
                switchToPhotosFragment();
                break;
            default:
                throw new IllegalArgumentException("This type (" + type + ") is not supported");
        }

        setNavigationDrawerSelection(type);
    }

    private void setNavigationDrawerSelection(int type) {
        NavigationDrawerFragment navigationDrawerFragment = getNavigationDrawerFragment();
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setSelection(type);
        }
    }

    /**
     * Returns null when no fragment has the drawer tag or the fragment found is another type;
     * getActivity must not be null here.
     */
    private NavigationDrawerFragment getNavigationDrawerFragment() {
        FragmentActivity hostActivity = getActivity();
        FragmentManager hostFragmentManager = hostActivity.getSupportFragmentManager();
        Fragment fragment = hostFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG);
        NavigationDrawerFragment navigationDrawerFragment = null;
        if (fragment instanceof NavigationDrawerFragment) {
            navigationDrawerFragment = (NavigationDrawerFragment) fragment;
        }
        return navigationDrawerFragment;
    }

    /**
     * If the trash is already shown and can reset itself, its navigation is reset in place;
     * otherwise a fresh trash fragment replaces the current child.
     */
    private void switchToTrashListFragment() {
        Fragment currentActiveFragment = getCurrentActiveFragment();

        if (StringUtils.areEqual(extractNavigationTag(currentActiveFragment), resourceExplorerProvider.provideTrashExplorerNavigationTag()) &&
                currentActiveFragment instanceof NavigationStateResetter) {
            ((NavigationStateResetter) currentActiveFragment).resetNavigationState();
        } else {
            displayFragment(resourceExplorerProvider.provideTrashExplorerFragmentInstance(), resourceExplorerProvider.provideTrashExplorerNavigationTag());
        }
    }

    /**
     * There are three cases. An empty container goes through the synchronous initial add. An
     * explorer already shown that can reset is reset in place. Anything else is replaced with a
     * new explorer.
     */
    private void switchToResourceListFragment() {
        Fragment currentActiveFragment = getCurrentActiveFragment();

        if (currentActiveFragment == null) {
            addInitialResourceListFragment();

        } else if (StringUtils.areEqual(extractNavigationTag(currentActiveFragment), resourceExplorerProvider.provideResourceExplorerNavigationTag())
                && currentActiveFragment instanceof NavigationStateResetter) {
            ((NavigationStateResetter) currentActiveFragment).resetNavigationState();
        } else {
            displayFragment(resourceExplorerProvider.provideResourceExplorerFragmentInstance(), resourceExplorerProvider.provideResourceExplorerNavigationTag());
        }
    }

    /**
     * No-op when shares are already shown, so the existing instance and its state are kept.
     */
    private void switchToSharesFragment() {
        if (!(getCurrentActiveFragment() instanceof SharesFragment)) {
            displayFragment(new SharesFragment(), "SharesFragment");
        }
    }


    /**
     * If the experimental flag changes, the instanceof check no longer matches the shown variant,
     * so the other timeline class replaces it.
     */
    private void switchToPhotosFragment() {
        boolean displayExperimentalTimelineView = !hostApi.isAllInOne() && experimentalFeaturesConfig.isExperimentalTimelineEnabled();
        if (displayExperimentalTimelineView) {
            if (!(getCurrentActiveFragment() instanceof TimelineFragment)) {
                displayFragment(new TimelineFragment(), "TimelineFragment");
            }
        } else if (!(getCurrentActiveFragment() instanceof StableTimelineFragment)) {
            displayFragment(new StableTimelineFragment(), "StableTimelineFragment");
        }
    }

    /**
     * The child currently in the container, or null when nothing has been added yet.
     */
    Fragment getCurrentActiveFragment() {
        return getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Navigation records the new class before the transaction. commit() is asynchronous, so the
     * setDrawerSelection call below may still see the old child, which is why switchFragment sets
     * the drawer itself.
     */
    private void displayFragment(Fragment fragment, String tag) {
        navigation.setCurrentFragment(fragment.getClass());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
        setDrawerSelection();
    }

    /**
     * Every fragment placed in the container must implement Tagable or this cast throws. An empty
     * container yields "", which setDrawerSelection skips as empty.
     */
    private String extractNavigationTag(@Nullable Fragment fragment) {
        return fragment != null ? ((Tagable) fragment).getNavigationTag() : "";
    }

    /**
     * Return the current displayed fragment if it is a {@code BaseResourceListFragment},
     * otherwise null.
     *
     * @return the current active fragment as {@code BaseResourceListFragment} or null
     */
    @Nullable
    public BaseResourceListFragment getBaseResourceListFragment() {
        Fragment fragment = getCurrentActiveFragment();
        if (fragment instanceof BaseResourceListFragment) {
            return (BaseResourceListFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * A search pops the child back stack. Shares and either timeline return to the explorer. A
     * list fragment first tries goUp, and at its top the main ResourceListFragment finishes the
     * activity while other list fragments switch to the explorer. Only other children return
     * false, letting the host handle the press.
     */
    @Override
    public boolean onBackPressed() {
        Fragment currentActiveFragment = getCurrentActiveFragment();
        boolean eventHandled = true;

        if (currentActiveFragment instanceof SearchFragment) {
            // the search opened from a folder of the explorer returns to it
            getChildFragmentManager().popBackStack();
        } else if (needsToGoBackToAllFiles(currentActiveFragment)) {
            switchFragment(0);
        } else if (currentActiveFragment instanceof BaseResourceListFragment) {
            boolean goBackToParent = ((BaseResourceListFragment) currentActiveFragment).goUp();
            if (!goBackToParent) {
                if (currentActiveFragment instanceof ResourceListFragment) {
                    getActivity().finish();
                } else {
                    switchFragment(0);
                }
            }
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    private boolean needsToGoBackToAllFiles(Fragment currentActiveFragment) {
        return currentActiveFragment instanceof SharesFragment
                || currentActiveFragment instanceof StableTimelineFragment
                || currentActiveFragment instanceof TimelineFragment;
    }

    /**
     * Skips the menu refresh when the activity is gone or already finishing.
     */
    @Override
    public void onTabUnselected() {
        Activity hostActivity = getActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Mirrors switchFragment's codes from the child's tag: explorer 0, trash 1, shares 2, either
     * timeline 3. An empty tag or an unknown tag leaves the selection unchanged, as does a missing
     * drawer fragment.
     */
    private void setDrawerSelection() {
        FragmentManager hostFragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = hostFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG);
        if (fragment != null) {
            String tag = extractNavigationTag(getCurrentActiveFragment());
            if (!StringUtils.isEmpty(tag)) {
                NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) fragment;
                if (StringUtils.areEqual(tag, resourceExplorerProvider.provideResourceExplorerNavigationTag())) {
                    navigationDrawerFragment.setSelection(0);
                } else if (StringUtils.areEqual(tag, resourceExplorerProvider.provideTrashExplorerNavigationTag())) {
                    navigationDrawerFragment.setSelection(1);
                } else if (StringUtils.areEqual(tag, "SharesFragment")) {
                    navigationDrawerFragment.setSelection(2);
                } else if (StringUtils.areEqual(tag, "TimelineFragment") || StringUtils.areEqual(tag, "StableTimelineFragment")) {
                    navigationDrawerFragment.setSelection(3);
                }
            }
        }
    }

    /**
     * Re-reads the activity each time and keeps it in the cached field; a host without
     * HostActivityApi gets no elevation change.
     */
    private void setHostToolbarElevation(float elevation) {
        if (getActivity() instanceof HostActivityApi) {
            hostActivityApi = (HostActivityApi) getActivity();
            hostActivityApi.setToolbarElevation(elevation);
        }
    }

    @Override
    public AccountUiEvents getAccountEventListener() {
        // A CLOUD account shows the container, is handed to the account manager and gets an
        // initial child only if the container is empty. A null or non-cloud account shows the
        // not-supported view and is not passed to the account manager.
        return hostAccount -> {
            if (hostAccount != null && hostAccount.getCapabilities().contains(Capability.CLOUD)) {
                showCloudNotSupportedView(false);
                accountManager.onAccountSelected(hostAccount);
                addInitialFragmentIfNeeded();
            } else {
                showCloudNotSupportedView(true);
            }
        };
    }

    /**
     * The drawer is told the same state, so its content and the main area switch together.
     */
    private void showCloudNotSupportedView(boolean displayNotSupportedMessage) {
        if (displayNotSupportedMessage) {
            cloudNotSupportedContainer.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
        } else {
            cloudNotSupportedContainer.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
        }

        NavigationDrawerFragment navigationDrawerFragment = getNavigationDrawerFragment();
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.showCloudNotSupportedView(displayNotSupportedMessage);
        }
    }

    /**
     * Only the module-link action with a data URI is forwarded. Every intent is reported as
     * handled, whatever its action.
     */
    @Override
    public boolean handleIntent(Activity activity, Intent intent) {
        if ("info.layer.direct.module.link".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String id = intent.getStringExtra("info.layer.pcl.id");
                String campaign = intent.getStringExtra("info.layer.pcl.campaign");
                handlePCLModuleIntent(uri, id, campaign);
            }
        }
        return true;
    }

    /**
     * The link's authority must equal the preferences activity's class name; any other authority
     * is ignored. The id and campaign extras are copied onto the launch intent.
     */
    private void handlePCLModuleIntent(Uri linkUri, String pclId, String campaign) {
        if (AutouploadPreferencesActivity.class.getName().equals(linkUri.getAuthority())) {
            Intent startLinkIntent = new Intent(getContext(), AutouploadPreferencesActivity.class);
            startLinkIntent.putExtra("info.layer.pcl.id", pclId);
            startLinkIntent.putExtra("info.layer.pcl.campaign", campaign);

            startActivity(startLinkIntent);
        }
    }

    @Override
    public ModuleActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        return new ActionBarToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onTabSelected() {
        // A child that implements HostTabSelectionListener is told first; then the drawer is
        // enabled, the toolbar shadow is adjusted and usage is tracked.
        Fragment fragment = getCurrentActiveFragment();
        if (fragment instanceof HostTabSelectionListener) {
            ((HostTabSelectionListener) fragment).onThisTabSelected();
        }

        if (getActivity() instanceof HostActivityApi) {
            hostActivityApi = (HostActivityApi) getActivity();
            hostActivityApi.enableDrawer(true);
        }

        maybeHideToolbarShadow();
        usageMonitoring.trackUsage(UsageMonitoring.Location.APPLICATION_VISIBLE);
    }

    /**
     * The shares screen gets elevation 0 and every other child, including an empty container, gets
     * 7.
     */
    private void maybeHideToolbarShadow() {
        if (getCurrentActiveFragment() instanceof SharesFragment) {
            setHostToolbarElevation(0);
        } else {
            setHostToolbarElevation(7f);
        }
    }

    @Override
    public boolean isAllowedToAddOptionsMenu() {
        // Options menus may only be added while the cloud tab is the selected host tab.
        return HostHelper.isCloudTabSelected(getActivity());
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onBottomNavigationHidden() {
        // do nothing
    }

    @Override
    public void onBottomNavigationShown() {
        // do nothing
    }

    /**
     * Opening the drawer sends a PI_DRAWER_OPEN tracking event; as a static nested class it gets
     * the tracker from the application component instead of the fragment's injected field.
     */
    public static class ActionBarToggle extends ModuleActionBarDrawerToggle {
        ActionBarToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            Tracker tracker = ComponentProvider.getApplicationComponent().getTracker();
            tracker.callTracker(TrackerSection.PI_DRAWER_OPEN);
        }
    }
}
