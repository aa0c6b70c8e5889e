/*
 * Sets CommandFactory's three injected fields from Dagger providers. injectMembers takes one
 * instance from each provider per call and assigns it directly to the package-private fields. The
 * static inject methods let a caller set a single field with an instance it already holds.
 */
package com.meltarix.portal.commands.mail;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.database.providers.clients.MailProviderClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector for CommandFactory; instances come from create or from the
 * constructor.
 */
public final class CommandFactory_MembersInjector implements MembersInjector<CommandFactory> {
  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  public CommandFactory_MembersInjector(
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<Preferences> preferencesProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.preferencesProvider = preferencesProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
  }

  public static MembersInjector<CommandFactory> create(
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<Preferences> preferencesProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    return new CommandFactory_MembersInjector(
        mailProviderClientProvider, preferencesProvider, rxCommandExecutorProvider);
  }

  @Override
  public void injectMembers(CommandFactory instance) {
    // Each get() runs at injection time, not at construction, so the providers decide whether a
    // new or shared instance is assigned.
    injectMailProviderClient(instance, mailProviderClientProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
  }

  public static void injectMailProviderClient(
      CommandFactory instance, MailProviderClient mailProviderClient) {
    // The field is written directly, which works because it is package-private and this class is
    // in CommandFactory's package.
    instance.mailProviderClient = mailProviderClient;
  }

  public static void injectPreferences(CommandFactory instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectRxCommandExecutor(
      CommandFactory instance, RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }
}
