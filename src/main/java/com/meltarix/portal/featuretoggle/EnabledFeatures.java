/*
 * Returns the fixed set of feature keys to enable, with each of the 25 FeatureEnum constants
 * listed exactly once.
 */
package com.meltarix.portal.featuretoggle;

import java.util.ArrayList;
import java.util.List;

public class EnabledFeatures {

    /**
     * @return list of features that should be enabled
     */
    public static List<FeatureEnum> getFeatures() {
        // A new ArrayList is built on every call, so a caller that changes its list does not
        // affect later calls.
        List<FeatureEnum> enabled = new ArrayList<>();

        // The add order differs from the enum's declaration order, and it is the order callers get
        // when iterating the result.
        enabled.add(FeatureEnum.TNT_SMART_VIEW);
        enabled.add(FeatureEnum.TNT_MY_ORDERS);
        enabled.add(FeatureEnum.TNT_PARCEL_TRACKING);
        enabled.add(FeatureEnum.SMART_INBOX_WIZARD);
        enabled.add(FeatureEnum.SMART_INBOX_WIZARD_DRAWER_ENTRY);
        enabled.add(FeatureEnum.SMART_INBOX_WIZARD_SHOW_ON_APPSTART);
        enabled.add(FeatureEnum.NEWSLETTER_SMART_VIEW);
        enabled.add(FeatureEnum.NEWSLETTER_SMART_VIEW_TEASER);
        enabled.add(FeatureEnum.NEWSLETTER_CATEGORY);
        enabled.add(FeatureEnum.GENERAL_CATEGORY);
        enabled.add(FeatureEnum.CONVERSATIONS_CATEGORY);
        enabled.add(FeatureEnum.SOCIAL_MEDIA_CATEGORY);
        enabled.add(FeatureEnum.ENERGY_SMART_VIEW);
        enabled.add(FeatureEnum.ENERGY_SMART_VIEW_LINK);
        enabled.add(FeatureEnum.SENTRY_CRASHTRACKING);
        enabled.add(FeatureEnum.SMART_INBOX_SETUP);
        enabled.add(FeatureEnum.NEW_COMPOSE);
        enabled.add(FeatureEnum.NEWSLETTER_OPT_IN);
        enabled.add(FeatureEnum.ATTACHMENT_PREVIEW);
        enabled.add(FeatureEnum.GOOGLE_INBOX_AD);
        enabled.add(FeatureEnum.SWIPE_2_UPSELL);
        enabled.add(FeatureEnum.APP_MON);
        enabled.add(FeatureEnum.PERMISSION_PLAY_OUT);
        enabled.add(FeatureEnum.POST_AVISE);
        enabled.add(FeatureEnum.NEW_DRAFT_SYNC);

        return enabled;
    }

    /**
     * The private constructor keeps the class static-only; nothing outside can instantiate it.
     */
    private EnabledFeatures(){
        //Not used.
    }
}
