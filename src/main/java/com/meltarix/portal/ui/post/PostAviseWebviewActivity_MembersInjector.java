/*
 * Dagger members injector for a web-view post activity. It combines the ten base-activity
 * dependencies with three that only this activity uses: a view-model factory, a web-app header
 * provider and a monitoring proxy. The constructor and the static create method only store the
 * providers. injectMembers asks each provider for exactly one value, fills the base fields through
 * BaseActivity_MembersInjector's static helpers, and then assigns the three activity fields
 * through this class's own static setters. Unlike the lock-screen injector, no provider here is
 * shared between a base field and an activity field.
 */
package com.meltarix.portal.ui.post;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.BaseActivity_MembersInjector;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.ui.registration.WebAppHeaderProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds thirteen providers: the first ten match the base-activity fields, and the last three serve
 * fields declared on PostAviseWebviewActivity.
 */
public final class PostAviseWebviewActivity_MembersInjector implements MembersInjector<PostAviseWebviewActivity> {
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

  /**
   * Provides the factory stored on the activity's viewModelFactory field. It is requested once for
   * each injected activity.
   */
  private final Provider<PostAviseWebviewViewModelFactory> viewModelFactoryProvider;

  /**
   * Its value goes only to the activity's headerProvider field.
   */
  private final Provider<WebAppHeaderProvider> headerProvider;

  /**
   * Its value goes only to the activity's mailAppMonProxy field.
   */
  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  /**
   * Stores the providers without calling get(), so no dependency is created until injection.
   */
  public PostAviseWebviewActivity_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<PostAviseWebviewViewModelFactory> viewModelFactoryProvider,
      Provider<WebAppHeaderProvider> headerProvider,
      Provider<MailAppMonProxy> mailAppMonProxyProvider) {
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
    this.headerProvider = headerProvider;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
  }

  /**
   * Static factory that takes the same thirteen providers in the same order as the constructor and
   * returns the injector as a MembersInjector.
   */
  public static MembersInjector<PostAviseWebviewActivity> create(
      Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<PostAviseWebviewViewModelFactory> viewModelFactoryProvider,
      Provider<WebAppHeaderProvider> headerProvider,
      Provider<MailAppMonProxy> mailAppMonProxyProvider) {
    return new PostAviseWebviewActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, viewModelFactoryProvider, headerProvider, mailAppMonProxyProvider);
  }

  /**
   * Each provider is queried once per call. The base-activity helpers run first, then the three
   * activity-specific setters, and if a provider throws, the fields after it stay unset.
   */
  @Override
  public void injectMembers(PostAviseWebviewActivity instance) {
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
    // From here on, only fields declared on PostAviseWebviewActivity itself are set.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectHeaderProvider(instance, headerProvider.get());
    injectMailAppMonProxy(instance, mailAppMonProxyProvider.get());
  }

  /**
   * Writes the viewModelFactory field directly, so that field must not be private on
   * PostAviseWebviewActivity.
   */
  public static void injectViewModelFactory(PostAviseWebviewActivity instance,
      PostAviseWebviewViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Static so the header provider can be set on an activity without building an injector. It
   * requires a non-private headerProvider field.
   */
  public static void injectHeaderProvider(PostAviseWebviewActivity instance,
      WebAppHeaderProvider headerProvider) {
    instance.headerProvider = headerProvider;
  }

  /**
   * Assigns the mailAppMonProxy field directly. Like the other setters, it does no null check and
   * stores whatever value it is given.
   */
  public static void injectMailAppMonProxy(PostAviseWebviewActivity instance,
      MailAppMonProxy mailAppMonProxy) {
    instance.mailAppMonProxy = mailAppMonProxy;
  }
}
