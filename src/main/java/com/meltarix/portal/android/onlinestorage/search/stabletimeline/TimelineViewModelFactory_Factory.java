/*
 * Builds TimelineViewModelFactory objects for this package through the Dagger Factory contract. It
 * combines a resource repository, PCLProvider, container events and a transfer helper with the
 * paged TimelineDataSource. The five providers are kept from construction. The get method resolves
 * all of them and passes the values to the static newInstance, which runs the real constructor.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline;

import com.meltarix.android.pcl.persistance.PCLProvider;
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.TimelineDataSource;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineViewModelFactory_Factory implements Factory<TimelineViewModelFactory> {
  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<PCLProvider> pclProvider;

  private final Provider<ContainerEvents> containerEventsProvider;

  private final Provider<TransferHelper> transferHelperProvider;

  private final Provider<TimelineDataSource> timelineDataSourceProvider;

  public TimelineViewModelFactory_Factory(
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<PCLProvider> pclProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<TimelineDataSource> timelineDataSourceProvider) {
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.pclProvider = pclProvider;
    this.containerEventsProvider = containerEventsProvider;
    this.transferHelperProvider = transferHelperProvider;
    this.timelineDataSourceProvider = timelineDataSourceProvider;
  }

  /**
   * Asks all five providers for a value on every call, in constructor-argument order, and builds a
   * new TimelineViewModelFactory each time. An exception from any provider propagates before
   * anything is constructed.
   */
  @Override
  public TimelineViewModelFactory get() {
    return newInstance(resourceRepositoryProvider.get(), pclProvider.get(), containerEventsProvider.get(), transferHelperProvider.get(), timelineDataSourceProvider.get());
  }

  /**
   * Same effect as the constructor, with the arguments in the same order.
   */
  public static TimelineViewModelFactory_Factory create(
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<PCLProvider> pclProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<TimelineDataSource> timelineDataSourceProvider) {
    return new TimelineViewModelFactory_Factory(resourceRepositoryProvider, pclProvider, containerEventsProvider, transferHelperProvider, timelineDataSourceProvider);
  }

  /**
   * Usable without providers when all five values are already at hand. The arguments reach the
   * TimelineViewModelFactory constructor unchanged and in the same order.
   */
  public static TimelineViewModelFactory newInstance(
      ResourceRepository resourceRepository, PCLProvider pcl,
      ContainerEvents containerEvents, TransferHelper transferHelper,
      TimelineDataSource timelineDataSource) {
    return new TimelineViewModelFactory(resourceRepository, pcl, containerEvents, transferHelper, timelineDataSource);
  }
}
