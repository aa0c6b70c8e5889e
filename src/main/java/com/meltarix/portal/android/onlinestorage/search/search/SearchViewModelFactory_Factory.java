/*
 * Supplies SearchViewModelFactory instances through the Dagger Factory contract. The four
 * providers, for search data, resource data, transfers and container events, are captured by
 * create. Each get call resolves all four and builds a brand-new SearchViewModelFactory through
 * newInstance. No instance is cached here, so one shared factory across fragments would need a
 * scoped binding around this class. newInstance can also be called directly with ready-made
 * values.
 */
package com.meltarix.portal.android.onlinestorage.search.search;

import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.SearchRepository;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds only providers; the constructor argument order of SearchViewModelFactory is reproduced by
 * the field order.
 */
public final class SearchViewModelFactory_Factory implements Factory<SearchViewModelFactory> {
  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<TransferHelper> transferHelperProvider;

  private final Provider<ContainerEvents> containerEventsProvider;

  public SearchViewModelFactory_Factory(Provider<SearchRepository> searchRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<ContainerEvents> containerEventsProvider) {
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.transferHelperProvider = transferHelperProvider;
    this.containerEventsProvider = containerEventsProvider;
  }

  /**
   * Calls get on the search repository, resource repository, transfer helper and container events
   * providers in that order. A new factory object is returned each time.
   */
  @Override
  public SearchViewModelFactory get() {
    return newInstance(searchRepositoryProvider.get(), resourceRepositoryProvider.get(), transferHelperProvider.get(), containerEventsProvider.get());
  }

  /**
   * Static entry point that only wraps the providers. Nothing is resolved until get is called.
   */
  public static SearchViewModelFactory_Factory create(
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<ContainerEvents> containerEventsProvider) {
    return new SearchViewModelFactory_Factory(searchRepositoryProvider, resourceRepositoryProvider, transferHelperProvider, containerEventsProvider);
  }

  /**
   * Plain construction from already resolved values, bypassing the providers entirely. Arguments
   * are passed through unchanged.
   */
  public static SearchViewModelFactory newInstance(SearchRepository searchRepository,
      ResourceRepository resourceRepository, TransferHelper transferHelper,
      ContainerEvents containerEvents) {
    return new SearchViewModelFactory(searchRepository, resourceRepository, transferHelper, containerEvents);
  }
}
