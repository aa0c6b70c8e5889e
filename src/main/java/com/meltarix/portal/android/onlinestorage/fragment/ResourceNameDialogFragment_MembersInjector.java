/*
 * Assigns a ResourceNameDialogEventBus from its provider to the dialog fragment's field. The
 * constructor and create only store that provider. Each injectMembers call asks the provider
 * again, so whether two dialogs share one bus depends on how that provider is scoped.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The members injector Dagger makes for ResourceNameDialogFragment's package-private field.
 */
public final class ResourceNameDialogFragment_MembersInjector implements MembersInjector<ResourceNameDialogFragment> {
  private final Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider;

  public ResourceNameDialogFragment_MembersInjector(Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider) {
    this.resourceNameDialogEventBusProvider = resourceNameDialogEventBusProvider;
  }

  public static MembersInjector<ResourceNameDialogFragment> create(Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider) {
    return new ResourceNameDialogFragment_MembersInjector(resourceNameDialogEventBusProvider);
  }

  @Override
  public void injectMembers(ResourceNameDialogFragment instance) {
    instance.resourceNameDialogEventBus = resourceNameDialogEventBusProvider.get();
  }
}
