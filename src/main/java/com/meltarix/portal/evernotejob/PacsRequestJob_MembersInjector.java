/*
 * Dagger members injector for PacsRequestJob: it keeps a provider and, on each injectMembers call,
 * takes a MailCommunicatorProvider from it and assigns it to the job's field.
 */
package com.meltarix.portal.evernotejob;

import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PacsRequestJob_MembersInjector implements MembersInjector<PacsRequestJob> {
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  public PacsRequestJob_MembersInjector(Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    this.mailCommunicatorProvider = mailCommunicatorProvider;
  }

  public static MembersInjector<PacsRequestJob> create(
      Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    return new PacsRequestJob_MembersInjector(mailCommunicatorProvider);
  }

  @Override
  public void injectMembers(PacsRequestJob instance) {
    // get() runs once per injection, so whether jobs share one instance depends on the provider's
    // scope.
    injectMailCommunicatorProvider(instance, mailCommunicatorProvider.get());
  }

  public static void injectMailCommunicatorProvider(PacsRequestJob instance,
      MailCommunicatorProvider mailCommunicatorProvider) {
    // Writes the field directly, so the field has to be visible from this package.
    instance.mailCommunicatorProvider = mailCommunicatorProvider;
  }
}
