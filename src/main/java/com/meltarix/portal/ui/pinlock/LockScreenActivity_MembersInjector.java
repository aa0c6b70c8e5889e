/*
 * Dagger members injector that fills the injectable fields of a lock-screen activity from a fixed
 * set of providers. The constructor only stores the providers, and nothing is requested from them
 * until injectMembers runs. injectMembers first fills the ten fields declared on the base activity
 * through the base injector's static helpers, then the three fields the activity declares itself.
 * The Tracker and PinLockManager providers are each queried twice, once for the base field and
 * once for the activity's own field. Whether both fields get the same object depends on how those
 * bindings are scoped.
 */
package com.meltarix.portal.ui.pinlock;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps one provider per dependency, and each value is obtained per activity instance only when
 * injectMembers is called.
 */
public final class LockScreenActivity_MembersInjector implements MembersInjector<LockScreenActivity> {
  /**
   * Feeds both the base-activity tracker field and this activity's own trackerHelper field.
   */
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<LauncherBadge> launcherBadgeProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  private final Provider<BillingUserInventory> billingUserInventoryProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<ReachTracker> reachTrackerProvider;

  /**
   * Feeds both the base-activity PinLockManager field and this activity's own pinLockManager
   * field.
   */
  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<TGPStatusProvider> tgpStatusProvider;

  private final Provider<AdPlacementProvider> adPlacementProvider;

  /**
   * Only stores the providers, so no dependency is built when the injector is constructed.
   */
  public LockScreenActivity_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<AdPlacementProvider> adPlacementProvider) {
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
    this.adPlacementProvider = adPlacementProvider;
  }

  /**
   * Static factory that does the same as the constructor and returns the injector under its
   * MembersInjector interface type.
   */
  public static MembersInjector<LockScreenActivity> create(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<AdPlacementProvider> adPlacementProvider) {
    return new LockScreenActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, adPlacementProvider);
  }

  /**
   * Every get() here is a separate request to its provider. The base-activity fields are filled
   * before this activity's own fields.
   */
  @Override
  public void injectMembers(LockScreenActivity instance) {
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
    // This is the second get() on the tracker provider. With an unscoped binding, this field can
    // hold a different Tracker instance from the base field set above.
    injectTrackerHelper(instance, trackerHelperProvider.get());
    // The only dependency that is not shared with the base activity.
    injectAdPlacementProvider(instance, adPlacementProvider.get());
    // As with the tracker, this field and the base PinLockManager field are the same object only
    // if the binding returns a shared instance.
    injectPinLockManager(instance, pinLockManagerProvider.get());
  }

  /**
   * Public and static so the field can be set without an injector instance. Writing the field
   * directly requires trackerHelper to be non-private on LockScreenActivity.
   */
  public static void injectTrackerHelper(LockScreenActivity instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  /**
   * Assigns the activity's adPlacementProvider field directly, so that field must be visible
   * within this package.
   */
  public static void injectAdPlacementProvider(LockScreenActivity instance,
      AdPlacementProvider adPlacementProvider) {
    instance.adPlacementProvider = adPlacementProvider;
  }

  /**
   * Sets the activity's own pinLockManager field, which is separate from the base-activity field
   * that BaseActivity_MembersInjector fills.
   */
  public static void injectPinLockManager(LockScreenActivity instance,
      PinLockManager pinLockManager) {
    instance.pinLockManager = pinLockManager;
  }
}
