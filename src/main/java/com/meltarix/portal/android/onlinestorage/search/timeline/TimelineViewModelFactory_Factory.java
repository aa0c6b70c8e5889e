/*
 * Supplies TimelineViewModelFactory instances for the timeline package through the Dagger Factory
 * contract. It wires a resource repository, PCLProvider, container events and a transfer helper
 * together with a TimelinePersistedDataSource. The five providers are held from construction. The
 * get method resolves them and passes the values to the static newInstance, which calls the real
 * constructor.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline;

import com.meltarix.android.pcl.persistance.PCLProvider;
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePersistedDataSource;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineViewModelFactory_Factory implements Factory<TimelineViewModelFactory> {
  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<PCLProvider> pclProvider;

  private final Provider<ContainerEvents> containerEventsProvider;

  private final Provider<TransferHelper> transferHelperProvider;

  /**
   * Holds a TimelinePersistedDataSource provider even though its name matches the stabletimeline
   * field that holds a TimelineDataSource.
   */
  private final Provider<TimelinePersistedDataSource> timelineDataSourceProvider;

  public TimelineViewModelFactory_Factory(
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<PCLProvider> pclProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<TimelinePersistedDataSource> timelineDataSourceProvider) {
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.pclProvider = pclProvider;
    this.containerEventsProvider = containerEventsProvider;
    this.transferHelperProvider = transferHelperProvider;
    this.timelineDataSourceProvider = timelineDataSourceProvider;
  }

  /**
   * Resolves all five providers on every call, in constructor order, and always returns a newly
   * constructed TimelineViewModelFactory. A provider that throws stops the call before
   * construction.
   */
  @Override
  public TimelineViewModelFactory get() {
    return newInstance(resourceRepositoryProvider.get(), pclProvider.get(), containerEventsProvider.get(), transferHelperProvider.get(), timelineDataSourceProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same arguments in the same order.
   */
  public static TimelineViewModelFactory_Factory create(
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<PCLProvider> pclProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<TimelinePersistedDataSource> timelineDataSourceProvider) {
    return new TimelineViewModelFactory_Factory(resourceRepositoryProvider, pclProvider, containerEventsProvider, transferHelperProvider, timelineDataSourceProvider);
  }

  /**
   * Builds the factory directly from ready values, without providers, passing them unchanged to
   * the constructor.
   */
  public static TimelineViewModelFactory newInstance(
      ResourceRepository resourceRepository, PCLProvider pcl,
      ContainerEvents containerEvents, TransferHelper transferHelper,
      TimelinePersistedDataSource timelineDataSource) {
    return new TimelineViewModelFactory(resourceRepository, pcl, containerEvents, transferHelper, timelineDataSource);
  }
}
