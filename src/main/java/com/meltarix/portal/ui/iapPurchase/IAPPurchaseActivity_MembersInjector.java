/*
 * Fills the dependency fields of an IAPPurchaseActivity under Dagger's MembersInjector contract.
 * The twelve providers are captured once at construction, usually through create. Each
 * injectMembers call then takes one value from every provider and writes it into the activity. Ten
 * values go through BaseActivity_MembersInjector's static setters, and the last two through this
 * class's own static methods. The injector keeps no state besides the providers, so a single
 * instance can inject any number of activities.
 */
package com.meltarix.portal.ui.iapPurchase;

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

/**
 * Each field is one source of a dependency; which concrete object a provider returns is decided by
 * the component that supplies it.
 */
public final class IAPPurchaseActivity_MembersInjector implements MembersInjector<IAPPurchaseActivity> {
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

  private final Provider<IAPPurchaseViewModelFactory> viewModelFactoryProvider;

  private final Provider<IAPTrackerHelper> iapTrackerHelperProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until injectMembers
   * runs.
   */
  public IAPPurchaseActivity_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<IAPPurchaseViewModelFactory> viewModelFactoryProvider,
      Provider<IAPTrackerHelper> iapTrackerHelperProvider) {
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
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.iapTrackerHelperProvider = iapTrackerHelperProvider;
  }

  /**
   * Static factory with the same parameters in the same order as the constructor; the component
   * uses it to obtain the injector.
   */
  public static MembersInjector<IAPPurchaseActivity> create(
      Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<IAPPurchaseViewModelFactory> viewModelFactoryProvider,
      Provider<IAPTrackerHelper> iapTrackerHelperProvider) {
    return new IAPPurchaseActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, viewModelFactoryProvider, iapTrackerHelperProvider);
  }

  /**
   * Calls get() on every provider for each activity injected, so whether two activities share an
   * object depends on the provider, not on this class.
   */
  @Override
  public void injectMembers(IAPPurchaseActivity instance) {
    // The shared dependencies are set first through BaseActivity_MembersInjector, reusing that
    // class's setters instead of assigning the fields here.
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
    // The activity-specific dependencies are set last, after all the shared ones.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectIapTrackerHelper(instance, iapTrackerHelperProvider.get());
  }

  /**
   * Assigns the field directly, so IAPPurchaseActivity.viewModelFactory must be visible from this
   * package; also callable on its own to set the value in isolation.
   */
  public static void injectViewModelFactory(IAPPurchaseActivity instance,
      IAPPurchaseViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Same direct assignment for iapTrackerHelper, which must likewise not be private in
   * IAPPurchaseActivity.
   */
  public static void injectIapTrackerHelper(IAPPurchaseActivity instance,
      IAPTrackerHelper iapTrackerHelper) {
    instance.iapTrackerHelper = iapTrackerHelper;
  }
}
