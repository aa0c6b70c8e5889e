/*
 * Sets the rxCommandExecutor field of a DecryptMailTaskFragment from a stored provider. Each
 * injectMembers call fetches one executor from that provider and assigns it directly.
 */
package com.meltarix.portal.ui.pgp;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DecryptMailTaskFragment_MembersInjector implements MembersInjector<DecryptMailTaskFragment> {
  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  public DecryptMailTaskFragment_MembersInjector(
      Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
  }

  public static MembersInjector<DecryptMailTaskFragment> create(
      Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    return new DecryptMailTaskFragment_MembersInjector(rxCommandExecutorProvider);
  }

  @Override
  public void injectMembers(DecryptMailTaskFragment instance) {
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
  }

  public static void injectRxCommandExecutor(DecryptMailTaskFragment instance,
      RxCommandExecutor rxCommandExecutor) {
    // This is a direct field write from another class, so the fragment's rxCommandExecutor field
    // must not be private.
    instance.rxCommandExecutor = rxCommandExecutor;
  }
}
