/*
 * Builds AppSettingsPreferences instances for Dagger: get() pulls a Context from the held provider
 * on each call and passes it to newInstance, so every call yields a fresh object rather than a
 * cached one.
 */
package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSettingsPreferences_Factory implements Factory<AppSettingsPreferences> {
  private final Provider<Context> contextProvider;

  public AppSettingsPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsPreferences get() {
    return newInstance(contextProvider.get());
  }

  public static AppSettingsPreferences_Factory create(Provider<Context> contextProvider) {
    return new AppSettingsPreferences_Factory(contextProvider);
  }

  public static AppSettingsPreferences newInstance(Context context) {
    return new AppSettingsPreferences(context);
  }
}
