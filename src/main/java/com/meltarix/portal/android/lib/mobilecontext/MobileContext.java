/*
 * Holds a per-account service configuration that Jackson builds from a JSON object whose keys are
 * the string constants below: a paymail flag, an advertising string and one nested context per
 * service. The @JsonCreator constructor receives every section except DAV, which Jackson writes
 * into its own field afterwards; all other fields are final. Callers read values through the
 * PacExposer methods, each unwrapping a URI, hint or flag from one section, and through
 * package-private getters that return whole sections. Some getters dereference their section
 * directly and need it present, while others fall back to null, "" or "false" when it is missing.
 */
package com.meltarix.portal.android.lib.mobilecontext;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.meltarix.portal.android.lib.mobilecontext.services.ContactInfoServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.ConversationContext;
import com.meltarix.portal.android.lib.mobilecontext.services.EmigServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.EnergyContext;
import com.meltarix.portal.android.lib.mobilecontext.services.MagazineContext;
import com.meltarix.portal.android.lib.mobilecontext.services.MailInfoContext;
import com.meltarix.portal.android.lib.mobilecontext.services.MobsiServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.MonitoringContext;
import com.meltarix.portal.android.lib.mobilecontext.services.NewsServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.NewsletterContext;
import com.meltarix.portal.android.lib.mobilecontext.services.OrdersContext;
import com.meltarix.portal.android.lib.mobilecontext.services.PGPServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.PermissionContext;
import com.meltarix.portal.android.lib.mobilecontext.services.PermissionPlayOutContext;
import com.meltarix.portal.android.lib.mobilecontext.services.PostAnnouncementContext;
import com.meltarix.portal.android.lib.mobilecontext.services.PushServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.RestFsContext;
import com.meltarix.portal.android.lib.mobilecontext.services.ServiceContext;
import com.meltarix.portal.android.lib.mobilecontext.services.SharingContext;
import com.meltarix.portal.android.lib.mobilecontext.services.SocialMediaContext;
import com.meltarix.portal.android.lib.mobilecontext.services.TrackAndTraceV2Context;
import com.meltarix.portal.android.lib.mobilecontext.services.TrustedDialogContext;
import com.meltarix.portal.android.lib.rest.PacExposer;

public class MobileContext implements PacExposer {
    /**
     * These are the JSON keys; Jackson matches names case-sensitively by default, so "MailPush"
     * binds only that exact casing, alongside lower-camel keys such as "mailInfo".
     */
    private static final String PAYMAIL = "paymail";

    private static final String SHOW_ADVERTISING = "showAdvertising";

    private static final String MAIL_INFO = "mailInfo";

    private static final String MAIL_ACCOUNT_INFO = "mailAccountInfo";

    private static final String MAIL_PUSH = "MailPush";

    private static final String NEWS_PUSH = "NewsPush";

    private static final String NEWS = "News";

    private static final String MOBSTAT = "MobStat";

    private static final String REST_FS = "RestFS";

    private static final String EMIG_SERVICE = "EmigService";

    private static final String TRUSTED_DIALOG = "TrustedDialog";

    private static final String PGP_SERVICE = "PGP";

    private static final String PERMISSION_PLAY_OUT = "PermissionPlayoutPlatform";

    private static final String PGP_DIRECTORY = "PGPDirectory";

    private static final String INTERCEPTION = "Interception";

    private static final String CONTACT_INFO = "contactInfo";

    private static final String MOBSI = "MobSI";

    private static final String PERMISSION_SERVICE = "PermissionCenter";

    private static final String SHARING = "Sharing";

    private static final String TRACK_AND_TRACE_V2_SERVICE = "TrackAndTraceV2";

    private static final String ORDERS = "Orders";

    private static final String NEWSLETTERS = "Newsletter";

    private static final String ENERGY = "Energy";

    private static final String MAGAZINE = "Magazine";

    private static final String UPDATE_CONFIG_FOR_ALL_IN_ONE_APP = "UpdateConfigForAllInOneApp";

    private static final String MONITORING = "APM";

    private static final String CONVERSATION = "Conversation";

    private static final String SOCIAL_MEDIA = "SocialMedia";

    private static final String POST_ANNOUNCEMENT = "PostAnnouncement";

    private static final String DAV = "DAV";

    /**
     * Left false when the paymail key is absent, since by default Jackson passes false for a
     * missing primitive creator argument.
     */
    private final boolean paymailer;
    private final String showAdvertising;
    /**
     * mailInfo, mailAccountInfo, mailPush, newsPush, newsContext, mobstatContext, restFs,
     * emigService, trustedDialog, pgpdirectory, interceptionContext and mobsiContext are read by
     * getters without a null check, so those sections must be in the JSON before their getters are
     * called; every other section has a fallback.
     */
    private final MailInfoContext mailInfo;
    private final ServiceContext mailAccountInfo;
    private final PushServiceContext mailPush;
    private final PushServiceContext newsPush;
    private final NewsServiceContext newsContext;
    private final ServiceContext mobstatContext;
    private final RestFsContext restFs;
    private final EmigServiceContext emigService;
    private final TrustedDialogContext trustedDialog;
    private final PGPServiceContext pgp;
    private final ServiceContext pgpdirectory;
    private final ServiceContext interceptionContext;
    private final MobsiServiceContext mobsiContext;
    private final ContactInfoServiceContext contactInfoService;
    /**
     * Bound to the PermissionCenter key; it backs getPermissionServiceUri,
     * getPermissionServiceAtHint and getTrackAndTracePermissionService.
     */
    private final PermissionContext permissionContext;
    private final TrackAndTraceV2Context trackAndTraceV2Service;
    /**
     * Bound to the UpdateConfigForAllInOneApp key and read by the getIncreaseCloudQuota getters.
     */
    private final ServiceContext updateConfigService;
    private final MagazineContext magazineContext;
    private final SharingContext sharingContext;
    private final PermissionPlayOutContext permissionPlayOutContext;
    /**
     * Bound to the APM key and read by the getMonitoring getters.
     */
    private final MonitoringContext monitoringContext;
    private final EnergyContext energyContext;
    private final OrdersContext ordersContext;
    private final NewsletterContext newsletterContext;
    private final ConversationContext conversationContext;
    private final SocialMediaContext socialMediaContext;
    /**
     * Bound to the PostAnnouncement key and read by the three getPostAvise getters.
     */
    private final PostAnnouncementContext postAnnouncementContext;
    // the CalDAV/CardDAV server of the calendar and contacts sync; Jackson sets it after the creator
    @JsonProperty(DAV)
    private ServiceContext davContext;

    @JsonCreator
    public MobileContext(@JsonProperty(PAYMAIL) boolean paymailer,
            @JsonProperty(SHOW_ADVERTISING) String showAdvertising,
            @JsonProperty(MAIL_INFO) MailInfoContext mailInfo,
            @JsonProperty(MAIL_ACCOUNT_INFO) ServiceContext mailAccountInfo,
            @JsonProperty(MAIL_PUSH) PushServiceContext mailPush,
            @JsonProperty(NEWS_PUSH) PushServiceContext newsPush,
            @JsonProperty(NEWS) NewsServiceContext newsContext,
            @JsonProperty(MOBSTAT) ServiceContext mobstatContext,
            @JsonProperty(REST_FS) RestFsContext restFs,
            @JsonProperty(EMIG_SERVICE) EmigServiceContext emigService,
            @JsonProperty(TRUSTED_DIALOG) TrustedDialogContext trustedDialog,
            @JsonProperty(PGP_SERVICE) PGPServiceContext pgp,
            @JsonProperty(PGP_DIRECTORY) ServiceContext pgpdirectory,
            @JsonProperty(INTERCEPTION) ServiceContext interceptionContext,
            @JsonProperty(MOBSI) MobsiServiceContext mobsiContext,
            @JsonProperty(CONTACT_INFO) ContactInfoServiceContext contactInfoService,
            @JsonProperty(PERMISSION_SERVICE) PermissionContext permissionContext,
            @JsonProperty(TRACK_AND_TRACE_V2_SERVICE) TrackAndTraceV2Context trackAndTraceV2Service,
            @JsonProperty(ORDERS) OrdersContext ordersContext,
            @JsonProperty(NEWSLETTERS) NewsletterContext newsletterContext,
            @JsonProperty(UPDATE_CONFIG_FOR_ALL_IN_ONE_APP) ServiceContext updateConfigService,
            @JsonProperty(MAGAZINE) MagazineContext magazineContext,
            @JsonProperty(SHARING) SharingContext sharingContext,
            @JsonProperty(PERMISSION_PLAY_OUT) PermissionPlayOutContext permissionPlayOutContext,
            @JsonProperty(MONITORING) MonitoringContext monitoringContext,
            @JsonProperty(ENERGY) EnergyContext energyContext,
            @JsonProperty(CONVERSATION) ConversationContext conversationContext,
            @JsonProperty(SOCIAL_MEDIA) SocialMediaContext socialMediaContext,
            @JsonProperty(POST_ANNOUNCEMENT) PostAnnouncementContext postAnnouncementContext
            ) {
        this.paymailer = paymailer;
        this.showAdvertising = showAdvertising;
        this.mailInfo = mailInfo;
        this.mailAccountInfo = mailAccountInfo;
        this.mailPush = mailPush;
        this.newsPush = newsPush;
        this.newsContext = newsContext;
        this.mobstatContext = mobstatContext;
        this.restFs = restFs;
        this.emigService = emigService;
        this.trustedDialog = trustedDialog;
        this.pgp = pgp;
        this.pgpdirectory = pgpdirectory;
        this.interceptionContext = interceptionContext;
        this.mobsiContext = mobsiContext;
        this.contactInfoService = contactInfoService;
        this.permissionContext = permissionContext;
        this.trackAndTraceV2Service = trackAndTraceV2Service;
        this.updateConfigService = updateConfigService;
        this.magazineContext = magazineContext;
        this.sharingContext = sharingContext;
        this.permissionPlayOutContext = permissionPlayOutContext;
        this.monitoringContext = monitoringContext;
        this.energyContext = energyContext;
        this.ordersContext = ordersContext;
        this.newsletterContext = newsletterContext;
        this.conversationContext = conversationContext;
        this.socialMediaContext = socialMediaContext;
        this.postAnnouncementContext = postAnnouncementContext;
    }

    /**
     * These package-private getters hand whole sections to code in the same package and return the
     * stored reference, which is null when the key was missing.
     */
    ServiceContext getMailAccountInfo() {
        return mailAccountInfo;
    }

    PushServiceContext getMailPush() {
        return mailPush;
    }

    PushServiceContext getNewsPush() {
        return newsPush;
    }

    NewsServiceContext getNews() {
        return newsContext;
    }

    ServiceContext getMobStat() {
        return mobstatContext;
    }

    RestFsContext getRestFs() {
        return restFs;
    }

    ServiceContext getInterception() {
        return interceptionContext;
    }

    MobsiServiceContext getMobSI() {
        return mobsiContext;
    }

    EmigServiceContext getEmigService() {
        return emigService;
    }

    ServiceContext getPgpDirectoryService() {
        return pgpdirectory;
    }

    PGPServiceContext getPgpService() {
        return pgp;
    }

    /**
     * Returns the section bound to the PermissionCenter key, the same one behind
     * getPermissionServiceUri and getPermissionServiceAtHint.
     */
    PermissionContext getTrackAndTracePermissionService() {
        return permissionContext;
    }

    @Override
    public boolean isPayMail() {
        return paymailer;
    }

    @Override
    public String showAdvertising() {
        // Returned as the raw string from the JSON, null when the key is absent; nothing here
        // parses it into a boolean.
        return showAdvertising;
    }

    @Override
    public String getMailServiceBaseUri() {
        // mailInfo backs this getter, getMailServiceAtHint and getMailSubmissionUri.
        return mailInfo.getBaseUri();
    }

    @Override
    public String getMailServiceAtHint() {
        return mailInfo.getAtHint();
    }

    @Override
    public String getAddressBookUri() {
        // Falls back to null when the contactInfo section is absent, unlike the PGP-service
        // getters below, which fall back to "".
        return contactInfoService != null ? contactInfoService.getAddressbookURI() : null;
    }

    @Override
    public String getEmigTrustClassificationUri() {
        return emigService.getEmigTrustClassificationURI();
    }

    @Override
    public String getEmigServiceTopAllUri() {
        return emigService.getDomainsTopTrustedURI();
    }

    @Override
    public String getSiegelLogoUri() {
        // Both logo URIs come from the TrustedDialog section.
        return trustedDialog.getSiegelLogo();
    }

    @Override
    public String getBrandLogoUri() {
        return trustedDialog.getBrandLogo();
    }

    @Override
    public String getPgpServiceUri() {
        // All three PGP-service getters return "" when the PGP section is absent, while the PGP
        // directory getters below read the PGPDirectory section without that check.
        return pgp != null ? pgp.getServiceURI() : "";
    }

    @Override
    public String getPgpServiceAtHint() {
        return pgp != null ? pgp.getAtHint() : "";
    }

    @Override
    public String getPgpDirectoryBaseUri() {
        return pgpdirectory.getBaseUri();
    }

    @Override
    public String getPgpDirectoryAtHint() {
        return pgpdirectory.getAtHint();
    }

    @Override
    public String getPgpAccountId() {
        return pgp != null ? pgp.getPgpAccountId() : "";
    }

    @Override
    public String getMobstatServiceUri() {
        return mobstatContext.getServiceUri();
    }

    @Override
    public String getMobstatAtHint() {
        return mobstatContext.getAtHint();
    }

    @Override
    public String getMobsiBaseUri() {
        return mobsiContext.getBaseURI();
    }

    @Override
    public String getMobsiAtHint() {
        return mobsiContext.getAtHint();
    }

    @Override
    public String getMailPushBaseUri() {
        // mailPush and newsPush share the PushServiceContext type but come from the separate
        // MailPush and NewsPush keys.
        return mailPush.getBaseURI();
    }

    @Override
    public String getMailPushAtHint() {
        return mailPush.getAtHint();
    }

    @Override
    public String getNewsPushBaseUri() {
        return newsPush.getBaseURI();
    }

    @Override
    public String getNewsPushAtHint() {
        return newsPush.getAtHint();
    }

    @Override
    public String getNewsAtHint() {
        return newsContext.getAtHint();
    }

    @Override
    public String getNewsBaseUri() {
        return newsContext.getBaseUri();
    }

    @Override
    public String getInterceptionUri() {
        return interceptionContext.getBaseUri();
    }

    @Override
    public String getInterceptionAtHint() {
        return interceptionContext.getAtHint();
    }

    @Override
    public String getMailSubmissionUri() {
        return mailInfo.getMailSubmissionUri();
    }

    @Override
    public String getAccountInfoBaseUri() {
        return mailAccountInfo.getBaseUri();
    }

    @Override
    public String getAccountInfoAtHint() {
        return mailAccountInfo.getAtHint();
    }

    @Override
    public String getRestFSServiceUri() {
        // The service URI, service target and hint all come from the RestFS section.
        return restFs.getServiceUri();
    }

    @Override
    public String getRestFsServiceTarget() {
        return restFs.getServiceTarget();
    }

    @Override
    public String getRestFSAtHint() {
        return restFs.getAtHint();
    }

    @Override
    public String getPermissionServiceUri() {
        // The URI falls back to null but the hint to "", so a null URI is the signal that the
        // PermissionCenter section did not arrive.
        return permissionContext != null? permissionContext.getBaseUri() : null;
    }

    @Override
    public String getPermissionServiceAtHint() {
        return permissionContext != null? permissionContext.getAtHint() : "";
    }

    @Override
    public String getTrackAndTraceV2ServiceUri() {
        return trackAndTraceV2Service != null? trackAndTraceV2Service.getBaseUri() : null;
    }

    @Override
    public String getTrackAndTraceV2AtHint() {
        return trackAndTraceV2Service != null? trackAndTraceV2Service.getAtHint() : "";
    }

    @Override
    public String getTrackAndTraceV2IsActive() {
        // Passes the section's flag string through; the "false" fallback is shared with the
        // Energy, Orders and Newsletter flags.
        return trackAndTraceV2Service != null? trackAndTraceV2Service.getIsActive() : "false";
    }

    @Override
    public String getEnergyIsActive() {
        return energyContext != null ? energyContext.isActive() : "false";
    }

    @Override
    public String getOrdersIsActive() {
        return ordersContext != null ? ordersContext.isActive() : "false";
    }

    @Override
    public String getNewslettersIsActive() {
        return newsletterContext != null ? newsletterContext.isActive() : "false";
    }

    @Override
    public String getIncreaseCloudQuotaUri() {
        // Both increase-cloud-quota getters return "" when that section is absent.
        return updateConfigService != null ? updateConfigService.getBaseUri() : "";
    }

    @Override
    public String getIncreaseCloudQuotaAtHint() {
        return updateConfigService != null ? updateConfigService.getAtHint() : "";
    }

    @Override
    public String getMagazineUri() {
        return magazineContext != null ? magazineContext.getBaseUri() : "";
    }

    @Override
    public String getMagazineAtHint() {
        return magazineContext != null ? magazineContext.getAtHint() : "";
    }

    @Override
    public String getSharingUri() {
        return sharingContext != null ? sharingContext.getSharingUri() : "";
    }

    @Override
    public String getPermissionPlayOutUri() {
        // Reads the landing URI of the PermissionPlayoutPlatform section, "" when it is absent.
        return permissionPlayOutContext != null ? permissionPlayOutContext.getLandingUri() : "";
    }

    @Override
    public String getPermissionPlayOutAtHint() {
        return permissionPlayOutContext != null ? permissionPlayOutContext.getAtHint() : "";
    }

    @Override
    public String getMonitoringBaseUri() {
        return monitoringContext != null ? monitoringContext.getBaseUri() : "";
    }

    @Override
    public String getMonitoringHint() {
        return monitoringContext != null ? monitoringContext.getAtHint() : "";
    }

    @Override
    public String getPostAviseAtHint() {
        // The hint, the web-app URI for the page and the base URI for status all come from the
        // PostAnnouncement section, each falling back to "".
        return postAnnouncementContext != null ? postAnnouncementContext.getAtHint() : "";
    }

    @Override
    public String getPostAviseWebpageUri() {
        return postAnnouncementContext != null ? postAnnouncementContext.getWebAppUri() : "";
    }

    @Override
    public String getPostAviseStatusUri() {
        return postAnnouncementContext != null ? postAnnouncementContext.getBaseUri() : "";
    }

    @Override
    public String getConversationIsActive() {
        // The conversation and social-media flags fall back to "" instead of "false";
        // Boolean.parseBoolean reads both as false, but a string comparison with "false" does not
        // match "". Their testgroups fall back to null.
        return conversationContext != null ? conversationContext.isActive() : "";
    }

    @Override
    public String getConversationTestgroup() {
        return conversationContext != null ? conversationContext.getTestgroup() : null;
    }

    @Override
    public String getSocialMediaIsActive() {
        return socialMediaContext != null ? socialMediaContext.isActive() : "";
    }

    @Override
    public String getSocialMediaTestgroup() {
        return socialMediaContext != null ? socialMediaContext.getTestgroup() : null;
    }

    @Override
    public String getDavBaseUri() {
        // Reads the field Jackson fills after the constructor; it gives a null URI and a "" hint
        // when the DAV key was absent or the object came straight from the constructor.
        return davContext != null ? davContext.getBaseUri() : null;
    }

    @Override
    public String getDavAtHint() {
        return davContext != null ? davContext.getAtHint() : "";
    }
}
