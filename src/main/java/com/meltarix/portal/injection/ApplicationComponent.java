/*
 * Declares what the app-wide injection component hands out: getters for shared objects, and inject
 * methods that fill the fields of objects created elsewhere, such as activities, fragments,
 * workers and commands. Callers get the component from ComponentProvider.getApplicationComponent,
 * which throws until ComponentProvider.init has run. Depending on the getter,
 * MailApplicationComponent returns either one shared object or a new one per call, so callers
 * should not assume they get the same object twice.
 */
package com.meltarix.portal.injection;

import android.content.Context;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand;
import com.meltarix.portal.cocosconfig.ConfigBlock;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.debug.AdvertisementModule;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.AdvertisementHelper;
import com.meltarix.portal.jobs.PostAviseUserStateUpdateWorker;
import com.meltarix.portal.jobs.SmartInboxPermissionsReloadWorker;
import com.meltarix.portal.ui.HostActivity;
import android.app.Application;
import com.meltarix.portal.ui.NavigationDrawerFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.pinlock.LockScreenActivity;
import android.content.Context;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceFragment;
import com.meltarix.portal.ui.preferences.AboutActivity;
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment;
import com.meltarix.portal.ui.maildetails.UnsubscribeConsentDialogFragment;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.ui.preferences.AccountSettingsActivity;
import com.meltarix.portal.ui.preferences.AccountSettingsFragment;
import com.meltarix.portal.ui.preferences.DataPrivacyActivity;
import com.meltarix.portal.ui.preferences.GeneralSettingsActivity;
import com.meltarix.portal.ui.preferences.ImprintActivity;
import com.meltarix.portal.ui.preferences.PinPreferenceFragment;
import com.meltarix.portal.ui.preferences.TermsAndConditionsActivity;

import java.util.Set;

import com.meltarix.portal.commands.DoAdditionalServiceCommand;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.ui.pgp.DecryptMailTaskFragment;

import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.android.mail.compose.ComposeViewModelFactory;
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackViewModelFactory;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;
import com.meltarix.portal.manager.PayMailManager;

/**
 * The app-wide objects and the injection of the classes Android creates.
 */
public interface ApplicationComponent {

    /**
     * Each inject method writes the target's fields in place and returns nothing, so it must run
     * before the target reads any of those fields.
     */
    void inject(HostActivity hostActivity);

    // mail
    void inject(PacsRequestJob pacsRequestJob);

    void inject(RegisterNewsPushCommand command);

    void inject(UnregisterNewsPushCommand command);

    void inject(com.meltarix.portal.magazine.push.MagazinePushHandler handler);

    /**
     * In MailApplicationComponent this is one shared instance. It is built on the first call,
     * together with the config handler that receives the blocks from getConfigBlocks.
     */
    CocosCommandProvider getCocosCommandProvider();

    /**
     * Shared: every caller gets the same FeatureManager over the same feature toggles.
     */
    FeatureManager getFeatureManager();

    /**
     * Returns the application object itself rather than a separate context.
     */
    Context getApplicationContext();

    /**
     * A new client on every call, bound to the application; the attachment client getter below
     * works the same way.
     */
    MailProviderClient getMailProviderClient();

    AttachmentProviderClient getAttachmentProviderClient();

    MailApplication getMailApplication();

    /**
     * Shared, so every consumer reads and writes the same preferences object.
     */
    Preferences getPreferences();

    // The classes that inject themselves, the feature toggles and the config blocks

    void inject(AdvertisementHelper advertisementHelper);

    void inject(AdvertisementModule advertisementModule);

    /**
     * The implementation assigns the worker's fields directly instead of going through a members
     * injector.
     */
    void inject(PostAviseUserStateUpdateWorker worker);

    /**
     * Sets only the permission store and the preferences.
     */
    void inject(SmartInboxPermissionsReloadWorker worker);

    /**
     * Every block that keeps a section of the downloaded app config.
     */
    Set<ConfigBlock<ConfigDocument>> getConfigBlocks();

    // AppMon, account removal, compose and help screens

    AppMon getAppMon();

    /**
     * A new object on every call, as with the PayMailManager and MagazinePushAccountManager
     * getters.
     */
    AccountProviderClient getAccountProviderClient();

    PayMailManager getPayMailManager();

    /**
     * Shared, built on the first call.
     */
    TrackAndTraceRepo getTrackAndTraceRepo();

    MagazinePushAccountManager getMagazinePushAccountManager();

    /**
     * Shared; the help and feedback view model factory receives this same repository.
     */
    FeedbackDataRepository getFeedbackDataRepo();

    /**
     * Comes from a provider that is not wrapped as a singleton, so separate calls may return
     * different factories.
     */
    HelpAndFeedbackViewModelFactory getHelpAndFeedbackViewModelFactory();

    void inject(ComposeViewModelFactory factory);
    // The drawer, settings, permission play-out and dialogs

    Application getApplication();

    /**
     * Not wrapped as a singleton in the implementation, so each call can return a new helper over
     * the shared feature manager.
     */
    PermissionPlayOutHelper getPermissionPlayOutHelper();

    /**
     * Shared, and stored in its own preferences file, apart from the config blocks.
     */
    com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper getOnboardingWizardConfig();

    /**
     * The drawer gets the shared feature manager and upselling block; its other helpers are
     * created per injection.
     */
    void inject(NavigationDrawerFragment fragment);

    void inject(LockScreenActivity activity);

    void inject(PermissionPlayOutDialogFragment fragment);

    void inject(GeneralSettingsActivity activity);

    void inject(PinPreferenceFragment fragment);

    void inject(DataPrivacyActivity activity);

    void inject(ImprintActivity activity);

    void inject(TermsAndConditionsActivity activity);

    void inject(AccountSettingsActivity activity);

    void inject(AccountSettingsFragment fragment);

    /**
     * Goes through KotlinScreenInjections rather than a members injector, with the shared feature
     * manager and preferences.
     */
    void inject(NewsletterTeaserSmartViewFragment fragment);

    /**
     * Only the fragment's tracker is set, with a new Tracker.
     */
    void inject(UnsubscribeConsentDialogFragment fragment);

    void inject(EditFolderNameFragment fragment);

    void inject(MagazinePreferenceFragment fragment);

    void inject(AboutActivity activity);

    // The mail commands, the folder syncs and the daily service calls

    void inject(CommandFactory commandFactory);

    void inject(DoAdditionalServiceCommand command);

    void inject(DecryptMailTaskFragment fragment);

    /**
     * Always returns the same syncer.
     */
    MailSyncer getMailSyncer();

    /**
     * A new factory on every call.
     */
    com.meltarix.portal.ui.settings.viewModel.SettingsViewModelFactory getSettingsViewModelFactory();

    void inject(com.meltarix.portal.ui.compose.MailFeedbackBuilder builder);

    void inject(com.meltarix.portal.ui.preferences.DebugSettingsFragment fragment);

    void inject(com.meltarix.portal.ui.iapPurchase.IAPPurchaseActivity activity);

    /**
     * The search repo injected here resolves folders through ConversionHelper's static instance,
     * not through an object from this component.
     */
    void inject(com.meltarix.portal.ui.search.SearchMailActivity activity);

    void inject(com.meltarix.portal.ui.post.PostAviseWebviewActivity activity);

    void inject(com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity activity);

    // Attachment preview
    void inject(com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment fragment);
}
