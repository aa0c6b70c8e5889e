/*
 * Creates HelpAndFeedbackViewModelFactory objects from two stored providers. get() asks each
 * provider for a FeatureManager and a FeedbackDataRepository and passes both to newInstance, which
 * calls the constructor directly. create() only wraps the providers, so nothing is resolved until
 * get() runs.
 */
package com.meltarix.portal.helpandfeedback.ui;

import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpAndFeedbackViewModelFactory_Factory implements Factory<HelpAndFeedbackViewModelFactory> {
  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<FeedbackDataRepository> feedbackDataRepositoryProvider;

  public HelpAndFeedbackViewModelFactory_Factory(Provider<FeatureManager> featureManagerProvider,
      Provider<FeedbackDataRepository> feedbackDataRepositoryProvider) {
    this.featureManagerProvider = featureManagerProvider;
    this.feedbackDataRepositoryProvider = feedbackDataRepositoryProvider;
  }

  @Override
  public HelpAndFeedbackViewModelFactory get() {
    // Both providers are asked again on every call, so whether repeated calls share the same
    // dependency objects depends on how those providers are scoped.
    return newInstance(featureManagerProvider.get(), feedbackDataRepositoryProvider.get());
  }

  public static HelpAndFeedbackViewModelFactory_Factory create(
      Provider<FeatureManager> featureManagerProvider,
      Provider<FeedbackDataRepository> feedbackDataRepositoryProvider) {
    return new HelpAndFeedbackViewModelFactory_Factory(featureManagerProvider, feedbackDataRepositoryProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the factory without going through any
   * provider.
   */
  public static HelpAndFeedbackViewModelFactory newInstance(FeatureManager featureManager,
      FeedbackDataRepository feedbackDataRepository) {
    return new HelpAndFeedbackViewModelFactory(featureManager, feedbackDataRepository);
  }
}
