/*
 * Fills a HostActivity's dependencies: the ten it inherits from BaseActivity and eleven of its
 * own, each taken from a Dagger provider. injectMembers first runs BaseActivity_MembersInjector's
 * static setters for the inherited fields, which compiles only because HostActivity is a
 * BaseActivity. It then runs this class's own static setters for the host-only fields. The
 * constructor and create take all twenty-one providers positionally in that same order, and
 * nothing is resolved until injectMembers runs.
 */
package com.meltarix.portal.ui;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.AgofConfigBlock;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.pcl.MailPCLActionExecutor;
import com.meltarix.portal.push.PushProblemTracker;
import com.meltarix.portal.stats.AppStats;
import com.meltarix.portal.tracking.MailTrackerHelper;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.ui.rating.RatingDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Lists the base providers itself rather than holding a BaseActivity_MembersInjector, so a new
 * BaseActivity dependency reaches a HostActivity only once a matching field, parameter and setter
 * call are added here as well.
 */
public final class HostActivity_MembersInjector implements MembersInjector<HostActivity> {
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
   * Holds a Provider<TGPStatusProvider>; the name lacks the Provider suffix because it mirrors the
   * activity field tgpStatusProvider.
   */
  private final Provider<TGPStatusProvider> tgpStatusProvider;

  /**
   * The providers from here on feed fields declared on HostActivity itself; the ten above match
   * BaseActivity_MembersInjector's, in the same order.
   */
  private final Provider<MailTrackerHelper> mailTrackerHelperProvider;

  private final Provider<AccountProviderClient> accountProviderClientProvider;

  private final Provider<PushProblemTracker> pushProblemTrackerProvider;

  private final Provider<MailPCLActionExecutor> mailPclActionExecutorProvider;

  private final Provider<RatingDialogManager> ratingDialogManagerProvider;

  private final Provider<AppStats> appStatsProvider;

  private final Provider<AgofConfigBlock> agofConfigBlockProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;

  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  /**
   * Yields the same type that HostActivityViewModelFactory_Factory creates; it is the last field
   * injected.
   */
  private final Provider<HostActivityViewModelFactory> viewModelFactoryProvider;

  /**
   * Parameters one to ten are the BaseActivity dependencies and eleven to twenty-one the
   * HostActivity ones; create passes them positionally, so both lists must stay in the same order.
   */
  public HostActivity_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<MailTrackerHelper> mailTrackerHelperProvider,
      Provider<AccountProviderClient> accountProviderClientProvider,
      Provider<PushProblemTracker> pushProblemTrackerProvider,
      Provider<MailPCLActionExecutor> mailPclActionExecutorProvider,
      Provider<RatingDialogManager> ratingDialogManagerProvider,
      Provider<AppStats> appStatsProvider, Provider<AgofConfigBlock> agofConfigBlockProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<HostActivityViewModelFactory> viewModelFactoryProvider) {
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
    this.mailTrackerHelperProvider = mailTrackerHelperProvider;
    this.accountProviderClientProvider = accountProviderClientProvider;
    this.pushProblemTrackerProvider = pushProblemTrackerProvider;
    this.mailPclActionExecutorProvider = mailPclActionExecutorProvider;
    this.ratingDialogManagerProvider = ratingDialogManagerProvider;
    this.appStatsProvider = appStatsProvider;
    this.agofConfigBlockProvider = agofConfigBlockProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.permissionPlayOutHelperProvider = permissionPlayOutHelperProvider;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Forwards all twenty-one providers unchanged to the constructor and exposes the result only as
   * a MembersInjector.
   */
  public static MembersInjector<HostActivity> create(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<MailTrackerHelper> mailTrackerHelperProvider,
      Provider<AccountProviderClient> accountProviderClientProvider,
      Provider<PushProblemTracker> pushProblemTrackerProvider,
      Provider<MailPCLActionExecutor> mailPclActionExecutorProvider,
      Provider<RatingDialogManager> ratingDialogManagerProvider,
      Provider<AppStats> appStatsProvider, Provider<AgofConfigBlock> agofConfigBlockProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<HostActivityViewModelFactory> viewModelFactoryProvider) {
    return new HostActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, mailTrackerHelperProvider, accountProviderClientProvider, pushProblemTrackerProvider, mailPclActionExecutorProvider, ratingDialogManagerProvider, appStatsProvider, agofConfigBlockProvider, featureManagerProvider, permissionPlayOutHelperProvider, mailAppMonProxyProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HostActivity instance) {
    // Inherited fields are set first, in the same order BaseActivity_MembersInjector.injectMembers
    // uses, so a HostActivity gets the same base state a plain BaseActivity would. Each provider
    // is asked once per call; if one throws, the fields already set stay set and the later ones
    // are left untouched.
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
    // Host-only fields follow the inherited ones; these setters read no other field, so reordering
    // the calls changes only which fields are already filled when a provider throws.
    injectMailTrackerHelper(instance, mailTrackerHelperProvider.get());
    injectAccountProviderClient(instance, accountProviderClientProvider.get());
    injectPushProblemTracker(instance, pushProblemTrackerProvider.get());
    injectMailPclActionExecutor(instance, mailPclActionExecutorProvider.get());
    injectRatingDialogManager(instance, ratingDialogManagerProvider.get());
    injectAppStats(instance, appStatsProvider.get());
    injectAgofConfigBlock(instance, agofConfigBlockProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectPermissionPlayOutHelper(instance, permissionPlayOutHelperProvider.get());
    injectMailAppMonProxy(instance, mailAppMonProxyProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Like every setter in this class, it stores the value without a null check and needs a non-null
   * instance; being static, it can be called without building the injector.
   */
  public static void injectMailTrackerHelper(HostActivity instance,
      MailTrackerHelper mailTrackerHelper) {
    instance.mailTrackerHelper = mailTrackerHelper;
  }

  public static void injectAccountProviderClient(HostActivity instance,
      AccountProviderClient accountProviderClient) {
    instance.accountProviderClient = accountProviderClient;
  }

  public static void injectPushProblemTracker(HostActivity instance,
      PushProblemTracker pushProblemTracker) {
    instance.pushProblemTracker = pushProblemTracker;
  }

  public static void injectMailPclActionExecutor(HostActivity instance,
      MailPCLActionExecutor mailPclActionExecutor) {
    instance.mailPclActionExecutor = mailPclActionExecutor;
  }

  public static void injectRatingDialogManager(HostActivity instance,
      RatingDialogManager ratingDialogManager) {
    instance.ratingDialogManager = ratingDialogManager;
  }

  public static void injectAppStats(HostActivity instance, AppStats appStats) {
    instance.appStats = appStats;
  }

  public static void injectAgofConfigBlock(HostActivity instance, AgofConfigBlock agofConfigBlock) {
    instance.agofConfigBlock = agofConfigBlock;
  }

  public static void injectFeatureManager(HostActivity instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectPermissionPlayOutHelper(HostActivity instance,
      PermissionPlayOutHelper permissionPlayOutHelper) {
    instance.permissionPlayOutHelper = permissionPlayOutHelper;
  }

  public static void injectMailAppMonProxy(HostActivity instance,
      MailAppMonProxy mailAppMonProxy) {
    instance.mailAppMonProxy = mailAppMonProxy;
  }

  /**
   * Takes the object that HostActivityViewModelFactory_Factory.newInstance builds from a
   * SmartInboxPermissionStore.
   */
  public static void injectViewModelFactory(HostActivity instance,
      HostActivityViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
