/*
 * Dagger factory that builds a TrackingModulePlugin from six injected dependencies. The providers
 * are stored at construction and queried only in get, so each get call pulls current values from
 * every provider and constructs a new plugin.
 */
package com.meltarix.portal.tracking;

import android.content.Context;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.helper.VersionCodeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A factory for {@link TrackingModulePlugin}.
 */
public final class TrackingModulePlugin_Factory implements Factory<TrackingModulePlugin> {
  /**
   * The factory holds providers rather than values, so nothing is resolved until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<VersionCodeProvider> versionCodeProvider;

  private final Provider<MailApplication> mailApplicationProvider;

  private final Provider<IndexPixelParameters> indexPixelParametersProvider;

  /**
   * Supplies the instrumentation-test flag that becomes the last constructor argument.
   */
  private final Provider<Boolean> isInstrumentationTestProvider;

  public TrackingModulePlugin_Factory(
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<VersionCodeProvider> versionCodeProvider,
      Provider<MailApplication> mailApplicationProvider,
      Provider<IndexPixelParameters> indexPixelParametersProvider,
      Provider<Boolean> isInstrumentationTestProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.versionCodeProvider = versionCodeProvider;
    this.mailApplicationProvider = mailApplicationProvider;
    this.indexPixelParametersProvider = indexPixelParametersProvider;
    this.isInstrumentationTestProvider = isInstrumentationTestProvider;
  }

  @Override
  public TrackingModulePlugin get() {
    // The arguments are fetched in constructor order; the Boolean is unboxed here, so a null from
    // its provider throws a NullPointerException.
    return newInstance(
        contextProvider.get(),
        preferencesProvider.get(),
        versionCodeProvider.get(),
        mailApplicationProvider.get(),
        indexPixelParametersProvider.get(),
        isInstrumentationTestProvider.get());
  }

  /**
   * Returns a new factory on each call and stores the providers without calling them.
   */
  public static TrackingModulePlugin_Factory create(
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<VersionCodeProvider> versionCodeProvider,
      Provider<MailApplication> mailApplicationProvider,
      Provider<IndexPixelParameters> indexPixelParametersProvider,
      Provider<Boolean> isInstrumentationTestProvider) {
    return new TrackingModulePlugin_Factory(
        contextProvider,
        preferencesProvider,
        versionCodeProvider,
        mailApplicationProvider,
        indexPixelParametersProvider,
        isInstrumentationTestProvider);
  }

  /**
   * Skips the providers entirely, so a caller can pass ready values straight to the plugin
   * constructor.
   */
  public static TrackingModulePlugin newInstance(
      Context context,
      Preferences preferences,
      VersionCodeProvider versionCodeProvider,
      MailApplication mailApplication,
      IndexPixelParameters indexPixelParameters,
      boolean isInstrumentationTest) {
    return new TrackingModulePlugin(
        context,
        preferences,
        versionCodeProvider,
        mailApplication,
        indexPixelParameters,
        isInstrumentationTest);
  }
}
