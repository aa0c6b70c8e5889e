/*
 * Builds ExplorerViewModelProvider objects for Dagger. The factory keeps four providers. Each
 * get() pulls one value from each provider, in constructor order, and hands them to newInstance,
 * which calls the constructor. Nothing is cached here, so every get() returns a new
 * ExplorerViewModelProvider.
 */
package com.meltarix.portal.android.onlinestorage.explorer;

import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExplorerViewModelProvider_Factory implements Factory<ExplorerViewModelProvider> {
  private final Provider<ExplorerRepository> explorerRepositoryProvider;

  private final Provider<ContainerEvents> containerEventsProvider;

  private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

  private final Provider<FolderContentStateMachine> folderContentStateMachineProvider;

  public ExplorerViewModelProvider_Factory(Provider<ExplorerRepository> explorerRepositoryProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
      Provider<FolderContentStateMachine> folderContentStateMachineProvider) {
    this.explorerRepositoryProvider = explorerRepositoryProvider;
    this.containerEventsProvider = containerEventsProvider;
    this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
    this.folderContentStateMachineProvider = folderContentStateMachineProvider;
  }

  @Override
  public ExplorerViewModelProvider get() {
    // Values are fetched from the providers at each call, so whatever a provider returns at that
    // moment goes into the object being built.
    return newInstance(explorerRepositoryProvider.get(), containerEventsProvider.get(), devicePerformanceIndicatorProvider.get(), folderContentStateMachineProvider.get());
  }

  /**
   * create only stores the providers; no provider is asked for a value until get() runs.
   */
  public static ExplorerViewModelProvider_Factory create(
      Provider<ExplorerRepository> explorerRepositoryProvider,
      Provider<ContainerEvents> containerEventsProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
      Provider<FolderContentStateMachine> folderContentStateMachineProvider) {
    return new ExplorerViewModelProvider_Factory(explorerRepositoryProvider, containerEventsProvider, devicePerformanceIndicatorProvider, folderContentStateMachineProvider);
  }

  /**
   * newInstance bypasses the providers entirely, so a caller that already holds the four
   * dependencies can build the object directly with them.
   */
  public static ExplorerViewModelProvider newInstance(ExplorerRepository explorerRepository,
      ContainerEvents containerEvents, DevicePerformanceIndicator devicePerformanceIndicator,
      FolderContentStateMachine folderContentStateMachine) {
    return new ExplorerViewModelProvider(explorerRepository, containerEvents, devicePerformanceIndicator, folderContentStateMachine);
  }
}
