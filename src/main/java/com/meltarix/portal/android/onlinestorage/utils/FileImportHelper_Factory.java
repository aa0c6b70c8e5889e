/*
 * Dagger factory for `FileImportHelper`. `get()` builds a new helper from the `CurrentTime`
 * provider on each call, and `newInstance` takes a `CurrentTime` that is already available.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileImportHelper_Factory implements Factory<FileImportHelper> {
  private final Provider<CurrentTime> currentTimeProvider;

  public FileImportHelper_Factory(Provider<CurrentTime> currentTimeProvider) {
    this.currentTimeProvider = currentTimeProvider;
  }

  @Override
  public FileImportHelper get() {
    // No caching here: each call makes a new helper.
    return new FileImportHelper(currentTimeProvider.get());
  }

  public static FileImportHelper_Factory create(Provider<CurrentTime> currentTimeProvider) {
    return new FileImportHelper_Factory(currentTimeProvider);
  }

  public static FileImportHelper newInstance(CurrentTime currentTime) {
    return new FileImportHelper(currentTime);
  }
}
