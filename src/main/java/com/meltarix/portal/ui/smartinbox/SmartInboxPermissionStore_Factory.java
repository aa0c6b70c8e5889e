/*
 * Builds SmartInboxPermissionStore objects for Dagger from two providers, one for the network
 * handler and one for the account DAO. get() resolves both and hands them to newInstance, which
 * calls the store's constructor; create wraps the providers in a new factory.
 */
package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.android.database.dao.AccountDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmartInboxPermissionStore_Factory implements Factory<SmartInboxPermissionStore> {
  private final Provider<SmartInboxPermissionNetworkHandler> networkHandlerProvider;

  private final Provider<AccountDao> accountDaoProvider;

  public SmartInboxPermissionStore_Factory(
      Provider<SmartInboxPermissionNetworkHandler> networkHandlerProvider,
      Provider<AccountDao> accountDaoProvider) {
    this.networkHandlerProvider = networkHandlerProvider;
    this.accountDaoProvider = accountDaoProvider;
  }

  @Override
  public SmartInboxPermissionStore get() {
    // Both providers are queried on every call, network handler first, and each call returns a
    // newly constructed store.
    return newInstance(networkHandlerProvider.get(), accountDaoProvider.get());
  }

  public static SmartInboxPermissionStore_Factory create(
      Provider<SmartInboxPermissionNetworkHandler> networkHandlerProvider,
      Provider<AccountDao> accountDaoProvider) {
    return new SmartInboxPermissionStore_Factory(networkHandlerProvider, accountDaoProvider);
  }

  public static SmartInboxPermissionStore newInstance(
      SmartInboxPermissionNetworkHandler networkHandler, AccountDao accountDao) {
    return new SmartInboxPermissionStore(networkHandler, accountDao);
  }
}
