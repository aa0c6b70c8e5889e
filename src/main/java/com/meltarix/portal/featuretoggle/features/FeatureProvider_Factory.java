/*
 * Dagger factory that builds FeatureProvider. The constructor stores one Provider for each of the
 * 13 FeatureProvider constructor parameters. get asks every provider for a value and hands the
 * values, in parameter order, to newInstance, which calls the FeatureProvider constructor. create
 * is the static way to build the factory, and newInstance lets a caller construct a
 * FeatureProvider from values it already holds.
 */
package com.meltarix.portal.featuretoggle.features;

import android.content.Context;

import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.AppMonConfigBlock;
import com.meltarix.portal.manager.FeaturesConfigBlock;
import com.meltarix.portal.manager.NewsletterOptInConfigBlock;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellDebugPreferences;
import com.meltarix.portal.ui.post.PostAviseAccountBrandMatcher;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds no FeatureProvider itself; each get call produces a fresh one.
 */
public final class FeatureProvider_Factory implements Factory<FeatureProvider> {
  /**
   * Every Provider field below is read once per get call and is never replaced after construction.
   */
  private final Provider<Context> contextProvider;

  /**
   * Its value is used only by the SENTRY_CRASHTRACKING feature.
   */
  private final Provider<CrashTrackingConfigBlock> crashTrackingConfigBlockProvider;

  /**
   * Its value goes to fourteen of the features built in FeatureProvider.
   */
  private final Provider<SmartInboxConfigBlock> smartInboxConfigBlockProvider;

  private final Provider<SmartInboxAccountBrandMatcher> smartInboxAccountBrandMatcherProvider;

  /**
   * Only the SMART_INBOX_WIZARD_SHOW_ON_APPSTART feature uses its value.
   */
  private final Provider<OnboardingWizardConfigSharedPrefWrapper> onboardingWizardConfigSharedPrefWrapperProvider;

  /**
   * Its value backs four features in FeatureProvider.
   */
  private final Provider<FeaturesConfigBlock> featuresConfigBlockProvider;

  private final Provider<NewsletterOptInConfigBlock> newsletterOptInConfigBlockProvider;

  /**
   * Its value reaches only the GOOGLE_INBOX_AD feature.
   */
  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  private final Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider;

  private final Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider;

  private final Provider<AppMonConfigBlock> appMonConfigBlockProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  /**
   * Its value is used only by the POST_AVISE feature.
   */
  private final Provider<PostAviseAccountBrandMatcher> postAviseAccountBrandMatcherProvider;

  /**
   * Only stores the providers; no provider is called until get.
   */
  public FeatureProvider_Factory(Provider<Context> contextProvider,
      Provider<CrashTrackingConfigBlock> crashTrackingConfigBlockProvider,
      Provider<SmartInboxConfigBlock> smartInboxConfigBlockProvider,
      Provider<SmartInboxAccountBrandMatcher> smartInboxAccountBrandMatcherProvider,
      Provider<OnboardingWizardConfigSharedPrefWrapper> onboardingWizardConfigSharedPrefWrapperProvider,
      Provider<FeaturesConfigBlock> featuresConfigBlockProvider,
      Provider<NewsletterOptInConfigBlock> newsletterOptInConfigBlockProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider,
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider,
      Provider<AppMonConfigBlock> appMonConfigBlockProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<PostAviseAccountBrandMatcher> postAviseAccountBrandMatcherProvider) {
    // A provider passed in as null is stored as it is and throws a NullPointerException only when
    // get calls it.
    this.contextProvider = contextProvider;
    this.crashTrackingConfigBlockProvider = crashTrackingConfigBlockProvider;
    this.smartInboxConfigBlockProvider = smartInboxConfigBlockProvider;
    this.smartInboxAccountBrandMatcherProvider = smartInboxAccountBrandMatcherProvider;
    this.onboardingWizardConfigSharedPrefWrapperProvider = onboardingWizardConfigSharedPrefWrapperProvider;
    this.featuresConfigBlockProvider = featuresConfigBlockProvider;
    this.newsletterOptInConfigBlockProvider = newsletterOptInConfigBlockProvider;
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
    this.swipe2UpsellConfigBlockProvider = swipe2UpsellConfigBlockProvider;
    this.swipe2UpsellDebugPreferencesProvider = swipe2UpsellDebugPreferencesProvider;
    this.appMonConfigBlockProvider = appMonConfigBlockProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
    this.postAviseAccountBrandMatcherProvider = postAviseAccountBrandMatcherProvider;
  }

  @Override
  public FeatureProvider get() {
    // Makes thirteen provider calls per get, evaluated left to right in Java argument order.
    // Whether repeated gets share dependency objects depends on each provider's scope, not on this
    // factory.
    return newInstance(contextProvider.get(), crashTrackingConfigBlockProvider.get(), smartInboxConfigBlockProvider.get(), smartInboxAccountBrandMatcherProvider.get(), onboardingWizardConfigSharedPrefWrapperProvider.get(), featuresConfigBlockProvider.get(), newsletterOptInConfigBlockProvider.get(), advertisementConfigBlockProvider.get(), swipe2UpsellConfigBlockProvider.get(), swipe2UpsellDebugPreferencesProvider.get(), appMonConfigBlockProvider.get(), permissionPlayOutConfigBlockProvider.get(), postAviseAccountBrandMatcherProvider.get());
  }

  /**
   * Static counterpart of the constructor; it only wraps the providers and calls none of them.
   */
  public static FeatureProvider_Factory create(Provider<Context> contextProvider,
      Provider<CrashTrackingConfigBlock> crashTrackingConfigBlockProvider,
      Provider<SmartInboxConfigBlock> smartInboxConfigBlockProvider,
      Provider<SmartInboxAccountBrandMatcher> smartInboxAccountBrandMatcherProvider,
      Provider<OnboardingWizardConfigSharedPrefWrapper> onboardingWizardConfigSharedPrefWrapperProvider,
      Provider<FeaturesConfigBlock> featuresConfigBlockProvider,
      Provider<NewsletterOptInConfigBlock> newsletterOptInConfigBlockProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider,
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider,
      Provider<AppMonConfigBlock> appMonConfigBlockProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<PostAviseAccountBrandMatcher> postAviseAccountBrandMatcherProvider) {
    return new FeatureProvider_Factory(contextProvider, crashTrackingConfigBlockProvider, smartInboxConfigBlockProvider, smartInboxAccountBrandMatcherProvider, onboardingWizardConfigSharedPrefWrapperProvider, featuresConfigBlockProvider, newsletterOptInConfigBlockProvider, advertisementConfigBlockProvider, swipe2UpsellConfigBlockProvider, swipe2UpsellDebugPreferencesProvider, appMonConfigBlockProvider, permissionPlayOutConfigBlockProvider, postAviseAccountBrandMatcherProvider);
  }

  /**
   * Bypasses the providers: the caller supplies ready values, and each call returns a new
   * FeatureProvider that builds all its features at once.
   */
  public static FeatureProvider newInstance(Context context,
      CrashTrackingConfigBlock crashTrackingConfigBlock,
      SmartInboxConfigBlock smartInboxConfigBlock,
      SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher,
      OnboardingWizardConfigSharedPrefWrapper onboardingWizardConfigSharedPrefWrapper,
      FeaturesConfigBlock featuresConfigBlock, NewsletterOptInConfigBlock newsletterOptInConfigBlock,
      AdvertisementConfigBlock advertisementConfigBlock,
      Swipe2UpsellConfigBlock swipe2UpsellConfigBlock,
      Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences, AppMonConfigBlock appMonConfigBlock,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock,
      PostAviseAccountBrandMatcher postAviseAccountBrandMatcher) {
    // The argument order matches FeatureProvider's constructor; a parameter added there has to be
    // added here, in create, in get and to the fields, in the same position.
    return new FeatureProvider(context, crashTrackingConfigBlock, smartInboxConfigBlock, smartInboxAccountBrandMatcher, onboardingWizardConfigSharedPrefWrapper, featuresConfigBlock, newsletterOptInConfigBlock, advertisementConfigBlock, swipe2UpsellConfigBlock, swipe2UpsellDebugPreferences, appMonConfigBlock, permissionPlayOutConfigBlock, postAviseAccountBrandMatcher);
  }
}
