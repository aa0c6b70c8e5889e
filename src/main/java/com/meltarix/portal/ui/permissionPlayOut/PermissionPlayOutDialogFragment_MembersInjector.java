/*
 * Fills the tracker field of a PermissionPlayOutDialogFragment from the provider it was built
 * with. Each injectMembers call asks that provider for one value and assigns it.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import com.meltarix.portal.android.mail.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionPlayOutDialogFragment_MembersInjector implements MembersInjector<PermissionPlayOutDialogFragment> {
  private final Provider<Tracker> trackerProvider;

  public PermissionPlayOutDialogFragment_MembersInjector(Provider<Tracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<PermissionPlayOutDialogFragment> create(
      Provider<Tracker> trackerProvider) {
    return new PermissionPlayOutDialogFragment_MembersInjector(trackerProvider);
  }

  @Override
  public void injectMembers(PermissionPlayOutDialogFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectTracker(PermissionPlayOutDialogFragment instance, Tracker tracker) {
    // This is a direct field write from another class, so the fragment's tracker field cannot be
    // private.
    instance.tracker = tracker;
  }
}
