/*
 * Dagger MembersInjector that fills DebugSettingsFragment's two @Inject fields, composeToggle and
 * featureManager, from providers captured at construction. injectMembers asks each provider for a
 * value on every call and passes it to a static setter that writes the field directly, which
 * requires those fields to be non-private.
 */
package com.meltarix.portal.ui.preferences;

import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.util.ComposeToggle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugSettingsFragment_MembersInjector implements MembersInjector<DebugSettingsFragment> {
  private final Provider<ComposeToggle> composeToggleProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  public DebugSettingsFragment_MembersInjector(Provider<ComposeToggle> composeToggleProvider,
      Provider<FeatureManager> featureManagerProvider) {
    this.composeToggleProvider = composeToggleProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  /**
   * Static factory that only forwards to the constructor.
   */
  public static MembersInjector<DebugSettingsFragment> create(
      Provider<ComposeToggle> composeToggleProvider, Provider<FeatureManager> featureManagerProvider) {
    return new DebugSettingsFragment_MembersInjector(composeToggleProvider, featureManagerProvider);
  }

  /**
   * The two fields are independent, so their order here has no effect.
   */
  @Override
  public void injectMembers(DebugSettingsFragment instance) {
    injectComposeToggle(instance, composeToggleProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
  }

  public static void injectComposeToggle(DebugSettingsFragment instance, ComposeToggle composeToggle) {
    instance.composeToggle = composeToggle;
  }

  public static void injectFeatureManager(DebugSettingsFragment instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }
}
