/*
 * Maps each FeatureEnum key to a Feature object built from injected config blocks, account brand
 * matchers, debug preferences and the Context. Dagger calls the constructor, which creates all 25
 * features eagerly and stores them. get is then a plain map lookup with no further construction. A
 * feature that needs a new dependency receives it as an extra constructor parameter, and
 * FeatureProvider_Factory supplies each parameter through its own Provider.
 */
package com.meltarix.portal.featuretoggle.features;

import android.content.Context;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.featuretoggle.FeatureEnum;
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

import dagger.Reusable;

import javax.inject.Inject;

import java.util.HashMap;
import java.util.Map;

@Reusable
public class FeatureProvider {
    /**
     * Filled only in the constructor with one put per key, so no entry overwrites another; nothing
     * removes entries afterwards.
     */
    private Map<FeatureEnum, Feature> featureMap = new HashMap<>();

    /**
     * Context goes only to the GOOGLE_INBOX_AD, SWIPE_2_UPSELL and NEW_DRAFT_SYNC features.
     */
    @Inject
    public FeatureProvider(Context context,
                           CrashTrackingConfigBlock crashTrackingConfigBlock,
                           SmartInboxConfigBlock smartInboxConfigBlock,
                           SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher,
                           OnboardingWizardConfigSharedPrefWrapper onboardingWizardConfigSharedPrefWrapper,
                           FeaturesConfigBlock featuresConfigBlock,
                           NewsletterOptInConfigBlock newsletterOptInConfigBlock,
                           AdvertisementConfigBlock advertisementConfigBlock,
                           Swipe2UpsellConfigBlock swipe2UpsellConfigBlock,
                           Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences,
                           AppMonConfigBlock appMonConfigBlock,
                           PermissionPlayOutConfigBlock permissionPlayOutConfigBlock,
                           PostAviseAccountBrandMatcher postAviseAccountBrandMatcher) {
        // smartInboxConfigBlock is shared by fourteen of the entries, so all of them receive the
        // same config object.
        featureMap.put(FeatureEnum.TNT_SMART_VIEW, new TntSmartViewFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.TNT_MY_ORDERS, new TntMyOrdersFeature(smartInboxConfigBlock));
        // This is the only feature built with no dependencies.
        featureMap.put(FeatureEnum.TNT_PARCEL_TRACKING, new SmartInboxTrackAndTraceParcelTrackingFeature());
        featureMap.put(FeatureEnum.ENERGY_SMART_VIEW, new EnergySmartViewFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.ENERGY_SMART_VIEW_LINK, new EnergySmartViewLinkFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.NEWSLETTER_SMART_VIEW, new NewsletterSmartViewFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.NEWSLETTER_SMART_VIEW_TEASER, new NewsletterTeaserSmartViewFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.NEWSLETTER_CATEGORY, new NewsletterCategoryFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.GENERAL_CATEGORY, new GeneralCategoryFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.CONVERSATIONS_CATEGORY, new ConversationsCategoryFeature(smartInboxConfigBlock));
        featureMap.put(FeatureEnum.SOCIAL_MEDIA_CATEGORY, new SocialMediaCategoryFeature(smartInboxConfigBlock));
        // The three wizard entries and SMART_INBOX_SETUP also take the account brand matcher; only
        // the app-start entry adds the onboarding shared-pref wrapper.
        featureMap.put(FeatureEnum.SMART_INBOX_WIZARD, new SmartInboxWizardFeature(smartInboxConfigBlock, smartInboxAccountBrandMatcher));
        featureMap.put(FeatureEnum.SMART_INBOX_WIZARD_DRAWER_ENTRY, new SmartInboxWizardDrawerEntryFeature(smartInboxConfigBlock, smartInboxAccountBrandMatcher));
        featureMap.put(FeatureEnum.SMART_INBOX_WIZARD_SHOW_ON_APPSTART, new SmartInboxWizardOnAppStartFeature(smartInboxConfigBlock, smartInboxAccountBrandMatcher, onboardingWizardConfigSharedPrefWrapper));
        featureMap.put(FeatureEnum.SENTRY_CRASHTRACKING, new SentryFeature(crashTrackingConfigBlock));
        featureMap.put(FeatureEnum.SMART_INBOX_SETUP, new SmartInboxSetupFeature(smartInboxConfigBlock, smartInboxAccountBrandMatcher));
        // featuresConfigBlock backs four features: NEW_COMPOSE, ATTACHMENT_PREVIEW, POST_AVISE and
        // NEW_DRAFT_SYNC.
        featureMap.put(FeatureEnum.NEW_COMPOSE, new NewComposeFeature(featuresConfigBlock));
        featureMap.put(FeatureEnum.NEWSLETTER_OPT_IN, new NewsletterOptInFeature(newsletterOptInConfigBlock));
        featureMap.put(FeatureEnum.ATTACHMENT_PREVIEW, new AttachmentPreviewFeature(featuresConfigBlock));
        featureMap.put(FeatureEnum.GOOGLE_INBOX_AD, new GoogleInboxAdFeature(advertisementConfigBlock,context));
        featureMap.put(FeatureEnum.SWIPE_2_UPSELL, new Swipe2UpsellFeature(swipe2UpsellConfigBlock, swipe2UpsellDebugPreferences , context));
        featureMap.put(FeatureEnum.APP_MON, new AppMonFeature(appMonConfigBlock));
        featureMap.put(FeatureEnum.PERMISSION_PLAY_OUT, new PermissionPlayOutFeature(permissionPlayOutConfigBlock));
        featureMap.put(FeatureEnum.POST_AVISE, new PostAviseFeature(featuresConfigBlock, postAviseAccountBrandMatcher));
        featureMap.put(FeatureEnum.NEW_DRAFT_SYNC, new NewDraftSyncFeature(featuresConfigBlock, context));
    }

    /**
     * Returns null for a key that has no put. All 25 current constants are registered, so null
     * appears only for a constant added to FeatureEnum without an entry here.
     */
    public Feature get(FeatureEnum key) {
        return featureMap.get(key);
    }
}
