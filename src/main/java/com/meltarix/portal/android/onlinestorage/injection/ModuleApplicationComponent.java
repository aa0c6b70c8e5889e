/*
 * Builds the module's shared objects and injectors in its constructor and serves them through the
 * ApplicationComponent methods. Providers wrapped in DoubleCheck create their object on the first
 * get() and return that same object afterwards; plain lambdas and constructor references create a
 * new object on each get(); InstanceFactory wraps the objects passed in from
 * ComponentProvider.init. These providers are wired into per-class members injectors, so
 * singletons such as the event buses, account manager and tracker are shared by every fragment and
 * service that is injected. Several inject methods build their injector on each call instead of
 * holding it in a field.
 */
package com.meltarix.portal.android.onlinestorage.injection;

// Autoupload
import com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferenceFragment_MembersInjector;
// end Autoupload
import androidx.preference.PreferenceManager;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutPreferenceFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment_MembersInjector;
import com.meltarix.android.pcl.persistance.PCLProvider;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadUiState;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoring;
import com.meltarix.portal.android.onlinestorage.pcl.OnlineStoragePclActionExecutor;
import com.meltarix.portal.android.onlinestorage.pcl.PclDisplayer;
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter;
import com.meltarix.portal.android.onlinestorage.search.SearchRepository;
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment;
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.search.search.SearchViewModelFactory_Factory;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.StableTimelineFragment;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.StableTimelineFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.TimelineDataSource;
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment;
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.DailyAggregationConverter;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePersistedDataSource_Factory;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineStoreItemToTimelineItemConverter;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.NetworkResponseInconsistencyDetector;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModelProvider_Factory;
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.EventBusToRxJavaConverter;
import com.meltarix.portal.android.onlinestorage.search.TimelineAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper_Factory;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.account.DeleteAccountCommand;
import com.meltarix.portal.android.onlinestorage.account.DeleteAccountCommand_MembersInjector;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader;
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader_MembersInjector;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.service.QuotaHelper;
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadItem;
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadItem_MembersInjector;
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadRepository_Factory;
import com.meltarix.portal.android.onlinestorage.utils.FileImportHelper_Factory;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;
import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider_Factory;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.EventBusNotifications;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.service.DownloadService_MembersInjector;
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextProvider;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService_MembersInjector;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer;
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer_MembersInjector;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Navigation;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobScheduler;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;
import com.meltarix.portal.android.onlinestorage.modules.FileModule_MembersInjector;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.utils.PowerManagerHelper;
import com.meltarix.portal.android.onlinestorage.fragment.DeleteAccountConfirmationFragment;
import com.meltarix.portal.android.onlinestorage.fragment.DeleteAccountConfirmationFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.RepositoryHelper;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailViewModelFactory;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailViewModelFactory_Factory;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager_MembersInjector;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository;
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository_Factory;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor_Factory;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareFragment;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareViewModelFactory_Factory;
import com.meltarix.portal.android.onlinestorage.shares.link.ResourceListSorter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesViewModelFactory_Factory;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesViewModelFactory_Factory;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

/**
 * The hand-filled component: singletons through DoubleCheck, the given factories and members
 * injectors as Dagger would call them.
 */
final class ModuleApplicationComponent implements ApplicationComponent {

    /**
     * Wraps the context from ComponentProvider.init; the constructor's lambdas capture the raw
     * context parameter instead, which is the same object.
     */
    private final Provider<Context> context;
    private final Provider<HostApi> hostApi;
    /**
     * The account manager passed in, handed as-is to every injector that needs it.
     */
    private final Provider<OnlineStorageAccountManager> accountManager;
    /**
     * Memoized and read only by getTrafficControlConfig.
     */
    private final Provider<TrafficControlConfig> trafficControlConfig;
    /**
     * One Tracker for the component, passed to the explorer, share, preference, timeline, search,
     * trash, media uploader and upload item wiring, so all of them record into the same object.
     */
    private final Provider<Tracker> tracker;
    private final Provider<AutoUploadManager> autoUploadManager;
    private final Provider<TransferQueueHelper> transferQueueHelper;
    /**
     * Injectors held in fields are built once in the constructor and reused by every matching
     * inject call.
     */
    private final MembersInjector<DeleteAccountCommand> deleteAccountCommandInjector;
    private final MembersInjector<QueueWorkerService> queueWorkerServiceInjector;
    private final MembersInjector<UpsellingPerformer> upsellingPerformerInjector;
    /**
     * Field initializers such as this one run before the constructor body, so this bus and the
     * other initialized providers are already set when the constructor passes them to injectors
     * and reads them inside lambdas.
     */
    private final Provider<EventBusNotifications> eventBusNotifications = DoubleCheck.provider(EventBusNotifications::new);
    private final Provider<ExternalShareContextProvider> externalShareContextProvider = DoubleCheck.provider(ExternalShareContextProvider::new);
    /**
     * One communicator shared by the download service, the upload repository and the external
     * share view model factory.
     */
    private final Provider<ExternalShareCommunicator> externalShareCommunicator;
    private final MembersInjector<DownloadService> downloadServiceInjector;
    private final MembersInjector<MediaUploader> mediaUploaderInjector;
    private final MembersInjector<UploadItem> uploadItemInjector;
    /**
     * One dialog event bus: both ContainerEvents instances, the resource name dialog fragment and
     * the external share view model factory get this instance, and getResourceNameDialogEventBus
     * returns it too.
     */
    private final Provider<ResourceNameDialogEventBus> resourceNameDialogEventBus = DoubleCheck.provider(ResourceNameDialogEventBus::new);
    private final MembersInjector<ExplorerFragment> explorerFragmentInjector;
    /**
     * Assigned inside the constructor, so it has to be set before the upload item injector and the
     * share factories that take it are built.
     */
    private final Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBus;
    /**
     * Built through ExceptionHelper_Factory; the explorer, timeline and search injectors create
     * their own factory from the same inputs instead of using this field.
     */
    private final Provider<ExceptionHelper> exceptionHelper;
    /**
     * One FileHandler shared by the share, trash, target list, timeline and search fragments.
     */
    private final Provider<FileHandler> fileHandler;
    private final MembersInjector<SharesFragment> sharesFragmentInjector;
    private final MembersInjector<InternalSharesFragment> internalSharesFragmentInjector;
    private final MembersInjector<ExternalSharesFragment> externalSharesFragmentInjector;
    private final MembersInjector<UiManager> uiManagerInjector;
    private final MembersInjector<ExternalShareActivity> externalShareActivityInjector;
    private final MembersInjector<ExternalShareFragment> externalShareFragmentInjector;
    /**
     * Holds the factory behind getShareDetailViewModelFactory, wired with the tracker, share URL
     * constructor and shares repository.
     */
    private final Provider<ShareDetailViewModelFactory> shareDetailViewModelFactory;
    private final Provider<ShareUrlConstructor> shareUrlConstructor;
    /**
     * A plain lambda, so each get() builds a new repository.
     */
    private final Provider<SharesRepository> sharesRepository;
    /**
     * One DevelopmentConfig shared by the about and general preference fragments.
     */
    private final Provider<DevelopmentConfig> developmentConfig;
    private final MembersInjector<AboutPreferenceFragment> aboutPreferenceFragmentInjector;
    private final MembersInjector<GeneralPreferenceFragment> generalPreferenceFragmentInjector;
    /**
     * One timeline bus; both ContainerEvents instances read it when first built, and
     * getTimelineAlteredEventBus returns it.
     */
    private final Provider<TimelineAlteredEventBus> timelineAlteredEventBus = DoubleCheck.provider(TimelineAlteredEventBus::new);
    private final MembersInjector<StableTimelineFragment> stableTimelineFragmentInjector;
    private final MembersInjector<TimelineFragment> timelineFragmentInjector;
    private final MembersInjector<SearchFragment> searchFragmentInjector;
    /**
     * The same provider the share URL constructors use, assigned at the end of the constructor.
     */
    private final Provider<NetworkCommunicator> networkCommunicator;

    /**
     * The DoubleCheck and lambda providers set up here defer building the objects they stand for
     * until their first get(), so constructing the component does not construct those objects.
     */
    ModuleApplicationComponent(Context context, OnlineStorageAccountManager accountManager, ModuleApi module, HostApi hostApi) {
        this.context = InstanceFactory.create(context);
        this.hostApi = InstanceFactory.create(hostApi);
        this.accountManager = InstanceFactory.create(accountManager);
        // DoubleCheck memoizes: the lambda runs once, on the first get(), and every later get()
        // returns that object.
        this.trafficControlConfig = DoubleCheck.provider(() -> new TrafficControlConfig(context));
        this.tracker = DoubleCheck.provider(Tracker::new);
        this.autoUploadManager = DoubleCheck.provider(() -> new AutoUploadManager(context));
        // Local because only the delete-account and media uploader injectors need it; both take
        // this one provider, so they share one SyncDatabaseHelper.
        Provider<SyncDatabaseHelper> syncDatabaseHelper = DoubleCheck.provider(() -> new SyncDatabaseHelper(context));
        this.transferQueueHelper = DoubleCheck.provider(() -> new TransferQueueHelper(context));
        // One TimelineStoreProvider for both the delete-account command and the timeline's
        // persisted data source, so both reach the same store.
        Provider<TimelineStoreProvider> timelineStoreProvider = DoubleCheck.provider(TimelineStoreProvider_Factory.create(this.accountManager));
        this.deleteAccountCommandInjector = DeleteAccountCommand_MembersInjector.create(this.accountManager, syncDatabaseHelper,
                this.context, transferQueueHelper, timelineStoreProvider);
        // NetworkUtils and FileNotificationManager come from plain lambdas, so each injection gets
        // fresh instances of them.
        this.queueWorkerServiceInjector = QueueWorkerService_MembersInjector.create(() -> new NetworkUtils(context),
                this.accountManager, () -> new FileNotificationManager(context));
        this.upsellingPerformerInjector = UpsellingPerformer_MembersInjector.create(CustomTabsLauncher::new, this.hostApi);
        // Captures the raw accountManager parameter, the same object the accountManager provider
        // field returns.
        this.externalShareCommunicator = DoubleCheck.provider(() -> new ExternalShareCommunicator(accountManager));
        this.downloadServiceInjector = DownloadService_MembersInjector.create(transferQueueHelper, eventBusNotifications,
                this.accountManager, () -> new FileNotificationManager(context), externalShareCommunicator, externalShareContextProvider);
        // The CancellableExecutor is memoized inline, so every MediaUploader injected through this
        // injector shares one executor.
        this.mediaUploaderInjector = MediaUploader_MembersInjector.create(syncDatabaseHelper, DoubleCheck.provider(CancellableExecutor::new),
                autoUploadManager, () -> new SystemPermission(context), tracker, () -> new TrackerStore(context), this.accountManager);
        // Must be set here, before the upload item injector on the next statement and the share
        // factories further down take it.
        externalShareAlteredEventBus = DoubleCheck.provider(ExternalShareAlteredEventBus::new);
        // UploadRepository_Factory gets the shared external-share bus and communicator, the same
        // instances the share screens receive.
        this.uploadItemInjector = UploadItem_MembersInjector.create(eventBusNotifications, tracker, QuotaHelper::new, autoUploadManager,
                transferQueueHelper, () -> new ResourceHelper(context), FileImportHelper_Factory.create(CurrentTime::new), this.context,
                UploadRepository_Factory.create(this.accountManager, externalShareAlteredEventBus, externalShareCommunicator));
        // A memoized ContainerEvents handed only to the explorer's view model provider; it calls
        // get() on both event bus singletons when first built, which works because their field
        // initializers have already run.
        Provider<ContainerEvents> containerEvents = DoubleCheck.provider(() -> new ContainerEvents(context,
                resourceNameDialogEventBus.get(), new EventBusToRxJavaConverter(), timelineAlteredEventBus.get()));
        // The explorer gets its repository, performance indicator and state machine from plain
        // providers, so each get() of those makes a new one, while tracker and ContainerEvents are
        // shared.
        this.explorerFragmentInjector = ExplorerFragment_MembersInjector.create(tracker,
                ExplorerViewModelProvider_Factory.create(() -> new ExplorerRepository(context, accountManager), containerEvents,
                        () -> new DevicePerformanceIndicator(context), FolderContentStateMachine::new),
                ExceptionHelper_Factory.create(this.context, SnackbarHelper::new));
        this.exceptionHelper = ExceptionHelper_Factory.create(this.context, SnackbarHelper::new);
        this.fileHandler = DoubleCheck.provider(() -> new FileHandler(accountManager));
        // Plain lambdas: each get() makes a new UserInfoStore or DevicePerformanceIndicator.
        Provider<UserInfoStore> userInfoStore = () -> new UserInfoStore(context);
        Provider<DevicePerformanceIndicator> devicePerformanceIndicator = () -> new DevicePerformanceIndicator(context);
        this.sharesFragmentInjector = SharesFragment_MembersInjector.create(tracker, exceptionHelper);
        this.internalSharesFragmentInjector = InternalSharesFragment_MembersInjector.create(fileHandler,
                InternalSharesViewModelFactory_Factory.create(this.context, this.accountManager), this.accountManager, exceptionHelper,
                this.hostApi, tracker, devicePerformanceIndicator);
        this.externalSharesFragmentInjector = ExternalSharesFragment_MembersInjector.create(
                ExternalSharesViewModelFactory_Factory.create(ShareExpirityDecider::new, this.accountManager, externalShareAlteredEventBus,
                        EventBusToRxJavaConverter::new, userInfoStore), exceptionHelper, this.hostApi);
        this.uiManagerInjector = UiManager_MembersInjector.create(() -> new NetworkUtils(context), this.context);
        // Local first because the external share activity and shareUrlConstructor need it before
        // the field is assigned at the end of the constructor.
        Provider<NetworkCommunicator> networkCommunicator = DoubleCheck.provider(() -> new NetworkCommunicator(context, accountManager));
        this.externalShareActivityInjector = ExternalShareActivity_MembersInjector.create(this.hostApi, this.accountManager,
                ShareUrlConstructor_Factory.create(networkCommunicator, this.accountManager), userInfoStore);
        // A plain lambda, so the share, timeline and search factories each get their own
        // TransferHelper on every get().
        Provider<TransferHelper> transferHelper = () -> new TransferHelper(context, accountManager);
        // Reuses the shared external-share bus, so the connected shares repository sees the same
        // events as the share lists.
        Provider<ConnectedSharesRepository> connectedSharesRepository = ConnectedSharesRepository_Factory.create(this.accountManager,
                ShareExpirityDecider::new, externalShareAlteredEventBus, userInfoStore);
        // The external share screen draws on the shared communicator, context provider and both
        // event buses, alongside per-get helpers such as the sorter, snackbar helper and share
        // labels provider.
        this.externalShareFragmentInjector = ExternalShareFragment_MembersInjector.create(
                ExternalShareViewModelFactory_Factory.create(externalShareCommunicator, transferHelper, externalShareContextProvider,
                        ResourceListSorter::new, externalShareAlteredEventBus, resourceNameDialogEventBus, connectedSharesRepository),
                devicePerformanceIndicator, fileHandler, exceptionHelper, tracker, transferHelper, () -> new SystemPermission(context),
                SnackbarHelper::new, this.accountManager, () -> new ShareLabelsProvider(context, new ShareExpirityDecider()));
        // Built from the same inputs as the factory in the external share activity injector, but
        // as a separate factory object.
        this.shareUrlConstructor = ShareUrlConstructor_Factory.create(networkCommunicator, this.accountManager);
        // A plain lambda, so every get(), including each getSharesRepository call, builds a new
        // repository with its own ResourceHelper and RepositoryHelper.
        this.sharesRepository = () -> new SharesRepository(new ResourceHelper(context), accountManager, context,
                new RepositoryHelper(context, accountManager));
        // Takes the sharesRepository provider itself, so the factory gets a new repository
        // whenever it asks for one.
        this.shareDetailViewModelFactory = ShareDetailViewModelFactory_Factory.create(tracker, shareUrlConstructor, sharesRepository,
                ShareExpirityDecider::new);
        // Memoized, so both preference fragments below read the same DevelopmentConfig.
        this.developmentConfig = DoubleCheck.provider(() -> new DevelopmentConfig(context));
        this.aboutPreferenceFragmentInjector = AboutPreferenceFragment_MembersInjector.create(CustomTabsLauncher::new, tracker,
                developmentConfig, this.hostApi);
        // The default SharedPreferences are fetched on each get() rather than cached in the
        // component.
        this.generalPreferenceFragmentInjector = GeneralPreferenceFragment_MembersInjector.create(
                () -> PreferenceManager.getDefaultSharedPreferences(context), this.accountManager, this.hostApi, developmentConfig,
                tracker, () -> new ResourceHelper(context));
        // A new ResourceRepository and ResourceHelper on each get(), shared by the two timeline
        // factories and the search factory only through this provider.
        Provider<ResourceRepository> resourceRepository = () -> new ResourceRepository(accountManager, context, new ResourceHelper(context));
        Provider<PCLProvider> pclProvider = () -> new PCLProvider(context);
        // A second memoized ContainerEvents, separate from the explorer's, shared by the stable
        // timeline, timeline and search view model factories; it is built from the same two bus
        // singletons.
        Provider<ContainerEvents> timelineEvents = DoubleCheck.provider(() -> new ContainerEvents(context,
                resourceNameDialogEventBus.get(), new EventBusToRxJavaConverter(), timelineAlteredEventBus.get()));
        // A plain lambda, so each get() yields a new SearchRepository with its own converter.
        Provider<SearchRepository> searchRepository = () -> new SearchRepository(accountManager, new DailyAggregationResponseConverter());
        // Each get() of the data source provider asks searchRepository for a new repository, so
        // every TimelineDataSource has its own.
        this.stableTimelineFragmentInjector = StableTimelineFragment_MembersInjector.create(SnackbarHelper::new,
                ExceptionHelper_Factory.create(this.context, SnackbarHelper::new), tracker, () -> new SystemPermission(context),
                this.hostApi, com.meltarix.portal.android.onlinestorage.search.stabletimeline.TimelineViewModelFactory_Factory.create(
                        resourceRepository, pclProvider, timelineEvents, transferHelper,
                        () -> new TimelineDataSource(searchRepository.get(), new DailyAggregationConverter())),
                () -> new DevicePerformanceIndicator(context), () -> new OnlineStoragePclActionExecutor(new CustomTabsLauncher()),
                PclDisplayer::new, fileHandler, () -> new AutoUploadUiState(context),
                () -> new TimelineMonitoring(context));
        // Same arguments as the stable timeline injector except for the view model factory class
        // and its data source, which here is a persisted one backed by the shared
        // TimelineStoreProvider.
        this.timelineFragmentInjector = TimelineFragment_MembersInjector.create(SnackbarHelper::new,
                ExceptionHelper_Factory.create(this.context, SnackbarHelper::new), tracker, () -> new SystemPermission(context),
                this.hostApi, com.meltarix.portal.android.onlinestorage.search.timeline.TimelineViewModelFactory_Factory.create(
                        resourceRepository, pclProvider, timelineEvents, transferHelper,
                        TimelinePersistedDataSource_Factory.create(searchRepository, DailyAggregationConverter::new,
                                TimelineStoreItemToTimelineItemConverter::new, timelineStoreProvider, NetworkResponseInconsistencyDetector::new)),
                () -> new DevicePerformanceIndicator(context), () -> new OnlineStoragePclActionExecutor(new CustomTabsLauncher()),
                PclDisplayer::new, fileHandler, () -> new AutoUploadUiState(context),
                () -> new TimelineMonitoring(context));
        // Shares the timelineEvents ContainerEvents, repositories and transfer helper providers
        // with the timeline factories.
        this.searchFragmentInjector = SearchFragment_MembersInjector.create(fileHandler, SnackbarHelper::new,
                ExceptionHelper_Factory.create(this.context, SnackbarHelper::new), tracker, this.accountManager,
                SearchViewModelFactory_Factory.create(searchRepository, resourceRepository, transferHelper, timelineEvents),
                () -> new SystemPermission(context), this.hostApi, () -> new DevicePerformanceIndicator(context));
        // Assigned last; the same provider already went into the share URL constructors and the
        // external share activity injector, so getNetworkCommunicator returns the instance they
        // use.
        this.networkCommunicator = networkCommunicator;
    }

    @Override
    public Context getContext() {
        // Returns the same context on every call.
        return context.get();
    }

    @Override
    public HostApi getHostApi() {
        return hostApi.get();
    }

    @Override
    public OnlineStorageAccountManager getOnlineStorageAccountManager() {
        return accountManager.get();
    }

    @Override
    public TrafficControlConfig getTrafficControlConfig() {
        // The first call builds TrafficControlConfig; later calls return that object.
        return trafficControlConfig.get();
    }

    @Override
    public Tracker getTracker() {
        return tracker.get();
    }

    @Override
    public AutoUploadManager getAutoUploadManager() {
        return autoUploadManager.get();
    }

    @Override
    public TransferQueueHelper getTransferQueueHelper() {
        return transferQueueHelper.get();
    }

    @Override
    public void inject(DeleteAccountCommand command) {
        // Delegates to the injector built once in the constructor.
        deleteAccountCommandInjector.injectMembers(command);
    }

    @Override
    public void inject(QueueWorkerService service) {
        queueWorkerServiceInjector.injectMembers(service);
    }

    @Override
    public void inject(UpsellingPerformer performer) {
        upsellingPerformerInjector.injectMembers(performer);
    }

    @Override
    public void inject(DownloadService service) {
        downloadServiceInjector.injectMembers(service);
    }
    
    @Override
    public void inject(MediaUploader uploader) {
        mediaUploaderInjector.injectMembers(uploader);
    }

    @Override
    public void inject(UploadItem item) {
        uploadItemInjector.injectMembers(item);
    }
    @Override
    public void inject(ExplorerFragment fragment) {
        explorerFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(ResourceNameDialogFragment fragment) {
        // Builds a new members injector on each call; the fragment still receives the one shared
        // dialog event bus.
        ResourceNameDialogFragment_MembersInjector.create(resourceNameDialogEventBus).injectMembers(fragment);
    }

    @Override
    public ExternalShareAlteredEventBus getExternalShareAlteredEventBus() {
        // Returns the shared bus, not a new one.
        return externalShareAlteredEventBus.get();
    }

    @Override
    public ShareUrlConstructor getShareUrlConstructor() {
        return shareUrlConstructor.get();
    }

    @Override
    public SharesRepository getSharesRepository() {
        // Each call returns a newly built repository.
        return sharesRepository.get();
    }

    @Override
    public ShareDetailViewModelFactory getShareDetailViewModelFactory() {
        return shareDetailViewModelFactory.get();
    }

    @Override
    public void inject(SharesFragment fragment) {
        sharesFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(InternalSharesFragment fragment) {
        internalSharesFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(ExternalSharesFragment fragment) {
        externalSharesFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(UiManager uiManager) {
        uiManagerInjector.injectMembers(uiManager);
    }

    @Override
    public void inject(ExternalShareActivity activity) {
        externalShareActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(ExternalShareFragment fragment) {
        externalShareFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(TrashListFragment fragment) {
        // Builds the injector on every call; RxCommandExecutor, PowerManagerHelper and
        // DevicePerformanceIndicator come from constructor references or lambdas and so are new
        // per get(), while tracker, queue helper, account manager and file handler are the shared
        // singletons.
        TrashListFragment_MembersInjector.create(tracker, context, transferQueueHelper, accountManager, hostApi, RxCommandExecutor::new,
                PowerManagerHelper::new, () -> new DevicePerformanceIndicator(context.get()), fileHandler).injectMembers(fragment);
    }

    @Override
    public void inject(com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment fragment) {
        // Same wiring as the trash list injection, with the target list fragment's own injector
        // class.
        com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment_MembersInjector.create(tracker, context,
                transferQueueHelper, accountManager, hostApi, RxCommandExecutor::new, PowerManagerHelper::new,
                () -> new DevicePerformanceIndicator(context.get()), fileHandler).injectMembers(fragment);
    }

    @Override
    public void inject(SmartDriveFragment fragment) {
        // ExperimentalFeaturesConfig, UsageMonitoring and Navigation are built from context.get()
        // on each get(), so none of them is kept across injections.
        SmartDriveFragment_MembersInjector.create(accountManager, () -> new ExperimentalFeaturesConfig(context.get()),
                () -> new UsageMonitoring(context.get()), tracker, () -> new Navigation(context.get()), hostApi,
                ResourceExplorerProvider::new).injectMembers(fragment);
    }

    @Override
    public void inject(FileModule module) {
        // The FileModule gets the shared AutoUploadManager, the same one getAutoUploadManager
        // returns.
        FileModule_MembersInjector.create(autoUploadManager, RxCommandExecutor::new, ModuleJobScheduler::new).injectMembers(module);
    }

    @Override
    public void inject(DeleteAccountConfirmationFragment fragment) {
        // A new injector per call, carrying only the account manager.
        DeleteAccountConfirmationFragment_MembersInjector.create(accountManager).injectMembers(fragment);
    }
    @Override
    public void inject(AboutPreferenceFragment fragment) {
        aboutPreferenceFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(GeneralPreferenceFragment fragment) {
        generalPreferenceFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(StableTimelineFragment fragment) {
        stableTimelineFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(TimelineFragment fragment) {
        timelineFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(SearchFragment fragment) {
        searchFragmentInjector.injectMembers(fragment);
    }

    @Override
    public NetworkCommunicator getNetworkCommunicator() {
        // Returns the communicator created on the first get() of the shared provider.
        return networkCommunicator.get();
    }

    // Media detail
    @Override
    public ResourceNameDialogEventBus getResourceNameDialogEventBus() {
        // The same bus the dialog fragments and ContainerEvents receive.
        return resourceNameDialogEventBus.get();
    }

    @Override
    public TimelineAlteredEventBus getTimelineAlteredEventBus() {
        // The same bus both ContainerEvents instances were built with.
        return timelineAlteredEventBus.get();
    }

    // Autoupload
    private final Provider<PresenterProvider> presenterProvider = DoubleCheck.provider(PresenterProvider::new);

    @Override
    public void inject(AutouploadPreferenceFragment fragment) {
        // presenterProvider is initialized at its declaration; like every instance initializer it
        // runs before the constructor body, so it is set by the time this method runs, and each
        // fragment gets the same memoized PresenterProvider.
        AutouploadPreferenceFragment_MembersInjector.create(presenterProvider, SnackbarHelper::new, accountManager).injectMembers(fragment);
    }
    // end Autoupload
}
