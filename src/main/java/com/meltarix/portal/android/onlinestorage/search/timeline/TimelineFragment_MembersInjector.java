/*
 * Assigns the dependencies of a TimelineFragment through the Dagger MembersInjector contract. The
 * constructor, or the static create method that wraps it, captures twelve Provider objects. Every
 * injectMembers call then resolves each provider once and passes the result to a static setter
 * that writes the matching fragment field. Because the setters assign fields directly, those
 * fields on TimelineFragment cannot be private.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadUiState;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoring;
import com.meltarix.portal.android.onlinestorage.pcl.OnlineStoragePclActionExecutor;
import com.meltarix.portal.android.onlinestorage.pcl.PclDisplayer;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Besides its final providers it keeps no state, so a single injector can be applied to many
 * fragments, each getting fresh provider calls.
 */
public final class TimelineFragment_MembersInjector implements MembersInjector<TimelineFragment> {
    /**
     * Providers are stored unresolved, so no dependency is created when the injector is built.
     * Whether a get call hands back a shared object or a new one depends on the Provider supplied.
     */
    private final Provider<SnackbarHelper> snackbarHelperProvider;

    private final Provider<ExceptionHelper> exceptionHelperProvider;

    private final Provider<Tracker> trackerProvider;

    private final Provider<SystemPermission> systemPermissionProvider;

    private final Provider<HostApi> hostApiProvider;

    /**
     * Refers to the TimelineViewModelFactory of this timeline package, the one built with
     * TimelinePersistedDataSource, not the stabletimeline class of the same name.
     */
    private final Provider<TimelineViewModelFactory> timelineViewModelFactoryProvider;

    private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

    private final Provider<OnlineStoragePclActionExecutor> onlineStoragePclActionExecutorProvider;

    private final Provider<PclDisplayer> pclDisplayerProvider;

    private final Provider<FileHandler> fileHandlerProvider;

    private final Provider<AutoUploadUiState> autoUploadUiStateProvider;

    private final Provider<TimelineMonitoring> timelineMonitoringProvider;

    /**
     * Copies the twelve providers into final fields with no validation; a null provider surfaces
     * only when injectMembers calls get on it.
     */
    public TimelineFragment_MembersInjector(
            Provider<SnackbarHelper> snackbarHelperProvider,
            Provider<ExceptionHelper> exceptionHelperProvider,
            Provider<Tracker> trackerProvider,
            Provider<SystemPermission> systemPermissionProvider,
            Provider<HostApi> hostApiProvider,
            Provider<TimelineViewModelFactory> timelineViewModelFactoryProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
            Provider<OnlineStoragePclActionExecutor> onlineStoragePclActionExecutorProvider,
            Provider<PclDisplayer> pclDisplayerProvider,
            Provider<FileHandler> fileHandlerProvider,
            Provider<AutoUploadUiState> autoUploadUiStateProvider,
            Provider<TimelineMonitoring> timelineMonitoringProvider) {
        this.snackbarHelperProvider = snackbarHelperProvider;
        this.exceptionHelperProvider = exceptionHelperProvider;
        this.trackerProvider = trackerProvider;
        this.systemPermissionProvider = systemPermissionProvider;
        this.hostApiProvider = hostApiProvider;
        this.timelineViewModelFactoryProvider = timelineViewModelFactoryProvider;
        this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
        this.onlineStoragePclActionExecutorProvider = onlineStoragePclActionExecutorProvider;
        this.pclDisplayerProvider = pclDisplayerProvider;
        this.fileHandlerProvider = fileHandlerProvider;
        this.autoUploadUiStateProvider = autoUploadUiStateProvider;
        this.timelineMonitoringProvider = timelineMonitoringProvider;
    }

    /**
     * Thin wrapper over the constructor with the same argument order. It returns the
     * MembersInjector interface type.
     */
    public static MembersInjector<TimelineFragment> create(
            Provider<SnackbarHelper> snackbarHelperProvider,
            Provider<ExceptionHelper> exceptionHelperProvider,
            Provider<Tracker> trackerProvider,
            Provider<SystemPermission> systemPermissionProvider,
            Provider<HostApi> hostApiProvider,
            Provider<TimelineViewModelFactory> timelineViewModelFactoryProvider,
            Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
            Provider<OnlineStoragePclActionExecutor> onlineStoragePclActionExecutorProvider,
            Provider<PclDisplayer> pclDisplayerProvider,
            Provider<FileHandler> fileHandlerProvider,
            Provider<AutoUploadUiState> autoUploadUiStateProvider,
            Provider<TimelineMonitoring> timelineMonitoringProvider) {
        return new TimelineFragment_MembersInjector(snackbarHelperProvider, exceptionHelperProvider, trackerProvider, systemPermissionProvider, hostApiProvider, timelineViewModelFactoryProvider, devicePerformanceIndicatorProvider, onlineStoragePclActionExecutorProvider, pclDisplayerProvider, fileHandlerProvider, autoUploadUiStateProvider, timelineMonitoringProvider);
    }

    /**
     * Resolves and writes the fields strictly one after another, with no rollback. For example, if
     * the hostApi provider throws, the first four fields are already set on the fragment, while
     * hostApi and the seven fields after it keep their previous values. Passing a null fragment
     * throws at the first assignment, after the snackbar provider has already been called.
     */
    @Override
    public void injectMembers(TimelineFragment instance) {
        injectSnackbarHelper(instance, snackbarHelperProvider.get());
        injectExceptionHelper(instance, exceptionHelperProvider.get());
        injectTracker(instance, trackerProvider.get());
        injectSystemPermission(instance, systemPermissionProvider.get());
        injectHostApi(instance, hostApiProvider.get());
        // Resolved anew on each injection, so a fragment injected twice may end up with a
        // different factory object, depending on the provider.
        injectTimelineViewModelFactory(instance, timelineViewModelFactoryProvider.get());
        injectDevicePerformanceIndicator(instance, devicePerformanceIndicatorProvider.get());
        injectOnlineStoragePclActionExecutor(instance, onlineStoragePclActionExecutorProvider.get());
        injectPclDisplayer(instance, pclDisplayerProvider.get());
        injectFileHandler(instance, fileHandlerProvider.get());
        injectAutoUploadUiState(instance, autoUploadUiStateProvider.get());
        injectTimelineMonitoring(instance, timelineMonitoringProvider.get());
    }

    /**
     * Each setter assigns one field and checks nothing, so null values are stored as they are.
     * They also let a single dependency be set without any provider.
     */
    public static void injectSnackbarHelper(TimelineFragment instance,
            SnackbarHelper snackbarHelper) {
        instance.snackbarHelper = snackbarHelper;
    }

    public static void injectExceptionHelper(TimelineFragment instance,
            ExceptionHelper exceptionHelper) {
        instance.exceptionHelper = exceptionHelper;
    }

    public static void injectTracker(TimelineFragment instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectSystemPermission(TimelineFragment instance,
            SystemPermission systemPermission) {
        instance.systemPermission = systemPermission;
    }

    public static void injectHostApi(TimelineFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }

    public static void injectTimelineViewModelFactory(TimelineFragment instance,
            TimelineViewModelFactory timelineViewModelFactory) {
        instance.timelineViewModelFactory = timelineViewModelFactory;
    }

    public static void injectDevicePerformanceIndicator(TimelineFragment instance,
            DevicePerformanceIndicator devicePerformanceIndicator) {
        instance.devicePerformanceIndicator = devicePerformanceIndicator;
    }

    public static void injectOnlineStoragePclActionExecutor(TimelineFragment instance,
            OnlineStoragePclActionExecutor onlineStoragePclActionExecutor) {
        instance.onlineStoragePclActionExecutor = onlineStoragePclActionExecutor;
    }

    public static void injectPclDisplayer(TimelineFragment instance, PclDisplayer pclDisplayer) {
        instance.pclDisplayer = pclDisplayer;
    }

    public static void injectFileHandler(TimelineFragment instance, FileHandler fileHandler) {
        instance.fileHandler = fileHandler;
    }

    public static void injectAutoUploadUiState(TimelineFragment instance,
            AutoUploadUiState autoUploadUiState) {
        instance.autoUploadUiState = autoUploadUiState;
    }

    public static void injectTimelineMonitoring(TimelineFragment instance,
            TimelineMonitoring timelineMonitoring) {
        // Final assignment of injectMembers; after it, every one of the twelve fields has been
        // written from this injector's providers.
        instance.timelineMonitoring = timelineMonitoring;
    }
}
