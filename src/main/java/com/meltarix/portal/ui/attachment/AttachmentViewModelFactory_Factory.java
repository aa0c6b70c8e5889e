/*
 * Builds AttachmentViewModelFactory objects for Dagger from five dependency providers. The
 * constructor and create only store the providers. Each get call resolves all five and hands them
 * to newInstance, which runs the AttachmentViewModelFactory constructor, so every get returns a
 * new object.
 */
package com.meltarix.portal.ui.attachment;

import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttachmentViewModelFactory_Factory implements Factory<AttachmentViewModelFactory> {
  /**
   * Each dependency is held as a Provider rather than a resolved value, so nothing is looked up
   * when this factory is built; lookups happen only inside get.
   */
  private final Provider<AttachmentProviderClient> attachmentProviderClientProvider;

  private final Provider<CommandFactory> commandFactoryProvider;

  private final Provider<TokenizedAttachmentUriCreator> tokenizedAttachmentUriCreatorProvider;

  private final Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private final Provider<AttachmentRepo> attachmentRepoProvider;

  public AttachmentViewModelFactory_Factory(
      Provider<AttachmentProviderClient> attachmentProviderClientProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<TokenizedAttachmentUriCreator> tokenizedAttachmentUriCreatorProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<AttachmentRepo> attachmentRepoProvider) {
    this.attachmentProviderClientProvider = attachmentProviderClientProvider;
    this.commandFactoryProvider = commandFactoryProvider;
    this.tokenizedAttachmentUriCreatorProvider = tokenizedAttachmentUriCreatorProvider;
    this.connectivityManagerWrapperProvider = connectivityManagerWrapperProvider;
    this.attachmentRepoProvider = attachmentRepoProvider;
  }

  @Override
  public AttachmentViewModelFactory get() {
    // The arguments must stay in the same order as the AttachmentViewModelFactory constructor
    // parameters. Java evaluates them left to right, so the attachment provider client is resolved
    // first and the repo last. If any provider throws, get fails and no object is built.
    return newInstance(attachmentProviderClientProvider.get(), commandFactoryProvider.get(),
        tokenizedAttachmentUriCreatorProvider.get(), connectivityManagerWrapperProvider.get(),
        attachmentRepoProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor, so callers can build this factory
   * without calling new on it.
   */
  public static AttachmentViewModelFactory_Factory create(
      Provider<AttachmentProviderClient> attachmentProviderClientProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<TokenizedAttachmentUriCreator> tokenizedAttachmentUriCreatorProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<AttachmentRepo> attachmentRepoProvider) {
    return new AttachmentViewModelFactory_Factory(attachmentProviderClientProvider, commandFactoryProvider, tokenizedAttachmentUriCreatorProvider, connectivityManagerWrapperProvider, attachmentRepoProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build the object directly, without going
   * through providers.
   */
  public static AttachmentViewModelFactory newInstance(
      AttachmentProviderClient attachmentProviderClient, CommandFactory commandFactory,
      TokenizedAttachmentUriCreator tokenizedAttachmentUriCreator,
      ConnectivityManagerWrapper connectivityManagerWrapper, AttachmentRepo attachmentRepo) {
    return new AttachmentViewModelFactory(attachmentProviderClient, commandFactory, tokenizedAttachmentUriCreator, connectivityManagerWrapper, attachmentRepo);
  }
}
