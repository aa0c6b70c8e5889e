/*
 * Declares the tracker sections as shared constants, each a TrackerSection built once from a
 * dot-separated name. The fields are static and final, so every caller that names one gets the
 * same instance. The private constructor means the class is only a holder for these constants. The
 * screen sections are kept in alphabetical order of their constant names.
 */
package com.meltarix.portal.tracking;

import com.meltarix.portal.android.mail.tracking.TrackerSection;

/**
 * Every section name from ACCOUNT_SETTINGS down is its constant's name in lower case with
 * underscores as dots. For example, PPP_LAYER_CLOSED_BY_USER_CROSS gives
 * ppp.layer.closed.by.user.cross.
 */
public final class MailTrackerSections {
    /**
     * The three tab sections break that naming rule: HOSTACTIVITY_TAB_SELECTED_MAIL carries
     * host.tab.mail, not hostactivity.tab.selected.mail. So a name cannot be rebuilt from the
     * constant here.
     */
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_MAIL = new TrackerSection("host.tab.mail");
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_FILE = new TrackerSection("host.tab.file");
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_NEWS = new TrackerSection("host.tab.news");

    // The drafts folder's sync
    public static final TrackerSection DRAFT_SYNC_ABORTED_OVER_QUOTA = new TrackerSection("draft.sync.aborted.over.quota");
    /**
     * The two draft sync sections share the draft.sync prefix, and each ends in the reason given.
     */
    public static final TrackerSection DRAFT_SYNC_ATTACHMENT_TOO_BIG = new TrackerSection("draft.sync.attachment.too.big");

    // The screens' pixels
    public static final TrackerSection ACCOUNT_SETTINGS = new TrackerSection("account.settings");
    /**
     * A new screen section goes in at its alphabetical place and keeps its name distinct from
     * every other section's name.
     */
    public static final TrackerSection FOLDER_REFRESH = new TrackerSection("folder.refresh");
    public static final TrackerSection MAILVIEW_LOCK_APP = new TrackerSection("mailview.lock.app");
    /**
     * The plain unsubscribe dialog has three sections: view, cancel and unsubscribe.
     */
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_DIALOG_CANCEL = new TrackerSection("mailview.unsubscribe.dialog.cancel");
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_DIALOG_UNSUBSCRIBE = new TrackerSection("mailview.unsubscribe.dialog.unsubscribe");
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_DIALOG_VIEW = new TrackerSection("mailview.unsubscribe.dialog.view");
    /**
     * The spam variant of the dialog has its own three sections, with spam in place of cancel.
     */
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_SPAM = new TrackerSection("mailview.unsubscribe.spam.dialog.spam");
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_UNSUBSCRIBE = new TrackerSection("mailview.unsubscribe.spam.dialog.unsubscribe");
    public static final TrackerSection MAILVIEW_UNSUBSCRIBE_SPAM_DIALOG_VIEW = new TrackerSection("mailview.unsubscribe.spam.dialog.view");
    /**
     * News push has three sections: switched off, switched on and received.
     */
    public static final TrackerSection NEWS_PUSH_OFF = new TrackerSection("news.push.off");
    public static final TrackerSection NEWS_PUSH_ON = new TrackerSection("news.push.on");
    public static final TrackerSection NEWS_PUSH_RECEIVED = new TrackerSection("news.push.received");
    public static final TrackerSection PIN_LOCK_ENABLED = new TrackerSection("pin.lock.enabled");
    /**
     * The ppp layer sections cover how the layer closes (back press, cross, web app), its two
     * errors, init and shown.
     */
    public static final TrackerSection PPP_LAYER_CLOSED_BY_USER_BACK_PRESS = new TrackerSection("ppp.layer.closed.by.user.back.press");
    public static final TrackerSection PPP_LAYER_CLOSED_BY_USER_CROSS = new TrackerSection("ppp.layer.closed.by.user.cross");
    public static final TrackerSection PPP_LAYER_CLOSED_BY_WEB_APP = new TrackerSection("ppp.layer.closed.by.web.app");
    public static final TrackerSection PPP_LAYER_ERROR_LOADING = new TrackerSection("ppp.layer.error.loading");
    public static final TrackerSection PPP_LAYER_ERROR_WHEN_SHOW = new TrackerSection("ppp.layer.error.when.show");
    public static final TrackerSection PPP_LAYER_INIT = new TrackerSection("ppp.layer.init");
    public static final TrackerSection PPP_LAYER_SHOWN = new TrackerSection("ppp.layer.shown");
    /**
     * The smart sections cover the inbox onboarding drawer entry and the smart service's category
     * click, link click and shown.
     */
    public static final TrackerSection SMART_INBOX_ONBOARDING_DRAWER_ENTRY_CLICK = new TrackerSection("smart.inbox.onboarding.drawer.entry.click");
    public static final TrackerSection SMART_SERVICE_CATEGORY_CLICK = new TrackerSection("smart.service.category.click");
    public static final TrackerSection SMART_SERVICE_LINK_CLICK = new TrackerSection("smart.service.link.click");
    public static final TrackerSection SMART_SERVICE_SHOWN = new TrackerSection("smart.service.shown");
    /**
     * The up selling sections cover the navigation drawer entry, clicked and viewed.
     */
    public static final TrackerSection UP_SELLING_NAVIGATION_DRAWER_CLICK = new TrackerSection("up.selling.navigation.drawer.click");
    public static final TrackerSection UP_SELLING_NAVIGATION_DRAWER_VIEW = new TrackerSection("up.selling.navigation.drawer.view");

    /**
     * Private, so no instance of the class is ever created; callers use only the static fields.
     */
    private MailTrackerSections() {
    }
}
