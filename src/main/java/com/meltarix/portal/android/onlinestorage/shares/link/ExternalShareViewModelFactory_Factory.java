/*
 * Builds ExternalShareViewModelFactory objects from seven dependencies: a communicator, a transfer
 * helper, a share context provider, a resource list sorter, two event buses and a connected shares
 * repository. create stores seven providers. Each call to get asks every provider for a value and
 * passes the results, in constructor order, to newInstance, which calls the
 * ExternalShareViewModelFactory constructor. Unlike the two injectors beside it, this class
 * produces the object itself rather than filling fields of an existing one.
 */
package com.meltarix.portal.android.onlinestorage.shares.link;

import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus;
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalShareViewModelFactory_Factory implements Factory<ExternalShareViewModelFactory> {
  private final Provider<ExternalShareCommunicator> externalShareCommunicatorProvider;

  private final Provider<TransferHelper> transferHelperProvider;

  /**
   * The field name speaks of an info editor while its type is ExternalShareContextProvider. Its
   * value goes in as the third constructor argument regardless of the name.
   */
  private final Provider<ExternalShareContextProvider> externalShareInfoEditorProvider;

  private final Provider<ResourceListSorter> sorterProvider;

  private final Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider;

  private final Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider;

  private final Provider<ConnectedSharesRepository> connectedSharesRepositoryProvider;

  public ExternalShareViewModelFactory_Factory(
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<ExternalShareContextProvider> externalShareInfoEditorProvider,
      Provider<ResourceListSorter> sorterProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider,
      Provider<ConnectedSharesRepository> connectedSharesRepositoryProvider) {
    this.externalShareCommunicatorProvider = externalShareCommunicatorProvider;
    this.transferHelperProvider = transferHelperProvider;
    this.externalShareInfoEditorProvider = externalShareInfoEditorProvider;
    this.sorterProvider = sorterProvider;
    this.externalShareAlteredEventBusProvider = externalShareAlteredEventBusProvider;
    this.resourceNameDialogEventBusProvider = resourceNameDialogEventBusProvider;
    this.connectedSharesRepositoryProvider = connectedSharesRepositoryProvider;
  }

  /**
   * Every call re-reads all seven providers, so whether two calls yield factories that share the
   * same dependencies depends on how each provider is scoped; this method caches nothing.
   */
  @Override
  public ExternalShareViewModelFactory get() {
    // Arguments are evaluated left to right, so the communicator provider is asked first and the
    // connected shares repository provider last. An exception from any get stops construction
    // before the factory exists.
    return newInstance(externalShareCommunicatorProvider.get(), transferHelperProvider.get(), externalShareInfoEditorProvider.get(), sorterProvider.get(), externalShareAlteredEventBusProvider.get(), resourceNameDialogEventBusProvider.get(), connectedSharesRepositoryProvider.get());
  }

  public static ExternalShareViewModelFactory_Factory create(
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider,
      Provider<TransferHelper> transferHelperProvider,
      Provider<ExternalShareContextProvider> externalShareInfoEditorProvider,
      Provider<ResourceListSorter> sorterProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<ResourceNameDialogEventBus> resourceNameDialogEventBusProvider,
      Provider<ConnectedSharesRepository> connectedSharesRepositoryProvider) {
    return new ExternalShareViewModelFactory_Factory(externalShareCommunicatorProvider, transferHelperProvider, externalShareInfoEditorProvider, sorterProvider, externalShareAlteredEventBusProvider, resourceNameDialogEventBusProvider, connectedSharesRepositoryProvider);
  }

  /**
   * Works without providers as well: given the seven objects directly, it returns a new factory,
   * which lets a caller build one by hand using the same argument order.
   */
  public static ExternalShareViewModelFactory newInstance(
      ExternalShareCommunicator externalShareCommunicator, TransferHelper transferHelper,
      ExternalShareContextProvider externalShareInfoEditor, ResourceListSorter sorter,
      ExternalShareAlteredEventBus externalShareAlteredEventBus,
      ResourceNameDialogEventBus resourceNameDialogEventBus,
      ConnectedSharesRepository connectedSharesRepository) {
    return new ExternalShareViewModelFactory(externalShareCommunicator, transferHelper, externalShareInfoEditor, sorter, externalShareAlteredEventBus, resourceNameDialogEventBus, connectedSharesRepository);
  }
}
