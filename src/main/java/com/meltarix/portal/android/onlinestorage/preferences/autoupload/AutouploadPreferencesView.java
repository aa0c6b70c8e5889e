/*
 * Commands that AutouploadPreferencesPresenter sends to the settings screen; in the presenter,
 * each condition setter gets the overall auto-upload state as its first argument and the stored
 * condition as its second.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import com.meltarix.portal.android.onlinestorage.presenter.PresenterView;

/**
 * The auto-upload settings as AutouploadPreferencesPresenter drives them.
 */
public interface AutouploadPreferencesView extends PresenterView {

    void showBackupFolderList();

    void showAccountSelection();

    void setAutoUploadChecked(boolean checked);

    void setCellularPhotoSwitchState(boolean photoBackupEnabled, boolean cellularPhotoBackupEnabled);

    void setCellularVideoSwitchState(boolean videoBackupEnabled, boolean cellularVideoBackupEnabled);

    void setUploadWhenChargingOnly(boolean autoUploadEnabled, boolean checked);

    void setUploadWhenRoaming(boolean autoUploadEnabled, boolean checked);

    void setBackupFolderPrefEnabled(boolean enabled);

    void showProgress();

    void hideProgress();

    void requestReadPermission();

    /**
     * The presenter passes the account's full name and its login name as the summary.
     */
    void setAccount(String accountName, String summary);

    void setPreferencesVisibility(boolean isVisible);

    void refreshCellularState();

    /**
     * The first count is every folder row in the sync database and the second the enabled ones,
     * for example 12 and 3.
     */
    void setupBackUpFoldersSubtext(int numberOfAllFoldersOnDevice, int numberOfSelectedFolders);

    /**
     * Narrows PresenterView's Object result so that callers get the presenter type without a cast.
     */
    @Override
    AutouploadPreferencesPresenter createPresenter();
}
