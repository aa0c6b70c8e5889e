/*
 * Implements ApplicationComponent as a graph of javax.inject providers set up in the constructor.
 * Providers wrapped by singleton build their object on the first get and return it afterwards; all
 * others create a new object on each get. Most config blocks share one SharedPreferences under
 * ConfigBlock.STORAGE_NAME through a single lazy handle, and getConfigBlocks hands the same block
 * instances to the config handler that the features read. Inject methods build a members injector
 * from these providers and write the target's fields; getters return either a shared instance or a
 * new one.
 */
package com.meltarix.portal.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.CocosOnboardingWizardConfigHandler;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.cocosconfig.CocosConfigHandler;
import com.meltarix.portal.cocosconfig.faq.FAQConfigHandler;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.android.database.dao.AccountDao;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.evernotejob.PacsRequestJob_MembersInjector;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand_MembersInjector;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand_MembersInjector;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.AgofConfigBlock;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.pcl.MailPCLActionExecutor;
import com.meltarix.portal.push.PushProblemTracker;
import com.meltarix.portal.stats.AppStats;
import com.meltarix.portal.tracking.MailTrackerHelper_Factory;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.HostActivity;
import com.meltarix.portal.ui.HostActivityViewModelFactory;
import com.meltarix.portal.ui.HostActivityViewModelFactory_Factory;
import com.meltarix.portal.ui.HostActivity_MembersInjector;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper_Factory;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.ui.rating.RatingDialogManager;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionNetworkHandler;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore_Factory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Provider;

import com.meltarix.portal.ads.AdNetworkFactory;
import com.meltarix.portal.ads.ApplicationHelper;
import com.meltarix.portal.cocosconfig.ConfigBlock;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.debug.AdvertisementModule;
import com.meltarix.portal.debug.AdvertisementModule_MembersInjector;
import com.meltarix.portal.featuretoggle.features.FeatureProvider;
import com.meltarix.portal.featuretoggle.features.FeatureProvider_Factory;
import com.meltarix.portal.helper.AdvertisementHelper;
import com.meltarix.portal.helper.AdvertisementHelper_MembersInjector;
import com.meltarix.portal.jobs.PostAviseUserStateUpdateWorker;
import com.meltarix.portal.jobs.SmartInboxPermissionsReloadWorker;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.AppMonConfigBlock;
import com.meltarix.portal.manager.FeaturesConfigBlock;
import com.meltarix.portal.manager.NewsletterOptInConfigBlock;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.manager.TimeoutConfigBlock;
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellDebugPreferences;
import com.meltarix.portal.ui.post.PostAviseAccountBrandMatcher;
import com.meltarix.portal.ui.post.PostAviseRequestManager;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

import com.meltarix.portal.android.database.dao.MailDao;
import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.android.mail.compose.ComposeModule;
import com.meltarix.portal.android.mail.compose.ComposeRepo_Factory;
import com.meltarix.portal.android.mail.compose.ComposeViewModelFactory;
import com.meltarix.portal.android.mail.compose.ComposeViewModelFactory_MembersInjector;
import com.meltarix.portal.android.mail.compose.attachment.AttachmentHandler;
import com.meltarix.portal.android.mail.compose.attachment.AttachmentIntentHelper;
import com.meltarix.portal.android.mail.compose.draft.ComposeIdentityLoader;
import com.meltarix.portal.android.mail.compose.draft.ContactLoader;
import com.meltarix.portal.android.mail.compose.draft.DraftHandler;
import com.meltarix.portal.android.mail.compose.draft.DraftLoader;
import com.meltarix.portal.android.mail.compose.draft.MailSender;
import com.meltarix.portal.android.mail.compose.draft.QuoteMailLoader;
import com.meltarix.portal.android.mail.compose.draft.wrapper.ResourceWrapper;
import com.meltarix.portal.android.mail.compose.helper.EmailAddressValidator;
import com.meltarix.portal.android.mail.compose.helper.FileWrapper;
import com.meltarix.portal.android.mail.compose.helper.IdentityFilter;
import com.meltarix.portal.android.mail.compose.rest.ComposeNetworkExecutor;
import com.meltarix.portal.android.mail.draftsync.helper.AddressParser;
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackViewModelFactory;
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackViewModelFactory_Factory;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;

import okhttp3.OkHttpClient;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import android.app.Application;
import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.manager.UpsellingConfigBlock;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.ui.NavigationDrawerFragment;
import com.meltarix.portal.ui.NavigationDrawerFragment_MembersInjector;
import com.meltarix.portal.ui.NavigationDrawerViewModelFactory_Factory;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment_MembersInjector;
import com.meltarix.portal.ui.pinlock.LockScreenActivity;
import com.meltarix.portal.ui.pinlock.LockScreenActivity_MembersInjector;
import com.meltarix.portal.manager.CardDavConfigBlock;
import com.meltarix.portal.push.PlayStoreAvailabilityHelper;
import com.meltarix.portal.ui.preferences.*;
import com.meltarix.portal.ui.preferences.viewmodel.AccountSettingsViewModelFactory;
import com.meltarix.portal.util.UserAgentCreator;
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment_MembersInjector;
import com.meltarix.portal.ui.maildetails.UnsubscribeConsentDialogFragment;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceFragment;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceFragment_MembersInjector;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;

import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.commands.DoAdditionalServiceCommand;
import com.meltarix.portal.commands.DoAdditionalServiceCommand_MembersInjector;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.CommandFactory_MembersInjector;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.core.restmail.sync.MailSyncExceptionHandler;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.core.restmail.sync.MailSyncer_Factory;
import com.meltarix.portal.core.restmail.sync.SyncPreferences;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.newsletteroptin.NewsletterPermissionProvider;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.pcl.PclLocalDisplayFilterManager;
import com.meltarix.portal.ui.maildetails.helper.NewsletterOptInPreferences;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.ui.pgp.DecryptMailTaskFragment;
import com.meltarix.portal.ui.pgp.DecryptMailTaskFragment_MembersInjector;

/**
 * The application component, filled by hand through the given factories and members injectors:
 * what Dagger would generate for it. App-wide objects are built once, on first use.
 */
final class MailApplicationComponent implements ApplicationComponent {
    // kept apart from the config blocks' file, which the wrapper clears with each new document
    private static final String ONBOARDING_WIZARD_STORAGE_NAME = "onboarding_wizard_config";

    /**
     * The application, also used as the Context and Application that many objects receive
     * directly.
     */
    private final MailApplication application;
    /**
     * Returns the same application on every get, since InstanceFactory only wraps an existing
     * object.
     */
    private final Provider<Context> contextProvider;
    /**
     * Singleton: every injector and getter that needs Preferences shares this one object.
     */
    private final Provider<Preferences> preferencesProvider;
    /**
     * Singleton, so the ad network factory and every activity injector read the same status
     * object.
     */
    private final Provider<TGPStatusProvider> tgpStatusProvider;
    /**
     * Singleton that getConfigBlocks also lists, so config updates reach the same instance that
     * the play-out helper and the features read.
     */
    private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;
    /**
     * Singleton over the singleton FeatureProvider.
     */
    private final Provider<FeatureManager> featureManagerProvider;
    /**
     * Not a singleton: each get makes a new helper over the shared feature manager and play-out
     * block.
     */
    private final Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;
    /**
     * Not a singleton: each get makes a new store with a new network handler and AccountDao.
     */
    private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;
    /**
     * Not a singleton; each get makes a new factory over the store provider above.
     */
    private final Provider<HostActivityViewModelFactory> hostActivityViewModelFactoryProvider;
    // Config blocks, features, ads, workers
    private final Provider<SmartInboxConfigBlock> smartInboxConfigBlockProvider;
    /**
     * This block and the ones below are singletons that getConfigBlocks also returns, so the
     * object the handler updates is the one the features read.
     */
    private final Provider<FeaturesConfigBlock> featuresConfigBlockProvider;
    private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;
    private final Provider<TimeoutConfigBlock> timeoutConfigBlockProvider;
    private final Provider<CrashTrackingConfigBlock> crashTrackingConfigBlockProvider;
    private final Provider<NewsletterOptInConfigBlock> newsletterOptInConfigBlockProvider;
    private final Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider;
    private final Provider<AppMonConfigBlock> appMonConfigBlockProvider;
    /**
     * Singleton holding the feature toggles that FeatureManager asks.
     */
    private final Provider<FeatureProvider> featureProvider;
    /**
     * Singleton wrapper over its own preferences file.
     */
    private final Provider<OnboardingWizardConfigSharedPrefWrapper> onboardingWizardConfigProvider;
    /**
     * Not a singleton: a new factory on each get, over the shared status object.
     */
    private final Provider<AdNetworkFactory> adNetworkFactoryProvider;
    /**
     * Not a singleton: a new manager on each get, with its own communicator provider.
     */
    private final Provider<PostAviseRequestManager> postAviseRequestManagerProvider;
    // AppMon, account removal, compose and help screens
    private final AppMonModule appMonModule = new AppMonModule();
    /**
     * Singleton, built by appMonModule with its own OkHttpClient.
     */
    private final Provider<AppMon> appMonProvider;
    /**
     * Singleton repository bound to the application.
     */
    private final Provider<TrackAndTraceRepo> trackAndTraceRepoProvider;
    /**
     * Singleton, shared by getFeedbackDataRepo and the help and feedback factory.
     */
    private final Provider<FeedbackDataRepository> feedbackDataRepositoryProvider;
    /**
     * Not a singleton; see its assignment in the constructor.
     */
    private final Provider<HelpAndFeedbackViewModelFactory> helpAndFeedbackViewModelFactoryProvider;
    /**
     * Singleton plugin with no overrides.
     */
    private final Provider<ComposeModule.ComposeModulePlugin> composeModulePluginProvider;
    /**
     * Singleton that getConfigBlocks lists and the navigation drawer injector receives.
     */
    private final Provider<UpsellingConfigBlock> upsellingConfigBlockProvider;
    // mail
    private final Provider<CocosCommandProvider> cocosCommandProviderProvider;
    // One syncer, as the smart inbox folders' syncs keep their paging offsets
    private final Provider<MailSyncer> mailSyncerProvider;

    /**
     * Java's definite-assignment rules require every final provider that a lambda here names to be
     * assigned above that lambda, so the order of assignments cannot be shuffled freely. Methods
     * such as getConfigBlocks may be called inside lambdas, because they run only on the first
     * get, when every field is set.
     */
    MailApplicationComponent(MailApplication application) {
        this.application = application;
        // Wraps the existing application so that factories expecting a Provider of Context can
        // take it.
        contextProvider = InstanceFactory.create(application);
        // Built on the first get, not here.
        preferencesProvider = singleton(() -> new Preferences(application));
        tgpStatusProvider = singleton(() -> new TGPStatusProvider(preferencesProvider.get()));
        // Local singleton for the config blocks' preferences file; opening the file waits until
        // some block first reads it.
        Provider<SharedPreferences> configStorageProvider =
                singleton(() -> application.getSharedPreferences(ConfigBlock.STORAGE_NAME, Context.MODE_PRIVATE));
        // One Lazy handle over the singleton provider. DoubleCheck.lazy caches the first value, so
        // every block built with it shares the same SharedPreferences object.
        Lazy<SharedPreferences> configStorage = DoubleCheck.lazy(configStorageProvider);
        // Gets its own Lazy handle, but over the same singleton provider, so it resolves to the
        // same SharedPreferences as the handle above.
        permissionPlayOutConfigBlockProvider =
                singleton(() -> new PermissionPlayOutConfigBlock(DoubleCheck.lazy(configStorageProvider)));
        // The feature toggles over the config blocks
        smartInboxConfigBlockProvider = singleton(() -> new SmartInboxConfigBlock(configStorage));
        featuresConfigBlockProvider = singleton(() -> new FeaturesConfigBlock(configStorage, application));
        advertisementConfigBlockProvider = singleton(() -> new AdvertisementConfigBlock(configStorage, application));
        timeoutConfigBlockProvider = singleton(() -> new TimeoutConfigBlock(configStorage));
        crashTrackingConfigBlockProvider = singleton(() -> new CrashTrackingConfigBlock(configStorage));
        newsletterOptInConfigBlockProvider = singleton(() -> new NewsletterOptInConfigBlock(configStorage));
        swipe2UpsellConfigBlockProvider = singleton(() -> new Swipe2UpsellConfigBlock(configStorage));
        appMonConfigBlockProvider = singleton(() -> new AppMonConfigBlock(configStorage));
        // Not a singleton: each get makes a new matcher, always over the shared Smart Inbox block.
        Provider<SmartInboxAccountBrandMatcher> smartInboxAccountBrandMatcherProvider =
                () -> new SmartInboxAccountBrandMatcher(smartInboxConfigBlockProvider.get());
        // Singleton wrapper built on the first get from the onboarding preferences file and the
        // application.
        onboardingWizardConfigProvider = singleton(() ->
                new OnboardingWizardConfigSharedPrefWrapper(
                        application.getSharedPreferences(ONBOARDING_WIZARD_STORAGE_NAME, Context.MODE_PRIVATE), application));
        // FeatureProvider receives providers rather than objects. The config-block providers are
        // singletons, so whatever it takes from them is the instance the config handler updates.
        // The debug preferences lambda and PostAviseAccountBrandMatcher::new create a new object
        // on every get.
        featureProvider = singleton(FeatureProvider_Factory.create(contextProvider, crashTrackingConfigBlockProvider,
                smartInboxConfigBlockProvider, smartInboxAccountBrandMatcherProvider, onboardingWizardConfigProvider,
                featuresConfigBlockProvider, newsletterOptInConfigBlockProvider, advertisementConfigBlockProvider,
                swipe2UpsellConfigBlockProvider, () -> new Swipe2UpsellDebugPreferences(application),
                appMonConfigBlockProvider, permissionPlayOutConfigBlockProvider, PostAviseAccountBrandMatcher::new));
        // Built once, on the first get, from the singleton FeatureProvider.
        featureManagerProvider = singleton(() -> new FeatureManager(featureProvider.get()));
        // A new factory on each get, always over the shared TGP status.
        adNetworkFactoryProvider = () -> new AdNetworkFactory(tgpStatusProvider.get());
        // A new manager on each get, with a new MailCommunicatorProvider.
        postAviseRequestManagerProvider = () -> new PostAviseRequestManager(new MailCommunicatorProvider());
        // MailCommunicatorProvider::new serves as a provider, so each get makes a new communicator
        // provider, while the feature manager and the play-out block stay shared.
        permissionPlayOutHelperProvider = PermissionPlayOutHelper_Factory.create(contextProvider,
                featureManagerProvider, MailCommunicatorProvider::new, permissionPlayOutConfigBlockProvider);
        // The network handler and AccountDao lambdas run on each get; the DAO receives the shared
        // preferences.
        smartInboxPermissionStoreProvider = SmartInboxPermissionStore_Factory.create(
                () -> new SmartInboxPermissionNetworkHandler(new MailCommunicatorProvider()),
                () -> new AccountDao(preferencesProvider.get()));
        // The view model factory is not wrapped as a singleton, and neither is the store provider
        // under it.
        hostActivityViewModelFactoryProvider = HostActivityViewModelFactory_Factory.create(smartInboxPermissionStoreProvider);
        // Built once, with an OkHttpClient made only for AppMon.
        appMonProvider = singleton(() -> appMonModule.provideAppMon(application, new OkHttpClient()));
        // Built once, bound to the application.
        trackAndTraceRepoProvider = singleton(() -> new TrackAndTraceRepo(application));
        // Built once, so the getter and the help factory hold the same repository.
        feedbackDataRepositoryProvider = singleton(() -> new FeedbackDataRepository(application));
        // Each get builds a new factory around the singleton feature manager and repository.
        helpAndFeedbackViewModelFactoryProvider = HelpAndFeedbackViewModelFactory_Factory.create(featureManagerProvider,
                feedbackDataRepositoryProvider);
        // the mail app adds nothing of its own to the compose screen
        composeModulePluginProvider = singleton(() -> new ComposeModule.ComposeModulePlugin() {
        });
        // Built once over the shared config preferences handle.
        upsellingConfigBlockProvider = singleton(() -> new UpsellingConfigBlock(configStorage));
        // mail
        cocosCommandProviderProvider = singleton(() -> new CocosCommandProvider(application,
                new CocosConfigHandler(new ArrayList<>(getConfigBlocks())),
                new CocosOnboardingWizardConfigHandler(onboardingWizardConfigProvider.get()), new FAQConfigHandler(configStorageProvider.get()),
                new PayMailManager(), preferencesProvider.get(), new VersionCodeProvider(application), new AccountProviderClient(),
                new CocosBucketProvider(application), new MailAppMonProxy(appMonProvider.get()), new BillingUserInventory()));
        // Not a singleton: each get makes a new enqueuer, so the DraftRepo below receives a
        // different one from the syncer's own.
        Provider<DraftOperationEnqueuer> draftOperationEnqueuerProvider = () -> new DraftOperationEnqueuer(application);
        // Of the syncer's inputs, only context, preferences and the feature manager come from
        // shared providers; every other lambda or constructor reference builds a new object on
        // each get. VirtualFolderQueryProvider receives featureManagerProvider::get rather than
        // the manager itself.
        mailSyncerProvider = singleton(MailSyncer_Factory.create(() -> new FolderProviderClient(application),
                () -> new MailProviderClient(application), contextProvider, preferencesProvider, Tracker::new,
                () -> new MailSyncExceptionHandler(new CrashManager()), InboxAdDeleter::new, UimInboxAdLoader::new,
                draftOperationEnqueuerProvider, () -> new SyncPreferences(application),
                () -> new SearchRequestExecutor(new MailCommunicatorProvider()), featureManagerProvider,
                () -> new DraftRepo(application, draftOperationEnqueuerProvider.get()), CrashManager::new,
                () -> new MessageNotificationManager(application), () -> new VirtualFolderQueryProvider(featureManagerProvider::get)));
    }

    @Override
    public void inject(HostActivity hostActivity) {
        // A new members injector is built on each call. Its arguments are matched by position to
        // the injector's parameters, so swapping two providers of the same type would still
        // compile but fill the wrong fields. The constructor references create new helpers, while
        // preferences, TGP status, the feature manager, the play-out helper provider and the view
        // model factory provider come from this component.
        HostActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, MailTrackerHelper_Factory.create(),
                AccountProviderClient::new, PushProblemTracker::new, MailPCLActionExecutor::new,
                RatingDialogManager::new, AppStats::new, AgofConfigBlock::new, featureManagerProvider,
                permissionPlayOutHelperProvider, MailAppMonProxy::new, hostActivityViewModelFactoryProvider)
                .injectMembers(hostActivity);
    }

    // mail
    @Override
    public void inject(PacsRequestJob pacsRequestJob) {
        // The job receives a provider that creates a new MailCommunicatorProvider on each get, as
        // do the two news push commands below.
        PacsRequestJob_MembersInjector.create(MailCommunicatorProvider::new).injectMembers(pacsRequestJob);
    }

    @Override
    public void inject(RegisterNewsPushCommand command) {
        RegisterNewsPushCommand_MembersInjector.create(MailCommunicatorProvider::new).injectMembers(command);
    }

    @Override
    public void inject(UnregisterNewsPushCommand command) {
        UnregisterNewsPushCommand_MembersInjector.create(MailCommunicatorProvider::new).injectMembers(command);
    }

    @Override
    public void inject(com.meltarix.portal.magazine.push.MagazinePushHandler handler) {
        // this::getMagazinePushAccountManager creates a new manager on each get, over the shared
        // preferences.
        com.meltarix.portal.magazine.push.MagazinePushHandler_MembersInjector.create(contextProvider, Tracker::new,
                RxCommandExecutor::new, this::getMagazinePushAccountManager).injectMembers(handler);
    }

    @Override
    public CocosCommandProvider getCocosCommandProvider() {
        // The first call builds the command provider. Inside it, getConfigBlocks runs once and its
        // set is copied into a list for CocosConfigHandler, keeping the set's order.
        return cocosCommandProviderProvider.get();
    }

    @Override
    public MailProviderClient getMailProviderClient() {
        // A new client on every call.
        return new MailProviderClient(application);
    }

    @Override
    public AttachmentProviderClient getAttachmentProviderClient() {
        // A new client on every call.
        return new AttachmentProviderClient(application);
    }

    @Override
    public FeatureManager getFeatureManager() {
        return featureManagerProvider.get();
    }

    @Override
    public MailApplication getMailApplication() {
        return application;
    }

    @Override
    public Preferences getPreferences() {
        return preferencesProvider.get();
    }

    // The classes that inject themselves, the feature toggles and the config blocks

    @Override
    public void inject(AdvertisementHelper advertisementHelper) {
        // this::getMailApplication returns the same application on every get, while
        // ApplicationHelper::new makes a new helper.
        AdvertisementHelper_MembersInjector.create(adNetworkFactoryProvider, preferencesProvider,
                this::getMailApplication, ApplicationHelper::new).injectMembers(advertisementHelper);
    }

    @Override
    public void inject(AdvertisementModule advertisementModule) {
        // The module receives the singleton advertisement block, the same one that getConfigBlocks
        // lists.
        AdvertisementModule_MembersInjector.create(advertisementConfigBlockProvider).injectMembers(advertisementModule);
    }

    @Override
    public void inject(PostAviseUserStateUpdateWorker worker) {
        // The worker's fields are assigned directly: the Post Avise manager is new, while
        // preferences and the feature manager are shared.
        worker.postAviseRequestManager = postAviseRequestManagerProvider.get();
        worker.preferences = preferencesProvider.get();
        worker.featureManager = featureManagerProvider.get();
    }

    @Override
    public void inject(SmartInboxPermissionsReloadWorker worker) {
        // A new permission store for each worker, over the shared preferences.
        worker.smartInboxPermissionStore = smartInboxPermissionStoreProvider.get();
        worker.preferences = preferencesProvider.get();
    }

    @Override
    public Set<ConfigBlock<ConfigDocument>> getConfigBlocks() {
        // Builds a new LinkedHashSet on each call, and its iteration order is the order written
        // here. Blocks from singleton providers are the same objects on every call, but
        // adFreeIAPConfigBlock() and the RatingDialogManager are new on each call. The AppMon
        // block is passed through appMonModule.provideAppMonConfigBlock.
        return new LinkedHashSet<>(Arrays.asList(permissionPlayOutConfigBlockProvider.get(),
                smartInboxConfigBlockProvider.get(), featuresConfigBlockProvider.get(),
                advertisementConfigBlockProvider.get(), timeoutConfigBlockProvider.get(),
                crashTrackingConfigBlockProvider.get(), newsletterOptInConfigBlockProvider.get(),
                swipe2UpsellConfigBlockProvider.get(),
                appMonModule.provideAppMonConfigBlock(appMonConfigBlockProvider.get()),
                upsellingConfigBlockProvider.get(), // upselling
                adFreeIAPConfigBlock(), // ad-free purchase
                new RatingDialogManager())); // a new config makes the rating dialog due
    }

    // AppMon, account removal, compose and help screens

    @Override
    public AppMon getAppMon() {
        return appMonProvider.get();
    }

    @Override
    public PayMailManager getPayMailManager() {
        // A new manager on every call.
        return new PayMailManager();
    }

    @Override
    public TrackAndTraceRepo getTrackAndTraceRepo() {
        return trackAndTraceRepoProvider.get();
    }

    @Override
    public MagazinePushAccountManager getMagazinePushAccountManager() {
        // A new manager on every call, over the shared preferences.
        return new MagazinePushAccountManager(preferencesProvider.get());
    }

    @Override
    public FeedbackDataRepository getFeedbackDataRepo() {
        // The same repository as the one inside the help and feedback factory.
        return feedbackDataRepositoryProvider.get();
    }

    @Override
    public HelpAndFeedbackViewModelFactory getHelpAndFeedbackViewModelFactory() {
        // A new factory on each call; see the provider's assignment in the constructor.
        return helpAndFeedbackViewModelFactoryProvider.get();
    }

    @Override
    public void inject(ComposeViewModelFactory factory) {
        // Apart from the context and the singleton compose plugin, every argument creates a new
        // object on each get, including the MailDao over the application's content resolver. The
        // arguments are positional and must follow the injector's parameter order.
        ComposeViewModelFactory_MembersInjector.create(contextProvider, ComposeIdentityLoader::new, MailSender::new,
                AddressParser::new, EmailAddressValidator::new, QuoteMailLoader::new,
                () -> new MailDao(application.getContentResolver(), application), ResourceWrapper::new,
                ContactLoader::new, AttachmentHandler::new, AttachmentIntentHelper::new, composeModulePluginProvider,
                DraftHandler::new, IdentityFilter::new, DraftLoader::new, ComposeRepo_Factory.create(ComposeNetworkExecutor::new),
                FileWrapper::new, Tracker::new).injectMembers(factory);
    }

    // The drawer, settings, permission play-out and dialogs

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public PermissionPlayOutHelper getPermissionPlayOutHelper() {
        // Not a singleton, so each call can return a new helper.
        return permissionPlayOutHelperProvider.get();
    }

    @Override
    public OnboardingWizardConfigSharedPrefWrapper getOnboardingWizardConfig() {
        // The same wrapper on every call.
        return onboardingWizardConfigProvider.get();
    }

    @Override
    public void inject(NavigationDrawerFragment fragment) {
        // The feature manager and upselling block are shared. A new drawer view model factory
        // provider is built on each call, over the store provider, which is not wrapped as a
        // singleton.
        NavigationDrawerFragment_MembersInjector.create(MailModuleTracker::new, PayMailManager::new, featureManagerProvider,
                PersistentCommandEnqueuer::new, PinLockManager::new, upsellingConfigBlockProvider,
                () -> new FolderProviderClient(application),
                NavigationDrawerViewModelFactory_Factory.create(smartInboxPermissionStoreProvider)).injectMembers(fragment);
    }

    @Override
    public void inject(LockScreenActivity activity) {
        // The same ten leading arguments as in most activity injectors here, followed by
        // AdPlacementProvider.
        LockScreenActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, AdPlacementProvider::new).injectMembers(activity);
    }

    @Override
    public void inject(PermissionPlayOutDialogFragment fragment) {
        // Only a tracker provider; each get makes a new Tracker.
        PermissionPlayOutDialogFragment_MembersInjector.create(Tracker::new).injectMembers(fragment);
    }

    @Override
    public Context getApplicationContext() {
        // The application object itself.
        return application;
    }

    @Override
    public AccountProviderClient getAccountProviderClient() {
        // A new client on every call.
        return new AccountProviderClient();
    }

    @Override
    public void inject(GeneralSettingsActivity activity) {
        // Ten arguments, matching the leading ten shared by most activity injectors in this class;
        // a new field in that shared list means updating each of those injectors.
        GeneralSettingsActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider).injectMembers(activity);
    }

    @Override
    public void inject(PinPreferenceFragment fragment) {
        // The context is shared, while the tracker and the pin lock manager are new on each get.
        PinPreferenceFragment_MembersInjector.create(Tracker::new, contextProvider, PinLockManager::new).injectMembers(fragment);
    }

    @Override
    public void inject(DataPrivacyActivity activity) {
        // The ten common arguments, plus a UserAgentCreator made anew on each get for the
        // application; the imprint and terms screens below receive the same.
        DataPrivacyActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, () -> new UserAgentCreator(application))
                .injectMembers(activity);
    }

    @Override
    public void inject(ImprintActivity activity) {
        ImprintActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, () -> new UserAgentCreator(application))
                .injectMembers(activity);
    }

    @Override
    public void inject(TermsAndConditionsActivity activity) {
        TermsAndConditionsActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, () -> new UserAgentCreator(application))
                .injectMembers(activity);
    }

    @Override
    public void inject(AccountSettingsActivity activity) {
        // The ten common activity arguments, with nothing added.
        AccountSettingsActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider).injectMembers(activity);
    }

    @Override
    public void inject(AccountSettingsFragment fragment) {
        // application::getHostApi is resolved when the injector reads it, not when the injector is
        // built. Preferences, the feature manager and the permission store come from this
        // component's providers, and the view model factory is new on each get.
        AccountSettingsFragment_MembersInjector.create(Tracker::new, AccountProviderClient::new, preferencesProvider,
                application::getHostApi, featureManagerProvider, smartInboxPermissionStoreProvider, CardDavConfigBlock::new,
                AccountSettingsViewModelFactory::new, () -> new PlayStoreAvailabilityHelper(application)).injectMembers(fragment);
    }

    @Override
    public void inject(NewsletterTeaserSmartViewFragment fragment) {
        // The shared objects are resolved here and handed to KotlinScreenInjections, which writes
        // the fragment's fields itself.
        KotlinScreenInjections.inject(fragment, featureManagerProvider.get(), preferencesProvider.get());
    }

    @Override
    public void inject(UnsubscribeConsentDialogFragment fragment) {
        // Only the tracker field is set, assigned directly with a new Tracker.
        fragment.trackerHelper = new Tracker();
    }

    @Override
    public void inject(EditFolderNameFragment fragment) {
        // Each get makes a new FolderProviderClient bound to the application.
        EditFolderNameFragment_MembersInjector.create(() -> new FolderProviderClient(application)).injectMembers(fragment);
    }

    @Override
    public void inject(MagazinePreferenceFragment fragment) {
        // The push account manager is built the same way as in getMagazinePushAccountManager: new
        // on each get, over the shared preferences.
        MagazinePreferenceFragment_MembersInjector.create(Tracker::new, RxCommandExecutor::new,
                () -> new MagazinePushAccountManager(preferencesProvider.get()),
                () -> new PlayStoreAvailabilityHelper(application)).injectMembers(fragment);
    }

    @Override
    public void inject(AboutActivity activity) {
        // The ten common activity arguments.
        AboutActivity_MembersInjector.create(Tracker::new, preferencesProvider, LauncherBadge::new,
                PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider).injectMembers(activity);
    }

    // The mail commands, the folder syncs and the daily service calls

    @Override
    public void inject(CommandFactory commandFactory) {
        // A new MailProviderClient on each get, with the shared preferences.
        CommandFactory_MembersInjector.create(() -> new MailProviderClient(application), preferencesProvider,
                RxCommandExecutor::new).injectMembers(commandFactory);
    }

    @Override
    public void inject(DoAdditionalServiceCommand command) {
        // The newsletter permission provider reads the shared feature manager at creation. The
        // network handler and the other helpers are new on each get, and the permission store
        // comes from its provider, which is not wrapped as a singleton.
        DoAdditionalServiceCommand_MembersInjector.create(contextProvider, preferencesProvider,
                () -> new IdentitiesProviderClient(application), () -> new PclLocalDisplayFilterManager(application),
                () -> new NewsletterPermissionProvider(featureManagerProvider.get()),
                () -> new SmartInboxPermissionNetworkHandler(new MailCommunicatorProvider()),
                () -> new NewsletterOptInPreferences(application), smartInboxPermissionStoreProvider).injectMembers(command);
    }

    @Override
    public void inject(DecryptMailTaskFragment fragment) {
        // Only a command executor provider; each get makes a new executor.
        DecryptMailTaskFragment_MembersInjector.create(RxCommandExecutor::new).injectMembers(fragment);
    }

    @Override
    public MailSyncer getMailSyncer() {
        // The same syncer on every call; the field's provider builds it once.
        return mailSyncerProvider.get();
    }

    @Override
    public com.meltarix.portal.ui.settings.viewModel.SettingsViewModelFactory getSettingsViewModelFactory() {
        // Creates the factory provider and calls get at once, so every call returns a new factory.
        // this::adFreeIAPConfigBlock gives the factory a new block on each get.
        return com.meltarix.portal.ui.settings.viewModel.SettingsViewModelFactory_Factory.create(contextProvider,
                this::adFreeIAPConfigBlock,
                () -> new com.meltarix.portal.ui.settings.SettingsRepo(preferencesProvider.get()), preferencesProvider,
                featureManagerProvider, BillingUserInventory::new, PayMailManager::new).get();
    }

    private com.meltarix.portal.manager.AdFreeIAPConfigBlock adFreeIAPConfigBlock() {
        // A new block with its own Lazy handle on every call. Android keeps one SharedPreferences
        // object per file name within a process, so these blocks still share one object with the
        // config blocks.
        return new com.meltarix.portal.manager.AdFreeIAPConfigBlock(DoubleCheck.lazy(() ->
                application.getSharedPreferences(ConfigBlock.STORAGE_NAME, Context.MODE_PRIVATE)));
    }

    @Override
    public void inject(com.meltarix.portal.ui.compose.MailFeedbackBuilder builder) {
        // The application comes back as the same object on every get. The version code provider,
        // the bucket provider and the draft dialog preferences are new on each get.
        com.meltarix.portal.ui.compose.MailFeedbackBuilder_MembersInjector.create(() -> application, CrashManager::new,
                () -> new VersionCodeProvider(application), preferencesProvider, featureManagerProvider,
                () -> new CocosBucketProvider(application),
                () -> new com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences(application))
                .injectMembers(builder);
    }

    @Override
    public void inject(DebugSettingsFragment fragment) {
        // ComposeToggle is new on each get, while the feature manager is shared.
        DebugSettingsFragment_MembersInjector.create(com.meltarix.portal.util.ComposeToggle::new, featureManagerProvider)
                .injectMembers(fragment);
    }

    @Override
    public void inject(com.meltarix.portal.ui.iapPurchase.IAPPurchaseActivity activity) {
        // The view model factory gets its own BillingUserInventory and the tracker helper its own
        // Tracker, separate from the ones injected into the activity's fields.
        com.meltarix.portal.ui.iapPurchase.IAPPurchaseActivity_MembersInjector.create(Tracker::new, preferencesProvider,
                LauncherBadge::new, PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider,
                () -> new com.meltarix.portal.ui.iapPurchase.IAPPurchaseViewModelFactory(new BillingUserInventory()),
                () -> new com.meltarix.portal.ui.iapPurchase.IAPTrackerHelper(new Tracker())).injectMembers(activity);
    }

    @Override
    public void inject(com.meltarix.portal.ui.search.SearchMailActivity activity) {
        // Built on each inject call. ConversionHelper::getInstance returns that class's static
        // instance rather than an object from this component.
        Provider<com.meltarix.portal.ui.search.SearchRepo> searchRepoProvider = com.meltarix.portal.ui.search.SearchRepo_Factory.create(
                preferencesProvider, () -> new MailProviderClient(application),
                () -> new com.meltarix.portal.commands.mail.rest.SearchRequestExecutor(new MailCommunicatorProvider()),
                com.meltarix.portal.helper.ConversionHelper::getInstance);
        // The view model factory lambda calls searchRepoProvider.get on each get and makes its own
        // FolderNameExtractor, separate from the one injected into the activity's field.
        com.meltarix.portal.ui.search.SearchMailActivity_MembersInjector.create(Tracker::new, preferencesProvider,
                LauncherBadge::new, PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider, () -> new MailProviderClient(application),
                AccountProviderClient::new, PersistentCommandEnqueuer::new, com.meltarix.portal.helper.contacts.ContactBadgeHelper::new,
                featureManagerProvider, com.meltarix.portal.ui.maillist.view.ActionModeMenuActions::new,
                com.meltarix.portal.ui.search.FolderNameExtractor::new,
                () -> new com.meltarix.portal.ui.search.SearchActivityViewModelFactory(application, searchRepoProvider.get(),
                        new com.meltarix.portal.ui.search.FolderNameExtractor()),
                com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo::new,
                com.meltarix.portal.ui.maillist.MailListActionProvider::new,
                () -> new com.meltarix.portal.ui.dialog.ConfirmDeletePreferences(application)).injectMembers(activity);
    }

    @Override
    public void inject(com.meltarix.portal.ui.post.PostAviseWebviewActivity activity) {
        // The view model factory builds its own WebAppHeaderProvider, separate from the one
        // injected into the activity. The AppMon proxy wraps the shared AppMon.
        com.meltarix.portal.ui.post.PostAviseWebviewActivity_MembersInjector.create(Tracker::new, preferencesProvider,
                LauncherBadge::new, PayMailManager::new, BillingUserInventory::new, RxCommandExecutor::new, ReachTracker::new,
                PinLockManager::new, CrashManager::new, tgpStatusProvider,
                () -> new com.meltarix.portal.ui.post.PostAviseWebviewViewModelFactory(new MailCommunicatorProvider(),
                        new com.meltarix.portal.ui.registration.WebAppHeaderProvider()),
                com.meltarix.portal.ui.registration.WebAppHeaderProvider::new,
                () -> new MailAppMonProxy(appMonProvider.get())).injectMembers(activity);
    }

    @Override
    public void inject(com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity activity) {
        // The account filter reads the shared feature manager when it is created; the connectivity
        // wrapper is new on each get.
        com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity_MembersInjector.create(Tracker::new,
                () -> new com.meltarix.portal.helper.ConnectivityManagerWrapper(application),
                () -> new com.meltarix.portal.ui.smartinbox.SmartInboxSettingsAccountFilter(featureManagerProvider.get()))
                .injectMembers(activity);
    }

    // Attachment preview

    @Override
    public void inject(com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment fragment) {
        // One CommandFactory per inject call. The fragment, the view model factory, the attachment
        // repo and the PGP key import all receive this same object, so their commands go through
        // one factory.
        CommandFactory commandFactory = new CommandFactory();
        // The view model factory's other inputs are new on each get, including the AttachmentRepo
        // with its own DAO, file saver and network executor.
        com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment_MembersInjector.create(() -> commandFactory,
                com.meltarix.portal.ui.attachment.AttachmentViewModelFactory_Factory.create(() -> new AttachmentProviderClient(application),
                        () -> commandFactory, com.meltarix.portal.ui.attachment.TokenizedAttachmentUriCreator::new,
                        () -> new com.meltarix.portal.helper.ConnectivityManagerWrapper(application),
                        () -> new com.meltarix.portal.ui.attachment.AttachmentRepo(
                                new com.meltarix.portal.android.database.dao.AttachmentDao(application), commandFactory,
                                new com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile(),
                                new com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor(),
                                new com.meltarix.portal.ui.attachment.preview.PgpKeyImport(application, commandFactory))),
                Tracker::new).injectMembers(fragment);
    }

    /**
     * DoubleCheck.provider builds the object on the first get under double-checked locking, so
     * concurrent first calls still end up with a single instance, which later gets return.
     */
    private static <T> Provider<T> singleton(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }
}
