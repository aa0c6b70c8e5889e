/*
 * Fills the eight injected fields of DoAdditionalServiceCommand from providers. The constructor
 * and create only store the providers. injectMembers calls get on each provider at injection time
 * and assigns the results through the static inject methods. Those methods write the
 * package-private fields directly, so this class must stay in the same package as the command.
 */
package com.meltarix.portal.commands;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.newsletteroptin.NewsletterPermissionProvider;
import com.meltarix.portal.pcl.PclLocalDisplayFilterManager;
import com.meltarix.portal.ui.maildetails.helper.NewsletterOptInPreferences;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionNetworkHandler;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoAdditionalServiceCommand_MembersInjector implements MembersInjector<DoAdditionalServiceCommand> {
  /**
   * Each provider is asked for a value once per injectMembers call; whether instances are shared
   * across commands depends on how the provider is scoped.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<IdentitiesProviderClient> identitiesProviderClientProvider;

  private final Provider<PclLocalDisplayFilterManager> pclLocalDisplayFilterManagerProvider;

  /**
   * This field name differs in pattern from its neighbours but holds the provider for
   * NewsletterPermissionProvider.
   */
  private final Provider<NewsletterPermissionProvider> newsletterPermissionProvider;

  private final Provider<SmartInboxPermissionNetworkHandler> smartInboxPermissionNetworkHandlerProvider;

  private final Provider<NewsletterOptInPreferences> newsletterOptInPreferencesProvider;

  private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;

  public DoAdditionalServiceCommand_MembersInjector(Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<IdentitiesProviderClient> identitiesProviderClientProvider,
      Provider<PclLocalDisplayFilterManager> pclLocalDisplayFilterManagerProvider,
      Provider<NewsletterPermissionProvider> newsletterPermissionProvider,
      Provider<SmartInboxPermissionNetworkHandler> smartInboxPermissionNetworkHandlerProvider,
      Provider<NewsletterOptInPreferences> newsletterOptInPreferencesProvider,
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.identitiesProviderClientProvider = identitiesProviderClientProvider;
    this.pclLocalDisplayFilterManagerProvider = pclLocalDisplayFilterManagerProvider;
    this.newsletterPermissionProvider = newsletterPermissionProvider;
    this.smartInboxPermissionNetworkHandlerProvider = smartInboxPermissionNetworkHandlerProvider;
    this.newsletterOptInPreferencesProvider = newsletterOptInPreferencesProvider;
    this.smartInboxPermissionStoreProvider = smartInboxPermissionStoreProvider;
  }

  /**
   * This factory only forwards to the constructor. Its parameter order must match the
   * constructor's, since all eight are positional and several share no type that would catch a
   * swap.
   */
  public static MembersInjector<DoAdditionalServiceCommand> create(
      Provider<Context> contextProvider, Provider<Preferences> preferencesProvider,
      Provider<IdentitiesProviderClient> identitiesProviderClientProvider,
      Provider<PclLocalDisplayFilterManager> pclLocalDisplayFilterManagerProvider,
      Provider<NewsletterPermissionProvider> newsletterPermissionProvider,
      Provider<SmartInboxPermissionNetworkHandler> smartInboxPermissionNetworkHandlerProvider,
      Provider<NewsletterOptInPreferences> newsletterOptInPreferencesProvider,
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider) {
    return new DoAdditionalServiceCommand_MembersInjector(contextProvider, preferencesProvider, identitiesProviderClientProvider, pclLocalDisplayFilterManagerProvider, newsletterPermissionProvider, smartInboxPermissionNetworkHandlerProvider, newsletterOptInPreferencesProvider, smartInboxPermissionStoreProvider);
  }

  /**
   * Fields are assigned in this fixed order; if a provider's get throws, later fields stay
   * unassigned and the instance is left partly injected.
   */
  @Override
  public void injectMembers(DoAdditionalServiceCommand instance) {
    // contextProvider.get() is evaluated before injectContext runs, so a failing provider leaves
    // even this first field unset.
    injectContext(instance, contextProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectIdentitiesProviderClient(instance, identitiesProviderClientProvider.get());
    injectPclLocalDisplayFilterManager(instance, pclLocalDisplayFilterManagerProvider.get());
    injectNewsletterPermissionProvider(instance, newsletterPermissionProvider.get());
    injectSmartInboxPermissionNetworkHandler(instance, smartInboxPermissionNetworkHandlerProvider.get());
    injectNewsletterOptInPreferences(instance, newsletterOptInPreferencesProvider.get());
    injectSmartInboxPermissionStore(instance, smartInboxPermissionStoreProvider.get());
  }

  /**
   * Each static setter writes one field with no null check, so it can set a single dependency
   * without any provider; passing null leaves the field null.
   */
  public static void injectContext(DoAdditionalServiceCommand instance, Context context) {
    instance.context = context;
  }

  /**
   * This field must be set before the command's constructor reads available accounts, which
   * injectMembers guarantees when invoked during construction.
   */
  public static void injectPreferences(DoAdditionalServiceCommand instance,
      Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectIdentitiesProviderClient(DoAdditionalServiceCommand instance,
      IdentitiesProviderClient identitiesProviderClient) {
    // The command uses this client for identity counts and local extraction at the end of each
    // account pass.
    instance.identitiesProviderClient = identitiesProviderClient;
  }

  public static void injectPclLocalDisplayFilterManager(DoAdditionalServiceCommand instance,
      PclLocalDisplayFilterManager pclLocalDisplayFilterManager) {
    // This manager's cleanup is called inside the per-account loop of the command.
    instance.pclLocalDisplayFilterManager = pclLocalDisplayFilterManager;
  }

  public static void injectNewsletterPermissionProvider(DoAdditionalServiceCommand instance,
      NewsletterPermissionProvider newsletterPermissionProvider) {
    // The command reads its permission data before deciding whether the newsletter step runs.
    instance.newsletterPermissionProvider = newsletterPermissionProvider;
  }

  public static void injectSmartInboxPermissionNetworkHandler(
      DoAdditionalServiceCommand instance,
      SmartInboxPermissionNetworkHandler smartInboxPermissionNetworkHandler) {
    // This handler loads the newsletter permission for an account UUID in the command.
    instance.smartInboxPermissionNetworkHandler = smartInboxPermissionNetworkHandler;
  }

  public static void injectNewsletterOptInPreferences(DoAdditionalServiceCommand instance,
      NewsletterOptInPreferences newsletterOptInPreferences) {
    // This receives the loaded opt-in state, keyed by account id.
    instance.newsletterOptInPreferences = newsletterOptInPreferences;
  }

  public static void injectSmartInboxPermissionStore(DoAdditionalServiceCommand instance,
      SmartInboxPermissionStore smartInboxPermissionStore) {
    // The command calls the blocking reload on this store during its per-account refresh.
    instance.smartInboxPermissionStore = smartInboxPermissionStore;
  }
}
