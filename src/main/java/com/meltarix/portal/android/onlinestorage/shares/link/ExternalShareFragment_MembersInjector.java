/*
 * Sets ten fields of an ExternalShareFragment, from its view model factory to its share labels
 * provider, using one provider per field. create wraps the ten providers in an injector.
 * injectMembers then calls get on each provider in turn and passes the result to the matching
 * static inject method, which writes it directly into the fragment's field. The injector keeps
 * nothing between calls except the providers themselves, so one injector can fill any number of
 * fragments, and the direct writes mean each target field has to be accessible from this package.
 */
package com.meltarix.portal.android.onlinestorage.shares.link;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalShareFragment_MembersInjector implements MembersInjector<ExternalShareFragment> {
  private final Provider<ExternalShareViewModelFactory> viewModelFactoryProvider;

  private final Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider;

  private final Provider<FileHandler> fileHandlerProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<TransferHelper> transferHelperProvider;

  private final Provider<SystemPermission> systemPermissionProvider;

  private final Provider<SnackbarHelper> snackbarHelperProvider;

  private final Provider<OnlineStorageAccountManager> accountManagerProvider;

  /**
   * Unlike the other fields, this name has no extra suffix, so shareLabelsProvider is the Provider
   * wrapping a ShareLabelsProvider, and shareLabelsProvider.get() returns the ShareLabelsProvider
   * object itself.
   */
  private final Provider<ShareLabelsProvider> shareLabelsProvider;

  /**
   * Stores the ten providers as given. Each one has a distinct type parameter, so passing them in
   * the wrong order fails to compile rather than filling the wrong field.
   */
  public ExternalShareFragment_MembersInjector(
      Provider<ExternalShareViewModelFactory> viewModelFactoryProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
      Provider<FileHandler> fileHandlerProvider, Provider<ExceptionHelper> exceptionHelperProvider,
      Provider<Tracker> trackerProvider, Provider<TransferHelper> transferHelperProvider,
      Provider<SystemPermission> systemPermissionProvider,
      Provider<SnackbarHelper> snackbarHelperProvider,
      Provider<OnlineStorageAccountManager> accountManagerProvider,
      Provider<ShareLabelsProvider> shareLabelsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.devicePerformanceIndicatorProvider = devicePerformanceIndicatorProvider;
    this.fileHandlerProvider = fileHandlerProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
    this.trackerProvider = trackerProvider;
    this.transferHelperProvider = transferHelperProvider;
    this.systemPermissionProvider = systemPermissionProvider;
    this.snackbarHelperProvider = snackbarHelperProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.shareLabelsProvider = shareLabelsProvider;
  }

  /**
   * Forwards to the constructor and returns the result typed as MembersInjector, so callers depend
   * only on the interface.
   */
  public static MembersInjector<ExternalShareFragment> create(
      Provider<ExternalShareViewModelFactory> viewModelFactoryProvider,
      Provider<DevicePerformanceIndicator> devicePerformanceIndicatorProvider,
      Provider<FileHandler> fileHandlerProvider, Provider<ExceptionHelper> exceptionHelperProvider,
      Provider<Tracker> trackerProvider, Provider<TransferHelper> transferHelperProvider,
      Provider<SystemPermission> systemPermissionProvider,
      Provider<SnackbarHelper> snackbarHelperProvider,
      Provider<OnlineStorageAccountManager> accountManagerProvider,
      Provider<ShareLabelsProvider> shareLabelsProvider) {
    return new ExternalShareFragment_MembersInjector(viewModelFactoryProvider, devicePerformanceIndicatorProvider, fileHandlerProvider, exceptionHelperProvider, trackerProvider, transferHelperProvider, systemPermissionProvider, snackbarHelperProvider, accountManagerProvider, shareLabelsProvider);
  }

  /**
   * Fetches and assigns in a fixed order, viewModelFactory first and shareLabelsProvider last. If
   * one provider's get throws, the fields before it are already written and the fields after it
   * stay unset.
   */
  @Override
  public void injectMembers(ExternalShareFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectDevicePerformanceIndicator(instance, devicePerformanceIndicatorProvider.get());
    injectFileHandler(instance, fileHandlerProvider.get());
    injectExceptionHelper(instance, exceptionHelperProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectTransferHelper(instance, transferHelperProvider.get());
    injectSystemPermission(instance, systemPermissionProvider.get());
    injectSnackbarHelper(instance, snackbarHelperProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectShareLabelsProvider(instance, shareLabelsProvider.get());
  }

  /**
   * Each static inject method writes exactly one field and leaves the rest alone, so a caller can
   * replace a single dependency, such as the view model factory, without needing a provider.
   */
  public static void injectViewModelFactory(ExternalShareFragment instance,
      ExternalShareViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectDevicePerformanceIndicator(ExternalShareFragment instance,
      DevicePerformanceIndicator devicePerformanceIndicator) {
    instance.devicePerformanceIndicator = devicePerformanceIndicator;
  }

  /**
   * Assigns whatever value it is given, null included, since no check is made here; a null
   * instance fails with a NullPointerException on the assignment.
   */
  public static void injectFileHandler(ExternalShareFragment instance, FileHandler fileHandler) {
    instance.fileHandler = fileHandler;
  }

  public static void injectExceptionHelper(ExternalShareFragment instance,
      ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }

  public static void injectTracker(ExternalShareFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectTransferHelper(ExternalShareFragment instance,
      TransferHelper transferHelper) {
    instance.transferHelper = transferHelper;
  }

  public static void injectSystemPermission(ExternalShareFragment instance,
      SystemPermission systemPermission) {
    instance.systemPermission = systemPermission;
  }

  public static void injectSnackbarHelper(ExternalShareFragment instance,
      SnackbarHelper snackbarHelper) {
    instance.snackbarHelper = snackbarHelper;
  }

  public static void injectAccountManager(ExternalShareFragment instance,
      OnlineStorageAccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  /**
   * Receives the object fetched from the shareLabelsProvider field, not the provider itself; the
   * parameter is named after the fragment field it fills.
   */
  public static void injectShareLabelsProvider(ExternalShareFragment instance,
      ShareLabelsProvider shareLabelsProvider) {
    instance.shareLabelsProvider = shareLabelsProvider;
  }
}
