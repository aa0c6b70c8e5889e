/*
 * Supplies Dagger with ready SettingsViewModelFactory objects by holding seven providers, one for
 * each constructor dependency. Each get() call asks every provider for a value and passes the
 * values, in constructor order, to newInstance, which builds a new SettingsViewModelFactory.
 * create builds this factory from providers. newInstance builds the target directly from values
 * the caller already holds, without any provider.
 */
package com.meltarix.portal.ui.settings.viewModel;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.AdFreeIAPConfigBlock;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.ui.settings.SettingsRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModelFactory_Factory implements Factory<SettingsViewModelFactory> {
  /**
   * The providers are stored, not resolved, so no dependency is fetched when this factory is
   * built; they are fetched on each get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<AdFreeIAPConfigBlock> adFreeIAPConfigBlockProvider;

  private final Provider<SettingsRepo> settingsRepoProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<BillingUserInventory> billingUserInventoryProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  public SettingsViewModelFactory_Factory(Provider<Context> contextProvider,
      Provider<AdFreeIAPConfigBlock> adFreeIAPConfigBlockProvider,
      Provider<SettingsRepo> settingsRepoProvider, Provider<Preferences> preferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<PayMailManager> payMailManagerProvider) {
    this.contextProvider = contextProvider;
    this.adFreeIAPConfigBlockProvider = adFreeIAPConfigBlockProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.preferencesProvider = preferencesProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.billingUserInventoryProvider = billingUserInventoryProvider;
    this.payMailManagerProvider = payMailManagerProvider;
  }

  @Override
  public SettingsViewModelFactory get() {
    // Every get() calls all seven providers again, left to right, and builds a new object, so
    // nothing is cached at this level; any reuse of a dependency depends on its provider.
    return newInstance(contextProvider.get(), adFreeIAPConfigBlockProvider.get(), settingsRepoProvider.get(), preferencesProvider.get(), featureManagerProvider.get(), billingUserInventoryProvider.get(), payMailManagerProvider.get());
  }

  public static SettingsViewModelFactory_Factory create(Provider<Context> contextProvider,
      Provider<AdFreeIAPConfigBlock> adFreeIAPConfigBlockProvider,
      Provider<SettingsRepo> settingsRepoProvider, Provider<Preferences> preferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<PayMailManager> payMailManagerProvider) {
    return new SettingsViewModelFactory_Factory(contextProvider, adFreeIAPConfigBlockProvider, settingsRepoProvider, preferencesProvider, featureManagerProvider, billingUserInventoryProvider, payMailManagerProvider);
  }

  /**
   * Argument order here must match the SettingsViewModelFactory constructor. The seven parameter
   * types all differ, so a mismatch fails to compile rather than silently swapping values.
   */
  public static SettingsViewModelFactory newInstance(Context context,
      AdFreeIAPConfigBlock adFreeIAPConfigBlock, SettingsRepo settingsRepo,
      Preferences preferences, FeatureManager featureManager,
      BillingUserInventory billingUserInventory, PayMailManager payMailManager) {
    return new SettingsViewModelFactory(context, adFreeIAPConfigBlock, settingsRepo, preferences, featureManager, billingUserInventory, payMailManager);
  }
}
