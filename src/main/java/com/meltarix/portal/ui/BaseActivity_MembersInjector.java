/*
 * Fills the ten dependency fields of a BaseActivity from Dagger providers. The constructor or the
 * static create method stores one Provider per field. injectMembers then calls get() on each
 * provider in a fixed order and passes the result to a matching static setter, which writes
 * straight into the activity's field. The setters are public and static so that injectors for
 * subclasses, such as HostActivity's, can reuse them for the inherited fields. Because the fields
 * are written directly, none of them can be private on BaseActivity.
 */
package com.meltarix.portal.ui;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only providers are kept here, never resolved values, so no dependency is requested until
 * injectMembers runs.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<LauncherBadge> launcherBadgeProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  private final Provider<BillingUserInventory> billingUserInventoryProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<ReachTracker> reachTrackerProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<CrashManager> crashManagerProvider;

  /**
   * Holds a Provider<TGPStatusProvider>; it has no Provider suffix because it takes the name of
   * the activity field it feeds.
   */
  private final Provider<TGPStatusProvider> tgpStatusProvider;

  /**
   * Stores the ten providers without calling them; the argument order must match create, which
   * forwards its arguments positionally.
   */
  public BaseActivity_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider) {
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
  }

  /**
   * Forwards its arguments unchanged to the constructor and exposes the result only as a
   * MembersInjector.
   */
  public static MembersInjector<BaseActivity> create(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider) {
    return new BaseActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Each provider is asked once per call, so injecting two activities calls every get() twice;
    // whether they share objects depends on how each binding is scoped. Fields are set in
    // declaration order, and if a get() throws, the fields before it stay assigned while the rest
    // keep their previous values.
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectLauncherBadge(instance, launcherBadgeProvider.get());
    injectPayMailManager(instance, payMailManagerProvider.get());
    injectBillingUserInventory(instance, billingUserInventoryProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    injectReachTracker(instance, reachTrackerProvider.get());
    injectPinLockManager(instance, pinLockManagerProvider.get());
    injectCrashManager(instance, crashManagerProvider.get());
    injectTgpStatusProvider(instance, tgpStatusProvider.get());
  }

  /**
   * Each static setter stores the value as given, with no null check, so a null dependency is kept
   * as null; a null instance fails with a NullPointerException at the assignment.
   */
  public static void injectTrackerHelper(BaseActivity instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectPreferences(BaseActivity instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectLauncherBadge(BaseActivity instance, LauncherBadge launcherBadge) {
    instance.launcherBadge = launcherBadge;
  }

  public static void injectPayMailManager(BaseActivity instance, PayMailManager payMailManager) {
    instance.payMailManager = payMailManager;
  }

  public static void injectBillingUserInventory(BaseActivity instance,
      BillingUserInventory billingUserInventory) {
    instance.billingUserInventory = billingUserInventory;
  }

  public static void injectRxCommandExecutor(BaseActivity instance,
      RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }

  public static void injectReachTracker(BaseActivity instance, ReachTracker reachTracker) {
    instance.reachTracker = reachTracker;
  }

  public static void injectPinLockManager(BaseActivity instance, PinLockManager pinLockManager) {
    instance.pinLockManager = pinLockManager;
  }

  public static void injectCrashManager(BaseActivity instance, CrashManager crashManager) {
    instance.crashManager = crashManager;
  }

  public static void injectTgpStatusProvider(BaseActivity instance,
      TGPStatusProvider tgpStatusProvider) {
    instance.tgpStatusProvider = tgpStatusProvider;
  }
}
