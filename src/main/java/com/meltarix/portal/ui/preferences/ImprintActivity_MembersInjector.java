/*
 * Fills the injectable fields of an ImprintActivity. The constructor, or the static create
 * factory, captures one Provider per dependency. Each injectMembers call then asks every provider
 * for an instance via get() and writes it into the activity. It sets the ten fields declared in
 * BaseActivity first, through BaseActivity_MembersInjector, and the activity's own
 * userAgentCreator last. Whether get() returns a shared or a new object is decided by each
 * provider, not here.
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

public final class ImprintActivity_MembersInjector implements MembersInjector<ImprintActivity> {
  /**
   * Ten of the eleven providers feed BaseActivity fields; only userAgentCreatorProvider feeds a
   * field declared in ImprintActivity itself.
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
   * Each argument is stored in the field of the same name; create passes its arguments in this
   * exact order.
   */
  public ImprintActivity_MembersInjector(
      Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<UserAgentCreator> userAgentCreatorProvider) {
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
   * Static factory that forwards its eleven providers unchanged, in the same order, to the
   * constructor.
   */
  public static MembersInjector<ImprintActivity> create(
      Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<UserAgentCreator> userAgentCreatorProvider) {
    return new ImprintActivity_MembersInjector(
        trackerHelperProvider,
        preferencesProvider,
        launcherBadgeProvider,
        payMailManagerProvider,
        billingUserInventoryProvider,
        rxCommandExecutorProvider,
        reachTrackerProvider,
        pinLockManagerProvider,
        crashManagerProvider,
        tgpStatusProvider,
        userAgentCreatorProvider);
  }

  /**
   * Nothing is cached between calls: injecting the same activity twice calls get() on every
   * provider again and overwrites each field with the new result.
   */
  @Override
  public void injectMembers(ImprintActivity instance) {
    // Inherited fields go through the static helpers of BaseActivity's own injector, so this class
    // does not repeat that wiring.
    BaseActivity_MembersInjector.injectTrackerHelper(instance, trackerHelperProvider.get());
    BaseActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseActivity_MembersInjector.injectLauncherBadge(instance, launcherBadgeProvider.get());
    BaseActivity_MembersInjector.injectPayMailManager(instance, payMailManagerProvider.get());
    BaseActivity_MembersInjector.injectBillingUserInventory(
        instance, billingUserInventoryProvider.get());
    BaseActivity_MembersInjector.injectRxCommandExecutor(
        instance, rxCommandExecutorProvider.get());
    BaseActivity_MembersInjector.injectReachTracker(instance, reachTrackerProvider.get());
    BaseActivity_MembersInjector.injectPinLockManager(instance, pinLockManagerProvider.get());
    BaseActivity_MembersInjector.injectCrashManager(instance, crashManagerProvider.get());
    BaseActivity_MembersInjector.injectTgpStatusProvider(instance, tgpStatusProvider.get());
    injectUserAgentCreator(instance, userAgentCreatorProvider.get());
  }

  /**
   * Assigns the field directly, which only compiles while userAgentCreator stays non-private and
   * in this package; ImprintActivity reads it in onCreate right after injection.
   */
  public static void injectUserAgentCreator(
      ImprintActivity instance, UserAgentCreator userAgentCreator) {
    instance.userAgentCreator = userAgentCreator;
  }
}
