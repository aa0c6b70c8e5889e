/*
 * Writes nine dependencies into an AccountSettingsFragment. Providers are stored at construction
 * and read only in injectMembers, which calls get() once on each one and hands the result to a
 * matching static inject method that assigns one field. Unlike the activity injectors, it calls no
 * base-class injector, so only the fields listed here are set. The static inject methods are
 * public, so other code can set a single field without building the whole injector.
 */
package com.meltarix.portal.ui.preferences;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.CardDavConfigBlock;
import com.meltarix.portal.push.PlayStoreAvailabilityHelper;
import com.meltarix.portal.ui.preferences.viewmodel.AccountSettingsViewModelFactory;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountSettingsFragment_MembersInjector implements MembersInjector<AccountSettingsFragment> {
    /**
     * The only Tracker source here; its value goes into the fragment's trackerHelper field.
     */
    private final Provider<Tracker> trackerHelperProvider;

    private final Provider<AccountProviderClient> accountProviderClientProvider;

    private final Provider<Preferences> preferencesProvider;

    private final Provider<HostApi> hostApiProvider;

    private final Provider<FeatureManager> featureManagerProvider;

    private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;

    private final Provider<CardDavConfigBlock> cardDavConfigBlockProvider;

    private final Provider<AccountSettingsViewModelFactory> viewModelFactoryProvider;

    private final Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider;

    /**
     * Stores the providers without calling them. Dependencies are resolved at injection time, so a
     * failing provider only fails when injectMembers runs.
     */
    public AccountSettingsFragment_MembersInjector(Provider<Tracker> trackerHelperProvider, Provider<AccountProviderClient> accountProviderClientProvider, Provider<Preferences> preferencesProvider, Provider<HostApi> hostApiProvider, Provider<FeatureManager> featureManagerProvider, Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider, Provider<CardDavConfigBlock> cardDavConfigBlockProvider, Provider<AccountSettingsViewModelFactory> viewModelFactoryProvider, Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider) {
        this.trackerHelperProvider = trackerHelperProvider;
        this.accountProviderClientProvider = accountProviderClientProvider;
        this.preferencesProvider = preferencesProvider;
        this.hostApiProvider = hostApiProvider;
        this.featureManagerProvider = featureManagerProvider;
        this.smartInboxPermissionStoreProvider = smartInboxPermissionStoreProvider;
        this.cardDavConfigBlockProvider = cardDavConfigBlockProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.playStoreAvailabilityHelperProvider = playStoreAvailabilityHelperProvider;
    }

    /**
     * Same argument order as the constructor; it returns the injector as the MembersInjector
     * interface type.
     */
    public static MembersInjector<AccountSettingsFragment> create(Provider<Tracker> trackerHelperProvider, Provider<AccountProviderClient> accountProviderClientProvider, Provider<Preferences> preferencesProvider, Provider<HostApi> hostApiProvider, Provider<FeatureManager> featureManagerProvider, Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider, Provider<CardDavConfigBlock> cardDavConfigBlockProvider, Provider<AccountSettingsViewModelFactory> viewModelFactoryProvider, Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider) {
        return new AccountSettingsFragment_MembersInjector(trackerHelperProvider, accountProviderClientProvider, preferencesProvider, hostApiProvider, featureManagerProvider, smartInboxPermissionStoreProvider, cardDavConfigBlockProvider, viewModelFactoryProvider, playStoreAvailabilityHelperProvider);
    }

    /**
     * Queries each provider exactly once per call, in field declaration order. A null from a
     * provider is written as is, because none of the setters check their argument. If a provider
     * throws, the fields before it are already set and the remaining ones keep their previous
     * values.
     */
    @Override
    public void injectMembers(AccountSettingsFragment instance) {
        injectTrackerHelper(instance, trackerHelperProvider.get());
        injectAccountProviderClient(instance, accountProviderClientProvider.get());
        injectPreferences(instance, preferencesProvider.get());
        injectHostApi(instance, hostApiProvider.get());
        injectFeatureManager(instance, featureManagerProvider.get());
        injectSmartInboxPermissionStore(instance, smartInboxPermissionStoreProvider.get());
        injectCardDavConfigBlock(instance, cardDavConfigBlockProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
        injectPlayStoreAvailabilityHelper(instance, playStoreAvailabilityHelperProvider.get());
    }

    /**
     * Each setter below assigns a package-visible field of the fragment directly. Those fields
     * must not become private or move out of this package, or the setters stop compiling.
     */
    public static void injectTrackerHelper(AccountSettingsFragment instance, Tracker trackerHelper) {
        instance.trackerHelper = trackerHelper;
    }

    public static void injectAccountProviderClient(AccountSettingsFragment instance,
            AccountProviderClient accountProviderClient) {
        instance.accountProviderClient = accountProviderClient;
    }

    public static void injectPreferences(AccountSettingsFragment instance, Preferences preferences) {
        instance.preferences = preferences;
    }

    public static void injectHostApi(AccountSettingsFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }

    public static void injectFeatureManager(AccountSettingsFragment instance, FeatureManager featureManager) {
        instance.featureManager = featureManager;
    }

    public static void injectSmartInboxPermissionStore(AccountSettingsFragment instance,
            SmartInboxPermissionStore smartInboxPermissionStore) {
        instance.smartInboxPermissionStore = smartInboxPermissionStore;
    }

    public static void injectCardDavConfigBlock(AccountSettingsFragment instance,
            CardDavConfigBlock cardDavConfigBlock) {
        instance.cardDavConfigBlock = cardDavConfigBlock;
    }

    /**
     * Injects the factory object itself, not a view model instance.
     */
    public static void injectViewModelFactory(AccountSettingsFragment instance,
            AccountSettingsViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectPlayStoreAvailabilityHelper(AccountSettingsFragment instance,
            PlayStoreAvailabilityHelper playStoreAvailabilityHelper) {
        instance.playStoreAvailabilityHelper = playStoreAvailabilityHelper;
    }
}
