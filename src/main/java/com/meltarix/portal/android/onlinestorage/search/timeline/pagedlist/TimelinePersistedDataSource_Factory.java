/*
 * Builds TimelinePersistedDataSource objects for dependency injection from five providers, one per
 * constructor argument. The providers are only stored when the factory is made; get() resolves all
 * five and hands the values to newInstance, which calls the constructor. No result is kept between
 * calls, so every get() constructs a new data source, while create and newInstance offer the same
 * two steps as static calls.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist;

import com.meltarix.portal.android.onlinestorage.search.SearchRepository;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.NetworkResponseInconsistencyDetector;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelinePersistedDataSource_Factory implements Factory<TimelinePersistedDataSource> {
  /**
   * Each field holds a Provider rather than a value, so a dependency is fetched only when get()
   * runs and is fetched again on each later call.
   */
  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<DailyAggregationConverter> dailyAggregationConverterProvider;

  private final Provider<TimelineStoreItemToTimelineItemConverter> storeItemsConverterProvider;

  private final Provider<TimelineStoreProvider> timelineStoreProvider;

  private final Provider<NetworkResponseInconsistencyDetector>
      networkResponseInconsistencyDetectorProvider;

  /**
   * Stores the providers as given, with no null check; a null provider fails only when get() calls
   * it.
   */
  public TimelinePersistedDataSource_Factory(Provider<SearchRepository> searchRepositoryProvider,
      Provider<DailyAggregationConverter> dailyAggregationConverterProvider,
      Provider<TimelineStoreItemToTimelineItemConverter> storeItemsConverterProvider,
      Provider<TimelineStoreProvider> timelineStoreProvider,
      Provider<NetworkResponseInconsistencyDetector> networkResponseInconsistencyDetectorProvider) {
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.dailyAggregationConverterProvider = dailyAggregationConverterProvider;
    this.storeItemsConverterProvider = storeItemsConverterProvider;
    this.timelineStoreProvider = timelineStoreProvider;
    this.networkResponseInconsistencyDetectorProvider = networkResponseInconsistencyDetectorProvider;
  }

  @Override
  public TimelinePersistedDataSource get() {
    // Java evaluates these arguments left to right, so the five providers are asked in field order
    // before the constructor runs; a provider that throws stops construction.
    return newInstance(searchRepositoryProvider.get(), dailyAggregationConverterProvider.get(), storeItemsConverterProvider.get(), timelineStoreProvider.get(), networkResponseInconsistencyDetectorProvider.get());
  }

  public static TimelinePersistedDataSource_Factory create(Provider<SearchRepository> searchRepositoryProvider, Provider<DailyAggregationConverter> dailyAggregationConverterProvider, Provider<TimelineStoreItemToTimelineItemConverter> storeItemsConverterProvider, Provider<TimelineStoreProvider> timelineStoreProvider, Provider<NetworkResponseInconsistencyDetector> networkResponseInconsistencyDetectorProvider) {
    return new TimelinePersistedDataSource_Factory(searchRepositoryProvider, dailyAggregationConverterProvider, storeItemsConverterProvider, timelineStoreProvider, networkResponseInconsistencyDetectorProvider);
  }

  public static TimelinePersistedDataSource newInstance(SearchRepository searchRepository, DailyAggregationConverter dailyAggregationConverter, TimelineStoreItemToTimelineItemConverter storeItemsConverter, TimelineStoreProvider timelineStoreProvider, NetworkResponseInconsistencyDetector networkResponseInconsistencyDetector) {
    // The argument order matches the constructor, which takes the same five types in the same
    // order.
    return new TimelinePersistedDataSource(searchRepository, dailyAggregationConverter, storeItemsConverter, timelineStoreProvider, networkResponseInconsistencyDetector);
  }
}
