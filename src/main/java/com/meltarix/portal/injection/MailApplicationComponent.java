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
import com.meltarix.portal.featuretoggle.features.PermissionPlayOutFeature;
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

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

/**
 * The application component, filled by hand through the given factories and members injectors:
 * what Dagger would generate for it. App-wide objects are built once, on first use.
 */
final class MailApplicationComponent implements ApplicationComponent {
    // The config blocks keep their sections under their own key prefixes in this file.
    private static final String CONFIG_STORAGE_NAME = "cocos_config";

    private final MailApplication application;
    private final Provider<Context> contextProvider;
    private final Provider<Preferences> preferencesProvider;
    private final Provider<TGPStatusProvider> tgpStatusProvider;
    private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;
    private final Provider<FeatureManager> featureManagerProvider;
    private final Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;
    private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;
    private final Provider<HostActivityViewModelFactory> hostActivityViewModelFactoryProvider;
    // mail
    private final Provider<CocosCommandProvider> cocosCommandProviderProvider;

    MailApplicationComponent(MailApplication application) {
        this.application = application;
        contextProvider = InstanceFactory.create(application);
        preferencesProvider = singleton(() -> new Preferences(application));
        tgpStatusProvider = singleton(() -> new TGPStatusProvider(preferencesProvider.get()));
        Provider<SharedPreferences> configStorageProvider =
                singleton(() -> application.getSharedPreferences(CONFIG_STORAGE_NAME, Context.MODE_PRIVATE));
        permissionPlayOutConfigBlockProvider =
                singleton(() -> new PermissionPlayOutConfigBlock(DoubleCheck.lazy(configStorageProvider)));
        featureManagerProvider = singleton(() -> new FeatureManager(features()));
        permissionPlayOutHelperProvider = PermissionPlayOutHelper_Factory.create(contextProvider,
                featureManagerProvider, MailCommunicatorProvider::new, permissionPlayOutConfigBlockProvider);
        smartInboxPermissionStoreProvider = SmartInboxPermissionStore_Factory.create(
                SmartInboxPermissionNetworkHandler::new, () -> new AccountDao(preferencesProvider.get()));
        hostActivityViewModelFactoryProvider = HostActivityViewModelFactory_Factory.create(smartInboxPermissionStoreProvider);
        // mail
        cocosCommandProviderProvider = singleton(() -> new CocosCommandProvider(application,
                new CocosConfigHandler(Collections.singletonList(permissionPlayOutConfigBlockProvider.get())),
                new CocosOnboardingWizardConfigHandler(configStorageProvider.get()), new FAQConfigHandler(configStorageProvider.get()),
                new PayMailManager(), preferencesProvider.get(), new VersionCodeProvider(application), new AccountProviderClient(),
                new CocosBucketProvider(application), new MailAppMonProxy(), new BillingUserInventory()));
    }

    @Override
    public void inject(HostActivity hostActivity) {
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
    public CocosCommandProvider getCocosCommandProvider() {
        return cocosCommandProviderProvider.get();
    }

    @Override
    public Context getApplicationContext() {
        return application;
    }

    @Override
    public MailProviderClient getMailProviderClient() {
        return new MailProviderClient(application);
    }

    @Override
    public AttachmentProviderClient getAttachmentProviderClient() {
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

    /**
     * The features whose config blocks are in; FeatureProvider's map takes over once all are.
     */
    private Map<FeatureEnum, Feature> features() {
        Map<FeatureEnum, Feature> features = new EnumMap<>(FeatureEnum.class);
        features.put(FeatureEnum.PERMISSION_PLAY_OUT, new PermissionPlayOutFeature(permissionPlayOutConfigBlockProvider.get()));
        return features;
    }

    private static <T> Provider<T> singleton(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }
}
