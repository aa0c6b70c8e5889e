/*
 * Fills a DataPrivacyActivity's dependency fields from eleven providers. The first ten are the
 * base-activity dependencies, written through the static setters of BaseActivity_MembersInjector.
 * The eleventh supplies the UserAgentCreator that DataPrivacyActivity.onCreate uses to build the
 * WebView user agent. Providers are stored at construction and queried only when injectMembers
 * runs, once each per call.
 */
package com.meltarix.portal.ui.preferences;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.BaseActivity_MembersInjector;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.util.UserAgentCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataPrivacyActivity_MembersInjector implements MembersInjector<DataPrivacyActivity> {
    /**
     * Feeds only the base-class trackerHelper field; DataPrivacyActivity declares no tracker field
     * of its own, so the provider is asked once per injection.
     */
    private final Provider<Tracker> trackerHelperProvider;

    private final Provider<Preferences> preferencesProvider;

    private final Provider<LauncherBadge> launcherBadgeProvider;

    private final Provider<PayMailManager> payMailManagerProvider;

    private final Provider<BillingUserInventory> billingUserInventoryProvider;

    private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

    private final Provider<ReachTracker> reachTrackerProvider;

    private final Provider<PinLockManager> pinLockManagerProvider;

    private final Provider<CrashManager> crashManagerProvider;

    private final Provider<TGPStatusProvider> tgpStatusProvider;

    private final Provider<UserAgentCreator> userAgentCreatorProvider;

    /**
     * Only stores the providers; no get() call happens here.
     */
    public DataPrivacyActivity_MembersInjector(Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider, Provider<UserAgentCreator> userAgentCreatorProvider) {
        this.trackerHelperProvider = trackerHelperProvider;
        this.preferencesProvider = preferencesProvider;
        this.launcherBadgeProvider = launcherBadgeProvider;
        this.payMailManagerProvider = payMailManagerProvider;
        this.billingUserInventoryProvider = billingUserInventoryProvider;
        this.rxCommandExecutorProvider = rxCommandExecutorProvider;
        this.reachTrackerProvider = reachTrackerProvider;
        this.pinLockManagerProvider = pinLockManagerProvider;
        this.crashManagerProvider = crashManagerProvider;
        this.tgpStatusProvider = tgpStatusProvider;
        this.userAgentCreatorProvider = userAgentCreatorProvider;
    }

    /**
     * Static factory with the same argument order as the constructor.
     */
    public static MembersInjector<DataPrivacyActivity> create(Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider, Provider<UserAgentCreator> userAgentCreatorProvider) {
        return new DataPrivacyActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, userAgentCreatorProvider);
    }

    /**
     * Writes the ten base-activity fields first and userAgentCreator last. onCreate uses that last
     * field during WebView setup, and because the setter does no null check, a null from its
     * provider would only surface there.
     */
    @Override
    public void injectMembers(DataPrivacyActivity instance) {
        BaseActivity_MembersInjector.injectTrackerHelper(instance, trackerHelperProvider.get());
        BaseActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
        BaseActivity_MembersInjector.injectLauncherBadge(instance, launcherBadgeProvider.get());
        BaseActivity_MembersInjector.injectPayMailManager(instance, payMailManagerProvider.get());
        BaseActivity_MembersInjector.injectBillingUserInventory(instance, billingUserInventoryProvider.get());
        BaseActivity_MembersInjector.injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
        BaseActivity_MembersInjector.injectReachTracker(instance, reachTrackerProvider.get());
        BaseActivity_MembersInjector.injectPinLockManager(instance, pinLockManagerProvider.get());
        BaseActivity_MembersInjector.injectCrashManager(instance, crashManagerProvider.get());
        BaseActivity_MembersInjector.injectTgpStatusProvider(instance, tgpStatusProvider.get());
        injectUserAgentCreator(instance, userAgentCreatorProvider.get());
    }

    public static void injectUserAgentCreator(DataPrivacyActivity instance, UserAgentCreator userAgentCreator) {
        instance.userAgentCreator = userAgentCreator;
    }
}
