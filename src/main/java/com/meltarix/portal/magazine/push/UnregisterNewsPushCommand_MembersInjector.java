/*
 * Injects the mail communicator provider into an UnregisterNewsPushCommand by assigning its field
 * directly. That field therefore has to be reachable from this package.
 */
package com.meltarix.portal.magazine.push;

import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets UnregisterNewsPushCommand.mailCommunicatorProvider, as Dagger's injector for its @Inject field would.
 */
public final class UnregisterNewsPushCommand_MembersInjector implements MembersInjector<UnregisterNewsPushCommand> {
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  public UnregisterNewsPushCommand_MembersInjector(Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    this.mailCommunicatorProvider = mailCommunicatorProvider;
  }

  /**
   * A static factory equivalent to calling the constructor.
   */
  public static MembersInjector<UnregisterNewsPushCommand> create(Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    return new UnregisterNewsPushCommand_MembersInjector(mailCommunicatorProvider);
  }

  @Override
  public void injectMembers(UnregisterNewsPushCommand instance) {
    // The provider is asked anew for every instance injected, so each gets its own result of
    // get().
    instance.mailCommunicatorProvider = mailCommunicatorProvider.get();
  }
}
