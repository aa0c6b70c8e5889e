/*
 * Builds HostActivityViewModelFactory objects for Dagger, taking the SmartInboxPermissionStore
 * from a provider on each request. get() resolves the store and hands it to newInstance, which
 * calls the constructor, so every get() returns a new factory object. newInstance can also be
 * called directly with a store already in hand, without any provider.
 */
package com.meltarix.portal.ui;

import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HostActivityViewModelFactory_Factory implements Factory<HostActivityViewModelFactory> {
  private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;

  public HostActivityViewModelFactory_Factory(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    this.smartInboxPermissionStoreProvider = smartInboxPermissionStoreProvider;
  }

  @Override
  public HostActivityViewModelFactory get() {
    return newInstance(smartInboxPermissionStoreProvider.get());
  }

  public static HostActivityViewModelFactory_Factory create(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    return new HostActivityViewModelFactory_Factory(smartInboxPermissionStoreProvider);
  }

  public static HostActivityViewModelFactory newInstance(
      SmartInboxPermissionStore smartInboxPermissionStore) {
    return new HostActivityViewModelFactory(smartInboxPermissionStore);
  }
}
