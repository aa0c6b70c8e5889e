/*
 * Injects the mail communicator provider into a RegisterNewsPushCommand by writing its field
 * directly. Because of that direct write, the field must be visible from this package.
 */
package com.meltarix.portal.magazine.push;

import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets RegisterNewsPushCommand.mailCommunicatorProvider, as Dagger's injector for its @Inject field would.
 */
public final class RegisterNewsPushCommand_MembersInjector implements MembersInjector<RegisterNewsPushCommand> {
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  public RegisterNewsPushCommand_MembersInjector(Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    this.mailCommunicatorProvider = mailCommunicatorProvider;
  }

  /**
   * A static factory that does the same as the constructor.
   */
  public static MembersInjector<RegisterNewsPushCommand> create(Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    return new RegisterNewsPushCommand_MembersInjector(mailCommunicatorProvider);
  }

  @Override
  public void injectMembers(RegisterNewsPushCommand instance) {
    // get() is called on each injection, so every instance receives whatever the provider yields
    // at that moment.
    instance.mailCommunicatorProvider = mailCommunicatorProvider.get();
  }
}
