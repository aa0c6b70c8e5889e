/*
 * Gives a TermsAndConditionsActivity its dependencies through Dagger's MembersInjector contract.
 * The constructor, or create, stores one javax.inject Provider for each dependency. injectMembers
 * later takes a value from each provider and writes it into the activity. Ten values go into
 * fields inherited from the base activity, and they are written through
 * BaseActivity_MembersInjector's static helpers. The last value, the UserAgentCreator, is written
 * by this class's own static helper. No field on the activity is touched until injectMembers runs,
 * and each run asks every provider again.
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

public final class TermsAndConditionsActivity_MembersInjector implements MembersInjector<TermsAndConditionsActivity> {
  /**
   * Providers are kept instead of values, so each injectMembers call gets its objects according to
   * each binding's scope, not from a snapshot taken when this injector was built.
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
   * No argument is checked for null. A null provider is stored as given and fails with a
   * NullPointerException only when injectMembers calls get on it.
   */
  public TermsAndConditionsActivity_MembersInjector(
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
   * Static counterpart of the constructor that passes the eleven providers through in the same
   * order. It returns the MembersInjector interface type, so callers depend only on that contract.
   */
  public static MembersInjector<TermsAndConditionsActivity> create(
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
    return new TermsAndConditionsActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, userAgentCreatorProvider);
  }

  @Override
  public void injectMembers(TermsAndConditionsActivity instance) {
    // The inherited fields are filled first, using the shared static helpers, so the assignment
    // code for those fields is reused and not repeated here.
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
    // This is the one field declared on the activity itself, and it is set last. If any earlier
    // get call throws, the fields written before it keep their values and this one stays unset.
    injectUserAgentCreator(instance, userAgentCreatorProvider.get());
  }

  /**
   * This helper is public and static, so code that already holds a UserAgentCreator can set the
   * field without a provider. It is a direct field write with no null check, so userAgentCreator
   * must be visible from this package.
   */
  public static void injectUserAgentCreator(TermsAndConditionsActivity instance,
      UserAgentCreator userAgentCreator) {
    instance.userAgentCreator = userAgentCreator;
  }
}
