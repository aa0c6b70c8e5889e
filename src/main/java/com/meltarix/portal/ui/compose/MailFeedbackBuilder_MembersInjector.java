/*
 * Implements Dagger's MembersInjector for MailFeedbackBuilder by keeping one Provider for each of
 * its seven @Inject fields. injectMembers calls get() on each provider and hands the result to a
 * static inject method, which writes straight into the matching package-private field. Those
 * direct writes work only because both classes share a package. The static methods can also be
 * called one at a time to set a single field.
 */
package com.meltarix.portal.ui.compose;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences;
import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.trackingcrashes.CrashManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MailFeedbackBuilder_MembersInjector implements MembersInjector<MailFeedbackBuilder> {
  /**
   * The providers are stored rather than their values, so get() is called during injectMembers;
   * each injection receives whatever the provider yields at that moment.
   */
  private final Provider<MailApplication> mailApplicationProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<VersionCodeProvider> versionCodeProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<CocosBucketProvider> cocosBucketProvider;

  private final Provider<DeleteDraftDialogPreferences> deleteDraftDialogPreferencesProvider;

  public MailFeedbackBuilder_MembersInjector(
      Provider<MailApplication> mailApplicationProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<VersionCodeProvider> versionCodeProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<CocosBucketProvider> cocosBucketProvider,
      Provider<DeleteDraftDialogPreferences> deleteDraftDialogPreferencesProvider) {
    this.mailApplicationProvider = mailApplicationProvider;
    this.crashManagerProvider = crashManagerProvider;
    this.versionCodeProvider = versionCodeProvider;
    this.preferencesProvider = preferencesProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.cocosBucketProvider = cocosBucketProvider;
    this.deleteDraftDialogPreferencesProvider = deleteDraftDialogPreferencesProvider;
  }

  /**
   * Static factory that forwards its arguments to the constructor in the same order, so arguments
   * must match the field positions exactly.
   */
  public static MembersInjector<MailFeedbackBuilder> create(
      Provider<MailApplication> mailApplicationProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<VersionCodeProvider> versionCodeProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<CocosBucketProvider> cocosBucketProvider,
      Provider<DeleteDraftDialogPreferences> deleteDraftDialogPreferencesProvider) {
    return new MailFeedbackBuilder_MembersInjector(
        mailApplicationProvider,
        crashManagerProvider,
        versionCodeProvider,
        preferencesProvider,
        featureManagerProvider,
        cocosBucketProvider,
        deleteDraftDialogPreferencesProvider);
  }

  /**
   * Calls each provider once per injected instance and assigns the fields in their declared order.
   */
  @Override
  public void injectMembers(MailFeedbackBuilder instance) {
    injectMailApplication(instance, mailApplicationProvider.get());
    injectCrashManager(instance, crashManagerProvider.get());
    injectVersionCodeProvider(instance, versionCodeProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectCocosBucketProvider(instance, cocosBucketProvider.get());
    injectDeleteDraftDialogPreferences(instance, deleteDraftDialogPreferencesProvider.get());
  }

  /**
   * Direct field assignment needs no setter on MailFeedbackBuilder; it relies on the field not
   * being private.
   */
  public static void injectMailApplication(
      MailFeedbackBuilder instance, MailApplication mailApplication) {
    instance.mailApplication = mailApplication;
  }

  public static void injectCrashManager(MailFeedbackBuilder instance, CrashManager crashManager) {
    instance.crashManager = crashManager;
  }

  public static void injectVersionCodeProvider(
      MailFeedbackBuilder instance, VersionCodeProvider versionCodeProvider) {
    instance.versionCodeProvider = versionCodeProvider;
  }

  public static void injectPreferences(MailFeedbackBuilder instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectFeatureManager(
      MailFeedbackBuilder instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectCocosBucketProvider(
      MailFeedbackBuilder instance, CocosBucketProvider cocosBucketProvider) {
    instance.cocosBucketProvider = cocosBucketProvider;
  }

  public static void injectDeleteDraftDialogPreferences(
      MailFeedbackBuilder instance,
      DeleteDraftDialogPreferences deleteDraftDialogPreferences) {
    // Last of the seven fields; MailFeedbackBuilder reads it only when building the user settings
    // section.
    instance.deleteDraftDialogPreferences = deleteDraftDialogPreferences;
  }
}
