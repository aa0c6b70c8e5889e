/*
 * Fills three fields of a SmartInboxSettingsOverviewActivity after it has been created: the
 * tracker, the connectivity wrapper and the account filter. injectMembers takes one value from
 * each provider and writes it through a static helper. Each helper assigns the field directly, so
 * the activity's fields must be visible from this package rather than private.
 */
package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartInboxSettingsOverviewActivity_MembersInjector implements MembersInjector<SmartInboxSettingsOverviewActivity> {
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private final Provider<SmartInboxSettingsAccountFilter> smartInboxSettingsAccountFilterProvider;

  public SmartInboxSettingsOverviewActivity_MembersInjector(
      Provider<Tracker> trackerHelperProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<SmartInboxSettingsAccountFilter> smartInboxSettingsAccountFilterProvider) {
    this.trackerHelperProvider = trackerHelperProvider;
    this.connectivityManagerWrapperProvider = connectivityManagerWrapperProvider;
    this.smartInboxSettingsAccountFilterProvider = smartInboxSettingsAccountFilterProvider;
  }

  /**
   * Returns the injector typed as MembersInjector, so callers depend only on that interface.
   */
  public static MembersInjector<SmartInboxSettingsOverviewActivity> create(
      Provider<Tracker> trackerHelperProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<SmartInboxSettingsAccountFilter> smartInboxSettingsAccountFilterProvider) {
    return new SmartInboxSettingsOverviewActivity_MembersInjector(trackerHelperProvider, connectivityManagerWrapperProvider, smartInboxSettingsAccountFilterProvider);
  }

  @Override
  public void injectMembers(SmartInboxSettingsOverviewActivity instance) {
    // The three fields are set in this fixed order, each from a fresh provider call. Nothing here
    // keeps the activity from reading a field before injection has run.
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectConnectivityManagerWrapper(instance, connectivityManagerWrapperProvider.get());
    injectSmartInboxSettingsAccountFilter(instance, smartInboxSettingsAccountFilterProvider.get());
  }

  /**
   * The static inject helpers can set one field on their own, for example with a value the caller
   * supplies instead of one from a provider.
   */
  public static void injectTrackerHelper(SmartInboxSettingsOverviewActivity instance,
      Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectConnectivityManagerWrapper(SmartInboxSettingsOverviewActivity instance,
      ConnectivityManagerWrapper connectivityManagerWrapper) {
    instance.connectivityManagerWrapper = connectivityManagerWrapper;
  }

  public static void injectSmartInboxSettingsAccountFilter(
      SmartInboxSettingsOverviewActivity instance,
      SmartInboxSettingsAccountFilter smartInboxSettingsAccountFilter) {
    instance.smartInboxSettingsAccountFilter = smartInboxSettingsAccountFilter;
  }
}
