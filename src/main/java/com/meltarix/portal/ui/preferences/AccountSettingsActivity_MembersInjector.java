/*
 * Fills the dependency fields of an AccountSettingsActivity from ten providers. The constructor or
 * the static create factory only stores the providers. injectMembers then pulls one value from
 * each provider and writes it into the instance: first the fields declared on the base activity,
 * through BaseActivity_MembersInjector, and then the activity's own tracker field. The tracker
 * provider feeds two fields, so the instance holds a Tracker in both trackerHelper and tracker.
 * Nothing is cached here, so every injectMembers call asks each provider again, and whether two
 * activities share an object depends on how each provider behaves.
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

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountSettingsActivity_MembersInjector implements MembersInjector<AccountSettingsActivity> {
    /**
     * Serves both the base class's trackerHelper field and this activity's own tracker field,
     * through two separate get() calls in injectMembers.
     */
    private final Provider<Tracker> trackerAndTrackerHelperProvider;

    private final Provider<Preferences> preferencesProvider;

    private final Provider<LauncherBadge> launcherBadgeProvider;

    private final Provider<PayMailManager> payMailManagerProvider;

    private final Provider<BillingUserInventory> billingUserInventoryProvider;

    private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

    private final Provider<ReachTracker> reachTrackerProvider;

    private final Provider<PinLockManager> pinLockManagerProvider;

    private final Provider<CrashManager> crashManagerProvider;

    private final Provider<TGPStatusProvider> tgpStatusProvider;

    /**
     * Only keeps the providers; no get() call happens until injectMembers runs, so no dependency
     * is resolved while this object is built.
     */
    public AccountSettingsActivity_MembersInjector(Provider<Tracker> trackerAndTrackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider) {
        this.trackerAndTrackerHelperProvider = trackerAndTrackerHelperProvider;
        this.preferencesProvider = preferencesProvider;
        this.launcherBadgeProvider = launcherBadgeProvider;
        this.payMailManagerProvider = payMailManagerProvider;
        this.billingUserInventoryProvider = billingUserInventoryProvider;
        this.rxCommandExecutorProvider = rxCommandExecutorProvider;
        this.reachTrackerProvider = reachTrackerProvider;
        this.pinLockManagerProvider = pinLockManagerProvider;
        this.crashManagerProvider = crashManagerProvider;
        this.tgpStatusProvider = tgpStatusProvider;
    }

    /**
     * Static factory that takes the same arguments as the constructor, in the same order, and
     * returns the injector as the MembersInjector interface type.
     */
    public static MembersInjector<AccountSettingsActivity> create(Provider<Tracker> trackerAndTrackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider) {
        return new AccountSettingsActivity_MembersInjector(trackerAndTrackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider);
    }

    /**
     * Makes eleven get() calls on ten providers, because the tracker provider is asked twice.
     * trackerHelper and tracker hold the same object only if that provider returns the same
     * instance on each call. If any provider throws, the fields written before it stay set and the
     * rest keep their old values.
     */
    @Override
    public void injectMembers(AccountSettingsActivity instance) {
        BaseActivity_MembersInjector.injectTrackerHelper(instance, trackerAndTrackerHelperProvider.get());
        BaseActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
        BaseActivity_MembersInjector.injectLauncherBadge(instance, launcherBadgeProvider.get());
        BaseActivity_MembersInjector.injectPayMailManager(instance, payMailManagerProvider.get());
        BaseActivity_MembersInjector.injectBillingUserInventory(instance, billingUserInventoryProvider.get());
        BaseActivity_MembersInjector.injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
        BaseActivity_MembersInjector.injectReachTracker(instance, reachTrackerProvider.get());
        BaseActivity_MembersInjector.injectPinLockManager(instance, pinLockManagerProvider.get());
        BaseActivity_MembersInjector.injectCrashManager(instance, crashManagerProvider.get());
        BaseActivity_MembersInjector.injectTgpStatusProvider(instance, tgpStatusProvider.get());
        injectTracker(instance, trackerAndTrackerHelperProvider.get());
    }

    /**
     * Plain field write with no null check. The tracker field must stay visible from this package,
     * or this setter no longer compiles.
     */
    public static void injectTracker(AccountSettingsActivity instance, Tracker tracker) {
        instance.tracker = tracker;
    }
}
