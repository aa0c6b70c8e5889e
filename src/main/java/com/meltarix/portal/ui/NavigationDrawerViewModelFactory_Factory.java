/*
 * Creates NavigationDrawerViewModelFactory objects, each built from a SmartInboxPermissionStore
 * that a provider supplies at the moment of creation.
 */
package com.meltarix.portal.ui;

import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NavigationDrawerViewModelFactory_Factory implements Factory<NavigationDrawerViewModelFactory> {
  private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;

  public NavigationDrawerViewModelFactory_Factory(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    this.smartInboxPermissionStoreProvider = smartInboxPermissionStoreProvider;
  }

  @Override
  public NavigationDrawerViewModelFactory get() {
    // Builds a new factory object on every get(), and fetches the store from its provider at that
    // moment rather than when this factory was constructed.
    return new NavigationDrawerViewModelFactory(smartInboxPermissionStoreProvider.get());
  }

  public static NavigationDrawerViewModelFactory_Factory create(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    return new NavigationDrawerViewModelFactory_Factory(smartInboxPermissionStoreProvider);
  }

  /**
   * Builds a factory from a store passed in directly, skipping the provider.
   */
  public static NavigationDrawerViewModelFactory newInstance(
      SmartInboxPermissionStore smartInboxPermissionStore) {
    return new NavigationDrawerViewModelFactory(smartInboxPermissionStore);
  }
}
