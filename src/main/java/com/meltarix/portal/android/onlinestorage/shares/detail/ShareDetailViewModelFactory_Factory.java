/*
 * Supplies ShareDetailViewModelFactory instances through Dagger's Factory interface. It holds one
 * javax.inject Provider per dependency. get() draws a value from each provider and passes them to
 * newInstance, which calls the factory's public constructor. The static create and newInstance
 * methods let callers build either object without an existing instance.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider order follows the ShareDetailViewModelFactory constructor: tracker, URL constructor,
 * repository, expiry decider.
 */
public final class ShareDetailViewModelFactory_Factory implements Factory<ShareDetailViewModelFactory> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<ShareUrlConstructor> shareUrlConstructorProvider;

  private final Provider<SharesRepository> sharesRepositoryProvider;

  private final Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  public ShareDetailViewModelFactory_Factory(Provider<Tracker> trackerProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<SharesRepository> sharesRepositoryProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider) {
    this.trackerProvider = trackerProvider;
    this.shareUrlConstructorProvider = shareUrlConstructorProvider;
    this.sharesRepositoryProvider = sharesRepositoryProvider;
    this.shareExpirityDeciderProvider = shareExpirityDeciderProvider;
  }

  /**
   * Each call invokes all four providers once and builds a new ShareDetailViewModelFactory.
   * Whether the dependencies are shared between calls depends on what the providers return.
   */
  @Override
  public ShareDetailViewModelFactory get() {
    return newInstance(trackerProvider.get(), shareUrlConstructorProvider.get(), sharesRepositoryProvider.get(), shareExpirityDeciderProvider.get());
  }

  /**
   * Wraps the four providers without resolving any of them. Values are fetched only when get()
   * runs.
   */
  public static ShareDetailViewModelFactory_Factory create(Provider<Tracker> trackerProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<SharesRepository> sharesRepositoryProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider) {
    return new ShareDetailViewModelFactory_Factory(trackerProvider, shareUrlConstructorProvider, sharesRepositoryProvider, shareExpirityDeciderProvider);
  }

  /**
   * Passes the arguments straight to the constructor in the same order, so it can be used without
   * any Provider.
   */
  public static ShareDetailViewModelFactory newInstance(Tracker tracker,
      ShareUrlConstructor shareUrlConstructor, SharesRepository sharesRepository,
      ShareExpirityDecider shareExpirityDecider) {
    return new ShareDetailViewModelFactory(tracker, shareUrlConstructor, sharesRepository, shareExpirityDecider);
  }
}
