/*
 * Fills four fields of an ExternalShareActivity (hostApi, accountManager, shareUrlConstructor and
 * userInfoStore) from four providers. The static create method builds an injector from those
 * providers. injectMembers then asks each provider for a value and hands it to the matching static
 * inject method, which assigns it straight to the activity's field. Because the assignments reach
 * the fields directly from this class, those fields must stay visible within this package.
 */
package com.meltarix.portal.android.onlinestorage.shares.link;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalShareActivity_MembersInjector implements MembersInjector<ExternalShareActivity> {
  private final Provider<HostApi> hostApiProvider;

  private final Provider<OnlineStorageAccountManager> accountManagerProvider;

  private final Provider<ShareUrlConstructor> shareUrlConstructorProvider;

  private final Provider<UserInfoStore> userInfoStoreProvider;

  public ExternalShareActivity_MembersInjector(Provider<HostApi> hostApiProvider,
      Provider<OnlineStorageAccountManager> accountManagerProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    this.hostApiProvider = hostApiProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.shareUrlConstructorProvider = shareUrlConstructorProvider;
    this.userInfoStoreProvider = userInfoStoreProvider;
  }

  public static MembersInjector<ExternalShareActivity> create(
      Provider<HostApi> hostApiProvider, Provider<OnlineStorageAccountManager> accountManagerProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    return new ExternalShareActivity_MembersInjector(hostApiProvider, accountManagerProvider, shareUrlConstructorProvider, userInfoStoreProvider);
  }

  /**
   * Calls each provider's get in a fixed order only when injection happens, not when the injector
   * is built, so the activity's fields stay unset until this has run on that instance.
   */
  @Override
  public void injectMembers(ExternalShareActivity instance) {
    injectHostApi(instance, hostApiProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectShareUrlConstructor(instance, shareUrlConstructorProvider.get());
    injectUserInfoStore(instance, userInfoStoreProvider.get());
  }

  /**
   * Each static inject method can also be called alone, for example to put a test double into one
   * field without touching the other three.
   */
  public static void injectHostApi(ExternalShareActivity instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }

  public static void injectAccountManager(ExternalShareActivity instance,
      OnlineStorageAccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectShareUrlConstructor(ExternalShareActivity instance,
      ShareUrlConstructor shareUrlConstructor) {
    instance.shareUrlConstructor = shareUrlConstructor;
  }

  public static void injectUserInfoStore(ExternalShareActivity instance,
      UserInfoStore userInfoStore) {
    instance.userInfoStore = userInfoStore;
  }
}
