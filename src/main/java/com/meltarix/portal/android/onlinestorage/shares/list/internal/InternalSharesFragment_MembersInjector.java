/*
 * Assigns seven dependencies to the fields of an InternalSharesFragment, each taken from its own
 * javax.inject Provider. The constructor, or the static create method that only forwards to it,
 * stores the providers. injectMembers then calls get() on each provider once per call and passes
 * the result to the matching static inject method, which does a plain field assignment. Because
 * those static methods write the fragment's fields directly, any one of them can be called alone
 * to set a single dependency without touching the others.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternalSharesFragment_MembersInjector implements MembersInjector<InternalSharesFragment> {

    /**
     * Each provider is kept for the injector's lifetime and is asked again on every injectMembers
     * call, so whether the fragment gets a shared or a fresh object depends on the provider, not
     * on this class.
     */
    private final Provider<FileHandler> fileHandlerProvider;

    private final Provider<InternalSharesViewModelFactory>
            internalSharesViewModelFactoryProvider;

    private final Provider<OnlineStorageAccountManager>
            onlineStorageAccountManagerProvider;

    private final Provider<ExceptionHelper> exceptionHelperProvider;

    private final Provider<HostApi> hostApiProvider;

    private final Provider<Tracker> trackerProvider;

    private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

    /**
     * Only stores references and calls no get(), so no dependency is created until injectMembers
     * runs.
     */
    public InternalSharesFragment_MembersInjector(
            Provider<FileHandler> fileHandlerProvider,
            Provider<InternalSharesViewModelFactory> internalSharesViewModelFactoryProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
            Provider<ExceptionHelper> exceptionHelperProvider,
            Provider<HostApi> hostApiProvider,
            Provider<Tracker> trackerProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider) {
        this.fileHandlerProvider = fileHandlerProvider;
        this.internalSharesViewModelFactoryProvider = internalSharesViewModelFactoryProvider;
        this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
        this.exceptionHelperProvider = exceptionHelperProvider;
        this.hostApiProvider = hostApiProvider;
        this.trackerProvider = trackerProvider;
        this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
    }

    /**
     * Adds no caching over the constructor, so each call returns a distinct injector over the same
     * providers, with arguments in constructor order.
     */
    public static MembersInjector<InternalSharesFragment> create(
            Provider<FileHandler> fileHandlerProvider,
            Provider<InternalSharesViewModelFactory> internalSharesViewModelFactoryProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
            Provider<ExceptionHelper> exceptionHelperProvider,
            Provider<HostApi> hostApiProvider,
            Provider<Tracker> trackerProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider) {
        return new InternalSharesFragment_MembersInjector(
                fileHandlerProvider,
                internalSharesViewModelFactoryProvider,
                onlineStorageAccountManagerProvider,
                exceptionHelperProvider,
                hostApiProvider,
                trackerProvider,
                devicePerformanceIndicatorProvider);
    }

    @Override
    public void injectMembers(InternalSharesFragment instance) {
        injectFileHandler(instance, fileHandlerProvider.get());
        injectInternalSharesViewModelFactory(
                instance, internalSharesViewModelFactoryProvider.get());
        injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
        injectExceptionHelper(instance, exceptionHelperProvider.get());
        injectHostApi(instance, hostApiProvider.get());
        injectTracker(instance, trackerProvider.get());
        injectDevicePerformanceIndicator(instance, devicePerformanceIndicatorProvider.get());
    }

    /**
     * Each static inject method writes exactly one field and returns nothing; the value is stored
     * as given with no null check, so passing null leaves that field null.
     */
    public static void injectFileHandler(
            InternalSharesFragment instance, FileHandler fileHandler) {
        instance.fileHandler = fileHandler;
    }

    public static void injectInternalSharesViewModelFactory(
            InternalSharesFragment instance,
            InternalSharesViewModelFactory internalSharesViewModelFactory) {
        instance.internalSharesViewModelFactory = internalSharesViewModelFactory;
    }

    public static void injectOnlineStorageAccountManager(
            InternalSharesFragment instance,
            OnlineStorageAccountManager onlineStorageAccountManager) {
        instance.onlineStorageAccountManager = onlineStorageAccountManager;
    }

    public static void injectExceptionHelper(
            InternalSharesFragment instance, ExceptionHelper exceptionHelper) {
        instance.exceptionHelper = exceptionHelper;
    }

    public static void injectHostApi(
            InternalSharesFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }

    public static void injectTracker(
            InternalSharesFragment instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectDevicePerformanceIndicator(
            InternalSharesFragment instance,
            DevicePerformanceIndicator devicePerformanceIndicator) {
        instance.devicePerformanceIndicator = devicePerformanceIndicator;
    }
}
