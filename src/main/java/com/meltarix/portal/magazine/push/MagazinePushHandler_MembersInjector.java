/*
 * Sets the four @Inject fields of MagazinePushHandler from providers given through the constructor
 * or create. Each injectMembers call takes one value from every provider and assigns it to the
 * package-visible fields. The static inject methods set a single field on their own.
 */
package com.meltarix.portal.magazine.push;

import android.content.Context;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MagazinePushHandler_MembersInjector implements MembersInjector<MagazinePushHandler> {
  /**
   * The context provider supplies the Context that the handler uses to build notifications,
   * PendingIntents and resource strings.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider;

  public MagazinePushHandler_MembersInjector(Provider<Context> contextProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider) {
    this.contextProvider = contextProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.magazinePushAccountManagerProvider = magazinePushAccountManagerProvider;
  }

  public static MembersInjector<MagazinePushHandler> create(Provider<Context> contextProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider) {
    // create only forwards to the constructor.
    return new MagazinePushHandler_MembersInjector(contextProvider, trackerHelperProvider, rxCommandExecutorProvider, magazinePushAccountManagerProvider);
  }

  @Override
  public void injectMembers(MagazinePushHandler instance) {
    // Each injection calls get on all four providers in this order, one value each.
    injectContext(instance, contextProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    injectMagazinePushAccountManager(instance, magazinePushAccountManagerProvider.get());
  }

  public static void injectContext(MagazinePushHandler instance, Context context) {
    instance.context = context;
  }

  public static void injectTrackerHelper(MagazinePushHandler instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectRxCommandExecutor(MagazinePushHandler instance,
      RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }

  public static void injectMagazinePushAccountManager(MagazinePushHandler instance,
      MagazinePushAccountManager magazinePushAccountManager) {
    instance.magazinePushAccountManager = magazinePushAccountManager;
  }
}
