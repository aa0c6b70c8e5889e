/*
 * Fills the nine dependency fields of a SearchFragment under the Dagger members-injection
 * contract. The providers are stored once by the constructor or create. Each injectMembers call
 * then pulls one value from every provider and assigns it through the matching static inject
 * method. Those methods write the fragment's fields directly, which is why the fields must be
 * reachable from this package. Among the values supplied are the file handler, the snackbar and
 * exception helpers, the tracker, the account manager and the search view-model factory. The
 * permission helper, the host API and the device performance indicator are supplied too. The
 * static setters also let code set a single field without the full injector.
 */
package com.meltarix.portal.android.onlinestorage.search.search;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps only providers, never the fragment, so the same injector can be reused for every
 * SearchFragment instance.
 */
public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<FileHandler> fileHandlerProvider;

  private final Provider<SnackbarHelper> snackbarHelperProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<SearchViewModelFactory> searchViewModelFactoryProvider;

  private final Provider<SystemPermission> systemPermissionProvider;

  private final Provider<HostApi> hostApiProvider;

  private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

  /**
   * Takes nine providers, several of which a caller could easily swap by position. The assignment
   * below keeps each one in its own named field.
   */
  public SearchFragment_MembersInjector(Provider<FileHandler> fileHandlerProvider,
      Provider<SnackbarHelper> snackbarHelperProvider,
      Provider<ExceptionHelper> exceptionHelperProvider, Provider<Tracker> trackerProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SearchViewModelFactory> searchViewModelFactoryProvider,
      Provider<SystemPermission> systemPermissionProvider, Provider<HostApi> hostApiProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider) {
    this.fileHandlerProvider = fileHandlerProvider;
    this.snackbarHelperProvider = snackbarHelperProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
    this.trackerProvider = trackerProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.searchViewModelFactoryProvider = searchViewModelFactoryProvider;
    this.systemPermissionProvider = systemPermissionProvider;
    this.hostApiProvider = hostApiProvider;
    this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
  }

  /**
   * Static entry point that forwards all nine providers to the constructor in the same order.
   * Swapping two arguments of the same provider type would compile but inject the wrong object.
   */
  public static MembersInjector<SearchFragment> create(
      Provider<FileHandler> fileHandlerProvider, Provider<SnackbarHelper> snackbarHelperProvider,
      Provider<ExceptionHelper> exceptionHelperProvider, Provider<Tracker> trackerProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SearchViewModelFactory> searchViewModelFactoryProvider,
      Provider<SystemPermission> systemPermissionProvider, Provider<HostApi> hostApiProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider) {
    return new SearchFragment_MembersInjector(fileHandlerProvider, snackbarHelperProvider, exceptionHelperProvider, trackerProvider, onlineStorageAccountManagerProvider, searchViewModelFactoryProvider, systemPermissionProvider, hostApiProvider, devicePerformanceIndicatorProvider);
  }

  /**
   * Resolves each provider once per fragment. The scope of each binding decides whether the
   * fragment gets a new or shared object.
   */
  @Override
  public void injectMembers(SearchFragment instance) {
    // Assignments follow declaration order from fileHandler through devicePerformanceIndicator. If
    // one provider throws, the fields after it keep their previous values.
    injectFileHandler(instance, fileHandlerProvider.get());
    injectSnackbarHelper(instance, snackbarHelperProvider.get());
    injectExceptionHelper(instance, exceptionHelperProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    // The fragment receives the view-model factory itself, not a view model, so the view model can
    // be created later against the fragment's own lifecycle.
    injectSearchViewModelFactory(instance, searchViewModelFactoryProvider.get());
    injectSystemPermission(instance, systemPermissionProvider.get());
    injectHostApi(instance, hostApiProvider.get());
    injectDevicePerformanceIndicator(instance, devicePerformanceIndicatorProvider.get());
  }

  /**
   * Overwrites the field with whatever is passed, null included. The fragment must not read these
   * fields before injection has run.
   */
  public static void injectFileHandler(SearchFragment instance, FileHandler fileHandler) {
    instance.fileHandler = fileHandler;
  }

  public static void injectSnackbarHelper(SearchFragment instance, SnackbarHelper snackbarHelper) {
    instance.snackbarHelper = snackbarHelper;
  }

  public static void injectExceptionHelper(SearchFragment instance,
      ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }

  public static void injectTracker(SearchFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectOnlineStorageAccountManager(SearchFragment instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  public static void injectSearchViewModelFactory(SearchFragment instance,
      SearchViewModelFactory searchViewModelFactory) {
    instance.searchViewModelFactory = searchViewModelFactory;
  }

  public static void injectSystemPermission(SearchFragment instance,
      SystemPermission systemPermission) {
    instance.systemPermission = systemPermission;
  }

  public static void injectHostApi(SearchFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }

  /**
   * Last setter in the sequence. After it returns, every one of the nine fields has been assigned
   * by injectMembers.
   */
  public static void injectDevicePerformanceIndicator(SearchFragment instance,
      DevicePerformanceIndicator devicePerformanceIndicator) {
    instance.devicePerformanceIndicator = devicePerformanceIndicator;
  }
}
