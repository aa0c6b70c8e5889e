/*
 * Mediates between the settings screen and the backup machinery. attachView pushes the whole state
 * to the view through updateView, and each condition handler writes one flag through
 * AutoUploadManager and returns true so the switch takes the new value. Turning backup on goes
 * through the permission check, the account choice and, the first time, a folder scan before the
 * switch may show on. The view may be absent at any step: calls made while detached still store
 * the setting but update nothing on screen. The folder scan runs on its own thread and comes back
 * to the main looper for the refresh.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ApplicationComponent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

/**
 * Keeps the auto-upload settings: on/off with its backup account, the network and power
 * conditions and the device folders to back up.
 */
public class AutouploadPreferencesPresenter {

    /**
     * Keys under which AutoUploadManager stores the conditions; each is read back with a default
     * of false, so a condition that was never set counts as off.
     */
    static final String KEY_CELLULAR_BACKUP = "autoupload_connection_selection";
    static final String KEY_CELLULAR_PHOTO = "autoupload_photo_cellular";
    static final String KEY_CELLULAR_VIDEO = "autoupload_video_cellular";
    static final String KEY_CHARGING_ONLY = "autoupload_condition_charging";
    static final String KEY_ROAMING = "autoupload_condition_roaming";

    private final String advertisingId;
    private final String advertisingCampaign;
    private final Context context;
    private final AutoUploadManager autoUploadManager;
    private final OnlineStorageAccountManager accountManager;
    private final Tracker tracker;
    private final SyncDatabaseHelper syncDatabaseHelper;
    /**
     * Bound to the main looper so the folder scan's background thread can hand the view refresh
     * back to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null between detachView and the next attachView; every use below checks it first.
     */
    private AutouploadPreferencesView view;

    /**
     * The two ids come from the PCL deep link extras and are null when the screen was opened
     * without them.
     */
    public AutouploadPreferencesPresenter(String advertisingId, String advertisingCampaign) {
        this.advertisingId = advertisingId;
        this.advertisingCampaign = advertisingCampaign;
        ApplicationComponent component = ComponentProvider.getApplicationComponent();
        context = component.getContext();
        autoUploadManager = component.getAutoUploadManager();
        accountManager = component.getOnlineStorageAccountManager();
        tracker = component.getTracker();
        syncDatabaseHelper = new SyncDatabaseHelper(context);
    }

    public void attachView(AutouploadPreferencesView view) {
        this.view = view;
        // Pushing the full state at once means a view attached again after recreation shows the
        // stored values, not its defaults.
        updateView();
    }

    public void detachView() {
        view = null;
    }

    public void trackPageImpression() {
        // With id "42" and campaign "spring" the parameters are "pclId=42&campaign=spring";
        // without an id, no parameters are sent.
        tracker.callTracker(TrackerSection.PI_AUTOUPLOAD_SETTINGS,
            advertisingId == null ? null : "pclId=" + advertisingId + "&campaign=" + advertisingCampaign);
    }

    public boolean isUsingCellularBackup() {
        return autoUploadManager.isConditionEnabled(KEY_CELLULAR_BACKUP, false);
    }

    public void setCellularBackupEnabled(boolean enabled) {
        autoUploadManager.setConditionEnabled(KEY_CELLULAR_BACKUP, enabled);
        if (view != null) {
            view.refreshCellularState();
        }
    }

    public void backupFolderListPrefClicked() {
        if (view != null) {
            view.showBackupFolderList();
        }
    }

    /**
     * Switching on needs the storage permission and a backup account; until both are there the
     * switch stays off.
     */
    public boolean autoUploadPreferenceChanged(boolean enabled) {
        // Turning off needs no checks; updateView then hides and disables the dependent settings.
        if (!enabled) {
            autoUploadManager.setBackupEnabled(false);
            updateView();
            return true;
        }
        // Without the permission the view asks for it, and enableAutoBackupAfterGrantingPermission
        // later re-runs this method from the top.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (view != null) {
                view.requestReadPermission();
            }
            return false;
        }
        // With three accounts and a view, the user picks one and the answer comes back through
        // setBackupAccount; with one account, or no view, the default account is used.
        if (accountManager.getAccountsCount() > 1 && view != null) {
            view.showAccountSelection();
            return false;
        }
        OnlineStorageAccount account = accountManager.getDefaultAccount();
        // No default account means there is nothing to back up to, so the switch stays off.
        if (account == null) {
            return false;
        }
        setBackupAccount(account.getAccountId());
        return true;
    }

    public void enableAutoBackupAfterGrantingPermission() {
        autoUploadPreferenceChanged(true);
    }

    public boolean cellularPhotoUploadPreferenceChanged(boolean enabled) {
        autoUploadManager.setConditionEnabled(KEY_CELLULAR_PHOTO, enabled);
        return true;
    }

    public boolean cellularVideoUploadPreferenceChanged(boolean enabled) {
        autoUploadManager.setConditionEnabled(KEY_CELLULAR_VIDEO, enabled);
        return true;
    }

    public boolean autoBackupWhileChargingOnlyPreferenceChanged(boolean enabled) {
        autoUploadManager.setConditionEnabled(KEY_CHARGING_ONLY, enabled);
        return true;
    }

    public boolean autoBackupWhileRoamingPreferenceChanged(boolean enabled) {
        autoUploadManager.setConditionEnabled(KEY_ROAMING, enabled);
        return true;
    }

    public boolean autoBackupAccountPreferenceClicked() {
        if (view != null && accountManager.getAccountsCount() > 1) {
            view.showAccountSelection();
            return true;
        }
        return false;
    }

    /**
     * A chosen account switches backup on for it; none (cancelled) leaves the setting as it was.
     */
    public void setBackupAccount(@Nullable AccountId accountId) {
        if (accountId != null) {
            accountManager.setAutobackupAccount(accountId);
            // Folders are read only while the table is empty, so a second enable keeps the user's
            // earlier folder selection.
            if (syncDatabaseHelper.countFolders() == 0) {
                loadDeviceFolders();
            }
        }
        updateView();
    }

    /**
     * Applied when the user leaves the screen: starts the backup scan, or leaves it off.
     */
    public void toggleAutoBackup() {
        // AutoUploadManager decides from its own stored state whether to start or stop, so this
        // needs no argument.
        autoUploadManager.startOrStopAutoUpload();
    }

    private void loadDeviceFolders() {
        if (view != null) {
            view.showProgress();
        }
        new Thread(() -> {
            // The cursor reads columns by position below: 0 bucket id, 1 file path, 2 bucket name.
            String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // The stored path is the file's directory with a trailing slash:
                    // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera/".
                    syncDatabaseHelper.insertFolder(cursor.getString(0), path == null ? null : path.substring(0, path.lastIndexOf('/') + 1),
                        cursor.getString(2));
                }
            }
            // The view may have been detached during the scan, so it is checked again on the main
            // thread before hiding the progress.
            mainHandler.post(() -> {
                if (view != null) {
                    view.hideProgress();
                }
                updateView();
            });
        }, "BackupFolders").start();
    }

    private void updateView() {
        if (view == null) {
            return;
        }
        // Every setting is enabled only while auto-upload is on, so this one flag goes into each
        // setter alongside its stored value.
        boolean enabled = autoUploadManager.isAutoUploadEnabled();
        view.setAutoUploadChecked(enabled);
        view.setPreferencesVisibility(enabled);
        view.setCellularPhotoSwitchState(enabled, autoUploadManager.isConditionEnabled(KEY_CELLULAR_PHOTO, false));
        view.setCellularVideoSwitchState(enabled, autoUploadManager.isConditionEnabled(KEY_CELLULAR_VIDEO, false));
        view.setUploadWhenChargingOnly(enabled, autoUploadManager.isConditionEnabled(KEY_CHARGING_ONLY, false));
        view.setUploadWhenRoaming(enabled, autoUploadManager.isConditionEnabled(KEY_ROAMING, false));
        view.setBackupFolderPrefEnabled(enabled);
        OnlineStorageAccount account = accountManager.getAutobackupAccount();
        if (account != null) {
            view.setAccount(account.getFullName(), account.getLoginName());
        }
        view.refreshCellularState();
        // With 12 folders stored and 3 of them enabled, the view gets 12 and 3.
        view.setupBackUpFoldersSubtext(syncDatabaseHelper.countFolders(), syncDatabaseHelper.queryEnabledFolders().size());
    }
}
