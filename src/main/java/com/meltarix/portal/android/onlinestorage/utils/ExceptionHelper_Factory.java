/*
 * Dagger factory for `ExceptionHelper`. `get()` pulls a `Context` and a `SnackbarHelper` from
 * their providers on every call, and `newInstance` builds one directly from values already in
 * hand.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExceptionHelper_Factory implements Factory<ExceptionHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<SnackbarHelper> snackbarHelperProvider;

  public ExceptionHelper_Factory(Provider<Context> contextProvider,
      Provider<SnackbarHelper> snackbarHelperProvider) {
    this.contextProvider = contextProvider;
    this.snackbarHelperProvider = snackbarHelperProvider;
  }

  @Override
  public ExceptionHelper get() {
    // Each call asks both providers again, so scoping is left to the providers themselves.
    return new ExceptionHelper(contextProvider.get(), snackbarHelperProvider.get());
  }

  public static ExceptionHelper_Factory create(Provider<Context> contextProvider,
      Provider<SnackbarHelper> snackbarHelperProvider) {
    return new ExceptionHelper_Factory(contextProvider, snackbarHelperProvider);
  }

  public static ExceptionHelper newInstance(Context context, SnackbarHelper snackbarHelper) {
    return new ExceptionHelper(context, snackbarHelper);
  }
}
