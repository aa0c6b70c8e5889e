/*
 * Fills the dependency fields of a StableTimelineFragment through the Dagger MembersInjector
 * contract. Twelve Provider objects are captured once, either through the constructor or through
 * the static create method. Each later call to injectMembers asks every provider for a value and
 * hands it to a static setter that writes one field of the fragment. The setters assign the fields
 * directly, so those fields on StableTimelineFragment must stay reachable from this package.
 * Making any of them private stops this class from compiling.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline;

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
 * The only state is the final providers, so one injector can serve any number of fragments, and
 * every fragment passed in gets its own round of provider calls.
 */
public final class StableTimelineFragment_MembersInjector implements MembersInjector<StableTimelineFragment> {
    /**
     * Each field keeps a Provider rather than a resolved value, so nothing is looked up until
     * injectMembers runs. Whether repeated get calls return one shared object or a new one is
     * decided by the Provider that was passed in.
     */
    private final Provider<SnackbarHelper> snackbarHelperProvider;

    private final Provider<ExceptionHelper> exceptionHelperProvider;

    private final Provider<Tracker> trackerProvider;

    private final Provider<SystemPermission> systemPermissionProvider;

    private final Provider<HostApi> hostApiProvider;

    /**
     * Typed with the TimelineViewModelFactory of this same package, the one built around
     * TimelineDataSource, not the class of the same name in the timeline package.
     */
    private final Provider<TimelineViewModelFactory> timelineViewModelFactoryProvider;

    private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

    private final Provider<OnlineStoragePclActionExecutor> onlineStoragePclActionExecutorProvider;

    private final Provider<PclDisplayer> pclDisplayerProvider;

    private final Provider<FileHandler> fileHandlerProvider;

    private final Provider<AutoUploadUiState> autoUploadUiStateProvider;

    private final Provider<TimelineMonitoring> timelineMonitoringProvider;

    /**
     * Stores the twelve providers as given, with no null checks; a null provider only shows up
     * later, as a NullPointerException when injectMembers calls get on it.
     */
    public StableTimelineFragment_MembersInjector(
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
     * Forwards to the constructor with the arguments in the same order. The declared return type
     * is the MembersInjector interface, so callers never depend on this concrete class.
     */
    public static MembersInjector<StableTimelineFragment> create(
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
        return new StableTimelineFragment_MembersInjector(snackbarHelperProvider, exceptionHelperProvider, trackerProvider, systemPermissionProvider, hostApiProvider, timelineViewModelFactoryProvider, devicePerformanceIndicatorProvider, onlineStoragePclActionExecutorProvider, pclDisplayerProvider, fileHandlerProvider, autoUploadUiStateProvider, timelineMonitoringProvider);
    }

    /**
     * Calls get on each provider immediately before the matching field is written, in a fixed
     * order. Nothing is rolled back: if the tracker provider throws, snackbarHelper and
     * exceptionHelper are already set, while tracker and the nine fields after it keep whatever
     * they held before. A null instance fails at the first assignment, after the snackbar provider
     * has already been asked for a value.
     */
    @Override
    public void injectMembers(StableTimelineFragment instance) {
        injectSnackbarHelper(instance, snackbarHelperProvider.get());
        injectExceptionHelper(instance, exceptionHelperProvider.get());
        injectTracker(instance, trackerProvider.get());
        injectSystemPermission(instance, systemPermissionProvider.get());
        injectHostApi(instance, hostApiProvider.get());
        // The view-model factory is requested again on every injection, so injecting the same
        // fragment twice can leave it holding a different factory object, depending on the
        // provider.
        injectTimelineViewModelFactory(instance, timelineViewModelFactoryProvider.get());
        injectDevicePerformanceIndicator(instance, devicePerformanceIndicatorProvider.get());
        injectOnlineStoragePclActionExecutor(instance, onlineStoragePclActionExecutorProvider.get());
        injectPclDisplayer(instance, pclDisplayerProvider.get());
        injectFileHandler(instance, fileHandlerProvider.get());
        injectAutoUploadUiState(instance, autoUploadUiStateProvider.get());
        injectTimelineMonitoring(instance, timelineMonitoringProvider.get());
    }

    /**
     * Each static setter writes one field and checks nothing, so a null argument is stored as
     * null. Callers can use these setters to set a single dependency without building providers.
     */
    public static void injectSnackbarHelper(StableTimelineFragment instance,
            SnackbarHelper snackbarHelper) {
        instance.snackbarHelper = snackbarHelper;
    }

    public static void injectExceptionHelper(StableTimelineFragment instance,
            ExceptionHelper exceptionHelper) {
        instance.exceptionHelper = exceptionHelper;
    }

    public static void injectTracker(StableTimelineFragment instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectSystemPermission(StableTimelineFragment instance,
            SystemPermission systemPermission) {
        instance.systemPermission = systemPermission;
    }

    public static void injectHostApi(StableTimelineFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }

    public static void injectTimelineViewModelFactory(StableTimelineFragment instance,
            TimelineViewModelFactory timelineViewModelFactory) {
        instance.timelineViewModelFactory = timelineViewModelFactory;
    }

    public static void injectDevicePerformanceIndicator(StableTimelineFragment instance,
            DevicePerformanceIndicator devicePerformanceIndicator) {
        instance.devicePerformanceIndicator = devicePerformanceIndicator;
    }

    public static void injectOnlineStoragePclActionExecutor(StableTimelineFragment instance,
            OnlineStoragePclActionExecutor onlineStoragePclActionExecutor) {
        instance.onlineStoragePclActionExecutor = onlineStoragePclActionExecutor;
    }

    public static void injectPclDisplayer(StableTimelineFragment instance,
            PclDisplayer pclDisplayer) {
        instance.pclDisplayer = pclDisplayer;
    }

    public static void injectFileHandler(StableTimelineFragment instance, FileHandler fileHandler) {
        instance.fileHandler = fileHandler;
    }

    public static void injectAutoUploadUiState(StableTimelineFragment instance,
            AutoUploadUiState autoUploadUiState) {
        instance.autoUploadUiState = autoUploadUiState;
    }

    public static void injectTimelineMonitoring(StableTimelineFragment instance,
            TimelineMonitoring timelineMonitoring) {
        // Last field written by injectMembers; once it is set, all twelve dependencies have come
        // from this injector's providers.
        instance.timelineMonitoring = timelineMonitoring;
    }
}
