/*
 * Populates a TargetResourceListFragment's dependencies through Dagger's MembersInjector contract.
 * Construction stores nine Providers without resolving any of them. injectMembers later pulls one
 * value from each provider in turn and hands it to the shared static setters of
 * BaseResourceListFragment_MembersInjector. So this fragment receives exactly the members its base
 * class declares. Values are fetched on every call, so repeated injection may yield fresh or
 * shared objects depending on each provider's binding.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.content.Context;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.PowerManagerHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TargetResourceListFragment_MembersInjector implements MembersInjector<TargetResourceListFragment> {
    /**
     * Each field keeps a Provider rather than an instance, so the actual object is looked up only
     * when injectMembers calls get().
     */
    private final Provider<Tracker> trackerProvider;

    private final Provider<Context> contextProvider;

    private final Provider<TransferQueueHelper> transferQueueHelperProvider;

    private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

    private final Provider<HostApi> hostApiProvider;

    private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

    private final Provider<PowerManagerHelper> powerManagerHelperProvider;

    private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

    private final Provider<FileHandler> fileHandlerProvider;

    /**
     * Plain assignment of the nine providers, in the same order as the fields. No get() happens
     * here, so building the injector resolves nothing.
     */
    public TargetResourceListFragment_MembersInjector(
            Provider<Tracker> trackerProvider,
            Provider<Context> contextProvider,
            Provider<TransferQueueHelper> transferQueueHelperProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
            Provider<HostApi> hostApiProvider,
            Provider<RxCommandExecutor> rxCommandExecutorProvider,
            Provider<PowerManagerHelper> powerManagerHelperProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
            Provider<FileHandler> fileHandlerProvider) {
        this.trackerProvider = trackerProvider;
        this.contextProvider = contextProvider;
        this.transferQueueHelperProvider = transferQueueHelperProvider;
        this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
        this.hostApiProvider = hostApiProvider;
        this.rxCommandExecutorProvider = rxCommandExecutorProvider;
        this.powerManagerHelperProvider = powerManagerHelperProvider;
        this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
        this.fileHandlerProvider = fileHandlerProvider;
    }

    /**
     * Factory equivalent of the constructor with an identical parameter list. It gives back a new
     * injector on each call.
     */
    public static MembersInjector<TargetResourceListFragment> create(
            Provider<Tracker> trackerProvider,
            Provider<Context> contextProvider,
            Provider<TransferQueueHelper> transferQueueHelperProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
            Provider<HostApi> hostApiProvider,
            Provider<RxCommandExecutor> rxCommandExecutorProvider,
            Provider<PowerManagerHelper> powerManagerHelperProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
            Provider<FileHandler> fileHandlerProvider) {
        return new TargetResourceListFragment_MembersInjector(
                trackerProvider,
                contextProvider,
                transferQueueHelperProvider,
                onlineStorageAccountManagerProvider,
                hostApiProvider,
                rxCommandExecutorProvider,
                powerManagerHelperProvider,
                devicePerformanceIndicatorProvider,
                fileHandlerProvider);
    }

    /**
     * Delegates every write to the base-class injector helpers, so only BaseResourceListFragment
     * members are filled and nothing specific to TargetResourceListFragment is touched.
     */
    @Override
    public void injectMembers(TargetResourceListFragment instance) {
        // Order is fixed, tracker first. A get() that throws stops the sequence and leaves the
        // later members of the fragment unset while the earlier ones remain assigned.
        BaseResourceListFragment_MembersInjector.injectTracker(instance, trackerProvider.get());
        BaseResourceListFragment_MembersInjector.injectContext(instance, contextProvider.get());
        BaseResourceListFragment_MembersInjector.injectTransferQueueHelper(instance, transferQueueHelperProvider.get());
        BaseResourceListFragment_MembersInjector.injectOnlineStorageAccountManager(
                instance, onlineStorageAccountManagerProvider.get());
        BaseResourceListFragment_MembersInjector.injectHostApi(instance, hostApiProvider.get());
        BaseResourceListFragment_MembersInjector.injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
        BaseResourceListFragment_MembersInjector.injectPowerManagerHelper(instance, powerManagerHelperProvider.get());
        BaseResourceListFragment_MembersInjector.injectDevicePerformanceIndicator(
                instance, devicePerformanceIndicatorProvider.get());
        // The file handler is set last, once all other base members are already in place on the
        // instance.
        BaseResourceListFragment_MembersInjector.injectFileHandler(instance, fileHandlerProvider.get());
    }
}
