/*
 * Fills the three injected fields of FileModule from providers by writing them directly, which is
 * why those fields are package-private rather than private.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobScheduler;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileModule_MembersInjector implements MembersInjector<FileModule> {
  private final Provider<AutoUploadManager> autoUploadManagerProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<ModuleJobScheduler> jobSchedulerProvider;

  /**
   * The providers are only stored here; no value is fetched until injectMembers runs.
   */
  public FileModule_MembersInjector(
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ModuleJobScheduler> jobSchedulerProvider) {
    this.autoUploadManagerProvider = autoUploadManagerProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
  }

  public static MembersInjector<FileModule> create(
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ModuleJobScheduler> jobSchedulerProvider) {
    return new FileModule_MembersInjector(autoUploadManagerProvider, rxCommandExecutorProvider, jobSchedulerProvider);
  }

  /**
   * Each call asks every provider for a value anew and assigns them in a fixed order: auto upload
   * manager, command executor, then job scheduler.
   */
  @Override
  public void injectMembers(FileModule instance) {
    injectAutoUploadManager(instance, autoUploadManagerProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    injectJobScheduler(instance, jobSchedulerProvider.get());
  }

  /**
   * These static setters let a single field be set with a value already in hand, without going
   * through the providers.
   */
  public static void injectAutoUploadManager(FileModule instance, AutoUploadManager autoUploadManager) {
    instance.autoUploadManager = autoUploadManager;
  }

  public static void injectRxCommandExecutor(FileModule instance, RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }

  public static void injectJobScheduler(FileModule instance, ModuleJobScheduler jobScheduler) {
    instance.jobScheduler = jobScheduler;
  }
}
