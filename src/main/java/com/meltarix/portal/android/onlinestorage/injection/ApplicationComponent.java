/*
 * Declares what the module's code may ask the component for. Getters hand back ready-built
 * objects, and each inject method fills the fields of an instance that something else created,
 * such as a fragment, service, activity or command. ComponentProvider.init builds the one
 * implementation, ModuleApplicationComponent, and callers reach it through
 * ComponentProvider.getApplicationComponent. Whether a getter returns one shared object or a new
 * one on each call is decided by that implementation's providers, not by this interface.
 */
package com.meltarix.portal.android.onlinestorage.injection;

// Autoupload
import com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferenceFragment;
// end Autoupload
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.StableTimelineFragment;
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment;
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;
import com.meltarix.portal.android.onlinestorage.search.TimelineAlteredEventBus;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.DeleteAccountCommand;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadItem;
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment;
import com.meltarix.portal.android.onlinestorage.fragment.DeleteAccountConfirmationFragment;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailViewModelFactory;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareFragment;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesFragment;

/**
 * The module's objects and the injection of the module's classes that cannot take their
 * collaborators in their constructors.
 */
public interface ApplicationComponent {

    /**
     * Returns the context ComponentProvider.init resolved: the application context where the given
     * context had one, otherwise the given context itself.
     */
    Context getContext();

    HostApi getHostApi();

    /**
     * Returns the account manager passed to ComponentProvider.init, not a copy built by the
     * component.
     */
    OnlineStorageAccountManager getOnlineStorageAccountManager();

    /**
     * Built on the first call and then shared, so every caller sees the same configuration object.
     */
    TrafficControlConfig getTrafficControlConfig();

    /**
     * One tracker for the whole component; the same object goes into most of the injectors below.
     */
    Tracker getTracker();

    /**
     * The same AutoUploadManager that the media uploader, upload item and FileModule injections
     * receive.
     */
    AutoUploadManager getAutoUploadManager();

    TransferQueueHelper getTransferQueueHelper();

    /**
     * Must run on the instance before it reads any injected field, since those fields stay unset
     * until this call fills them.
     */
    void inject(DeleteAccountCommand command);

    void inject(QueueWorkerService service);

    void inject(UpsellingPerformer performer);

    void inject(DownloadService service);

    void inject(MediaUploader uploader);

    /**
     * Fills an upload item with quota, file import and upload repository collaborators, and the
     * shared transfer queue helper and event notifications.
     */
    void inject(UploadItem item);
    void inject(ExplorerFragment fragment);

    void inject(ResourceNameDialogFragment fragment);

    /**
     * One bus shared with the share list, share link and upload repository wiring, so events
     * posted on it reach every holder.
     */
    ExternalShareAlteredEventBus getExternalShareAlteredEventBus();

    ShareDetailViewModelFactory getShareDetailViewModelFactory();

    ShareUrlConstructor getShareUrlConstructor();

    /**
     * Returns a newly built repository on each call rather than a shared one.
     */
    SharesRepository getSharesRepository();

    void inject(SharesFragment fragment);

    void inject(InternalSharesFragment fragment);

    void inject(ExternalSharesFragment fragment);

    void inject(UiManager uiManager);

    void inject(ExternalShareActivity activity);

    void inject(ExternalShareFragment fragment);

    void inject(DeleteAccountConfirmationFragment fragment);

    void inject(TrashListFragment fragment);

    void inject(com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment fragment);

    void inject(SmartDriveFragment fragment);

    void inject(FileModule module);
    void inject(AboutPreferenceFragment fragment);

    void inject(GeneralPreferenceFragment fragment);

    void inject(StableTimelineFragment fragment);

    void inject(TimelineFragment fragment);

    void inject(SearchFragment fragment);

    /**
     * The same communicator that backs the share URL constructors, so this caller shares its state
     * with them.
     */
    NetworkCommunicator getNetworkCommunicator();

    // Media detail
    com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus getResourceNameDialogEventBus();

    /**
     * The same bus that every ContainerEvents instance is built with.
     */
    TimelineAlteredEventBus getTimelineAlteredEventBus();
    // Autoupload
    void inject(AutouploadPreferenceFragment fragment);
    // end Autoupload
}
