/*
 * Keys naming each toggleable feature; EnabledFeatures lists every constant, and FeatureProvider
 * maps every constant to a Feature.
 */
package com.meltarix.portal.featuretoggle;

public enum FeatureEnum {
    /**
     * A new constant also needs a put in FeatureProvider, otherwise get returns null for it.
     */
    TNT_SMART_VIEW,
    TNT_PARCEL_TRACKING,
    TNT_MY_ORDERS,
    SMART_INBOX_WIZARD,
    SMART_INBOX_WIZARD_DRAWER_ENTRY,
    SMART_INBOX_WIZARD_SHOW_ON_APPSTART,
    ENERGY_SMART_VIEW,
    NEWSLETTER_SMART_VIEW,
    NEWSLETTER_SMART_VIEW_TEASER,
    NEWSLETTER_CATEGORY,
    GENERAL_CATEGORY,
    CONVERSATIONS_CATEGORY,
    SOCIAL_MEDIA_CATEGORY,
    ENERGY_SMART_VIEW_LINK,
    SENTRY_CRASHTRACKING,
    SMART_INBOX_SETUP,
    NEW_COMPOSE,
    NEWSLETTER_OPT_IN,
    ATTACHMENT_PREVIEW,
    GOOGLE_INBOX_AD,
    SWIPE_2_UPSELL,
    APP_MON,
    PERMISSION_PLAY_OUT,
    POST_AVISE,
    NEW_DRAFT_SYNC
}
