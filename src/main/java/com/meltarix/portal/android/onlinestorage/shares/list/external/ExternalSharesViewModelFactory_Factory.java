/*
 * Builds ExternalSharesViewModelFactory instances for dagger from five provided dependencies: the
 * share expiry decider, the account manager, the external-share-altered event bus, the
 * EventBus-to-RxJava converter and the user info store. The constructor and create only store the
 * providers. Each get() reads all five providers and passes the values in that fixed order to
 * newInstance, which calls the ExternalSharesViewModelFactory constructor. Because newInstance
 * always uses new, every get() on this object returns a separate factory, while the dependencies
 * inside it are shared only if their providers hand back the same object.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.search.EventBusToRxJavaConverter;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalSharesViewModelFactory_Factory implements Factory<ExternalSharesViewModelFactory> {
  /**
   * Each provider is read only inside get(), never at construction, so building this object does
   * not build any dependency.
   */
  private final Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider;

  private final Provider<EventBusToRxJavaConverter> eventBusToRxJavaConverterProvider;

  private final Provider<UserInfoStore> userInfoStoreProvider;

  public ExternalSharesViewModelFactory_Factory(
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<EventBusToRxJavaConverter> eventBusToRxJavaConverterProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    this.shareExpirityDeciderProvider = shareExpirityDeciderProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.externalShareAlteredEventBusProvider = externalShareAlteredEventBusProvider;
    this.eventBusToRxJavaConverterProvider = eventBusToRxJavaConverterProvider;
    this.userInfoStoreProvider = userInfoStoreProvider;
  }

  @Override
  public ExternalSharesViewModelFactory get() {
    // The arguments must stay in the same order as the ExternalSharesViewModelFactory
    // constructor's parameters; several of them have different types, so a swap in order would not
    // compile, but the order is still kept in one place here and in newInstance.
    return newInstance(shareExpirityDeciderProvider.get(), onlineStorageAccountManagerProvider.get(), externalShareAlteredEventBusProvider.get(), eventBusToRxJavaConverterProvider.get(), userInfoStoreProvider.get());
  }

  /**
   * Gives the same result as the public constructor, so callers can create this object without
   * calling new themselves.
   */
  public static ExternalSharesViewModelFactory_Factory create(
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<EventBusToRxJavaConverter> eventBusToRxJavaConverterProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    return new ExternalSharesViewModelFactory_Factory(shareExpirityDeciderProvider, onlineStorageAccountManagerProvider, externalShareAlteredEventBusProvider, eventBusToRxJavaConverterProvider, userInfoStoreProvider);
  }

  /**
   * Lets code that already has the five dependencies build a factory directly, with no providers
   * involved, for example in a test.
   */
  public static ExternalSharesViewModelFactory newInstance(
      ShareExpirityDecider shareExpirityDecider,
      OnlineStorageAccountManager onlineStorageAccountManager,
      ExternalShareAlteredEventBus externalShareAlteredEventBus,
      EventBusToRxJavaConverter eventBusToRxJavaConverter, UserInfoStore userInfoStore) {
    return new ExternalSharesViewModelFactory(shareExpirityDecider, onlineStorageAccountManager, externalShareAlteredEventBus, eventBusToRxJavaConverter, userInfoStore);
  }
}
