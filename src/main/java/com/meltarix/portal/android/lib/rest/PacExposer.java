package com.meltarix.portal.android.lib.rest;

/**
 * The PAC service directory of one account: base URIs, at-hints and feature flags of the services
 * the app talks to. Flags are strings ("true"/"false") as the directory sends them.
 */
public interface PacExposer {

    boolean isPayMail();

    String showAdvertising();

    String getMailServiceBaseUri();

    String getMailServiceAtHint();

    String getAddressBookUri();

    /**
     * The CalDAV/CardDAV server of the calendar and contacts sync; null when the directory names none.
     */
    String getDavBaseUri();

    String getDavAtHint();

    String getEmigTrustClassificationUri();

    String getEmigServiceTopAllUri();

    String getSiegelLogoUri();

    String getBrandLogoUri();

    String getPgpServiceUri();

    String getPgpServiceAtHint();

    String getPgpDirectoryBaseUri();

    String getPgpDirectoryAtHint();

    String getPgpAccountId();

    String getMobstatServiceUri();

    String getMobstatAtHint();

    String getMobsiBaseUri();

    String getMobsiAtHint();

    String getMailPushBaseUri();

    String getMailPushAtHint();

    String getNewsPushBaseUri();

    String getNewsPushAtHint();

    String getNewsAtHint();

    String getNewsBaseUri();

    String getInterceptionUri();

    String getInterceptionAtHint();

    String getMailSubmissionUri();

    String getAccountInfoBaseUri();

    String getAccountInfoAtHint();

    String getRestFSServiceUri();

    String getRestFsServiceTarget();

    String getRestFSAtHint();

    String getPermissionServiceUri();

    String getPermissionServiceAtHint();

    String getTrackAndTraceV2ServiceUri();

    String getTrackAndTraceV2AtHint();

    String getTrackAndTraceV2IsActive();

    String getEnergyIsActive();

    String getOrdersIsActive();

    String getNewslettersIsActive();

    String getIncreaseCloudQuotaUri();

    String getIncreaseCloudQuotaAtHint();

    String getMagazineUri();

    String getMagazineAtHint();

    String getSharingUri();

    String getPermissionPlayOutUri();

    String getPermissionPlayOutAtHint();

    String getMonitoringBaseUri();

    String getMonitoringHint();

    String getPostAviseAtHint();

    String getPostAviseWebpageUri();

    String getPostAviseStatusUri();

    String getConversationIsActive();

    String getConversationTestgroup();

    String getSocialMediaIsActive();

    String getSocialMediaTestgroup();
}
