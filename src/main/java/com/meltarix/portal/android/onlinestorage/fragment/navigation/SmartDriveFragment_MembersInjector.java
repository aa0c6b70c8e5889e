/*
 * Keeps seven providers, one for each injected field of SmartDriveFragment, which the constructor
 * and create take in the same order and only store. injectMembers asks each provider for a value
 * at call time and writes the fields directly, so those fields must stay reachable from this
 * package. A fragment injected twice gets whatever the providers return the second time.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills SmartDriveFragment's injected fields, as Dagger's generated injector would.
 */
public final class SmartDriveFragment_MembersInjector implements MembersInjector<SmartDriveFragment> {
    private final Provider<OnlineStorageAccountManager> accountManagerProvider;
    private final Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider;
    private final Provider<UsageMonitoring> usageMonitoringProvider;
    private final Provider<Tracker> trackerProvider;
    private final Provider<Navigation> navigationProvider;
    private final Provider<HostApi> hostApiProvider;
    private final Provider<ResourceExplorerProvider> resourceExplorerProviderProvider;

    /**
     * The arguments are positional, but all seven types differ, so passing them out of order fails
     * to compile instead of mixing up fields.
     */
    public SmartDriveFragment_MembersInjector(Provider<OnlineStorageAccountManager> accountManagerProvider,
            Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider, Provider<UsageMonitoring> usageMonitoringProvider,
            Provider<Tracker> trackerProvider, Provider<Navigation> navigationProvider, Provider<HostApi> hostApiProvider,
            Provider<ResourceExplorerProvider> resourceExplorerProviderProvider) {
        this.accountManagerProvider = accountManagerProvider;
        this.experimentalFeaturesConfigProvider = experimentalFeaturesConfigProvider;
        this.usageMonitoringProvider = usageMonitoringProvider;
        this.trackerProvider = trackerProvider;
        this.navigationProvider = navigationProvider;
        this.hostApiProvider = hostApiProvider;
        this.resourceExplorerProviderProvider = resourceExplorerProviderProvider;
    }

    /**
     * Builds a new injector on each call; nothing is cached.
     */
    public static MembersInjector<SmartDriveFragment> create(Provider<OnlineStorageAccountManager> accountManagerProvider,
            Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider, Provider<UsageMonitoring> usageMonitoringProvider,
            Provider<Tracker> trackerProvider, Provider<Navigation> navigationProvider, Provider<HostApi> hostApiProvider,
            Provider<ResourceExplorerProvider> resourceExplorerProviderProvider) {
        return new SmartDriveFragment_MembersInjector(accountManagerProvider, experimentalFeaturesConfigProvider, usageMonitoringProvider,
                trackerProvider, navigationProvider, hostApiProvider, resourceExplorerProviderProvider);
    }

    @Override
    public void injectMembers(SmartDriveFragment instance) {
        // Fields are set in declaration order with one provider call each; if a provider throws,
        // the fields after it stay unset.
        instance.accountManager = accountManagerProvider.get();
        instance.experimentalFeaturesConfig = experimentalFeaturesConfigProvider.get();
        instance.usageMonitoring = usageMonitoringProvider.get();
        instance.tracker = trackerProvider.get();
        instance.navigation = navigationProvider.get();
        instance.hostApi = hostApiProvider.get();
        instance.resourceExplorerProvider = resourceExplorerProviderProvider.get();
    }
}
