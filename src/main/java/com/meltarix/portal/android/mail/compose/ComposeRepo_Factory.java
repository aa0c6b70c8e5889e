/*
 * Builds ComposeRepo objects for Dagger. Each get() call pulls a ComposeNetworkExecutor from the
 * stored provider and passes it to the ComposeRepo constructor, so this factory keeps no
 * ComposeRepo of its own.
 */
package com.meltarix.portal.android.mail.compose;

import com.meltarix.portal.android.mail.compose.rest.ComposeNetworkExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComposeRepo_Factory implements Factory<ComposeRepo> {
  private final Provider<ComposeNetworkExecutor> composeNetworkExecutorProvider;

  public ComposeRepo_Factory(Provider<ComposeNetworkExecutor> composeNetworkExecutorProvider) {
    this.composeNetworkExecutorProvider = composeNetworkExecutorProvider;
  }

  @Override
  public ComposeRepo get() {
    return newInstance(composeNetworkExecutorProvider.get());
  }

  public static ComposeRepo_Factory create(
      Provider<ComposeNetworkExecutor> composeNetworkExecutorProvider) {
    return new ComposeRepo_Factory(composeNetworkExecutorProvider);
  }

  /**
   * Static entry point that skips the provider, so a caller can supply the executor directly.
   */
  public static ComposeRepo newInstance(ComposeNetworkExecutor composeNetworkExecutor) {
    return new ComposeRepo(composeNetworkExecutor);
  }
}
