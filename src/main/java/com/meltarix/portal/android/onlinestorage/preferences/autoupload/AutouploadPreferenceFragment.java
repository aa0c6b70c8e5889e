/*
 * Serves as the view side of an auto-upload settings screen whose decisions live in
 * AutouploadPreferencesPresenter. onCreate inflates the preference XML, caches the rows and
 * obtains the presenter from the injected PresenterProvider. It then routes each switch and click
 * to the presenter, which answers through the AutouploadPreferencesView setters to check, enable,
 * hide or summarise rows. The presenter is attached in onResume and detached in onPause. On pause,
 * a finishing activity discards the presenter, a configuration change leaves it alone, and any
 * other pause calls toggleAutoBackup. Storage-permission requests, account picking and a loading
 * dialog are also run from here on the presenter's behalf.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.injection.PresenterProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.BackupFolderListActivity;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.presenter.PresenterId;
import com.meltarix.portal.android.onlinestorage.shares.account.AccountPickerFragment;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

@SuppressWarnings({"PMD.UnusedPrivateField", "PMD.TooManyMethods", "PMD.ExcessiveImports"})
public class AutouploadPreferenceFragment extends PreferenceFragmentCompat implements AutouploadPreferencesView,
    AccountPickerFragment.Callback {

    public static final String TAG = "AutouploadPreferenceFragment";
    // Argument keys under which newInstance stores the advertising values that createPresenter
    // later passes to a new presenter.
    private static final String EXTRAS_ADVERTISING_ID = "EXTRAS_ADVERTISING_ID";
    private static final String EXTRAS_ADVERTISING_CAMPAIGN = "EXTRAS_ADVERTISING_CAMPAIGN";
    private static final String PREFS_AUTOUPLOAD_CELLULAR_PHOTO = "autoupload_photo_cellular";
    private static final String PREFS_AUTOUPLOAD_CELLULAR_VIDEO = "autoupload_video_cellular";
    private static final String PREF_AUTOUPLOAD_CONDITION_CATEGORY = "autoupload_condition_category";
    private static final String PREF_AUTOUPLOAD_ACCOUNT_CATEGORY = "autoupload_account_category";
    private static final String PREF_AUTOUPLOAD_BACKUPFOLDER_LIST = "autoupload_backupfolder";
    private static final String PREF_AUTOUPLOAD_CONNECTION_DROPDOWN = "autoupload_connection_selection";
    // Request code that ties onRequestPermissionsResult to the read-storage request made for
    // auto-upload.
    private static final int REQUEST_EXTERNAL_STORAGE_FOR_AUTOUPLOAD = 10;

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;
    @Inject
    PresenterProvider presenterProvider;
    @Inject
    SnackbarHelper snackbarHelper;

    private SwitchPreference autoUpload;
    private SwitchPreference photoCellularUpload;
    private SwitchPreference videoCellularUpload;
    private SwitchPreference autoUploadChargingPref;
    private SwitchPreference autoUploadRoamingPref;

    private Preference accountPreference;
    private Preference backupFolderListPref;
    // These two fields are looked up by the same keys as the cellular switches, so they refer to
    // those same rows; showCorrectDropDownAndCellularGroup uses them to toggle visibility.
    private Preference categoryCellularPhoto;
    private Preference categoryCellularVideo;
    private DropDownPreference connectionDropDownPref;

    private AutouploadPreferencesPresenter presenter;
    private String advertisingId;
    private String advertisingCampaign;

    public AutouploadPreferenceFragment() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    // Either argument may be null; the Bundle stores the null and getString later returns it as
    // null.
    public static AutouploadPreferenceFragment newInstance(String advertisingId, String advertisingCampaign) {
        AutouploadPreferenceFragment instance = new AutouploadPreferenceFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRAS_ADVERTISING_ID, advertisingId);
        arguments.putString(EXTRAS_ADVERTISING_CAMPAIGN, advertisingCampaign);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are inflated here, with onCreatePreferences left empty, so every
        // findPreference call below can rely on them.
        addPreferencesFromResource(R.xml.cloud_autoupload_screen_preferences);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        advertisingId = getArguments().getString(EXTRAS_ADVERTISING_ID);
        advertisingCampaign = getArguments().getString(EXTRAS_ADVERTISING_CAMPAIGN);

        autoUpload = (SwitchPreference) findPreference("autoupload_enabled");
        photoCellularUpload = (SwitchPreference) findPreference(PREFS_AUTOUPLOAD_CELLULAR_PHOTO);
        videoCellularUpload = (SwitchPreference) findPreference(PREFS_AUTOUPLOAD_CELLULAR_VIDEO);
        backupFolderListPref = findPreference(PREF_AUTOUPLOAD_BACKUPFOLDER_LIST);
        autoUploadChargingPref = (SwitchPreference) findPreference("autoupload_condition_charging");
        autoUploadRoamingPref = (SwitchPreference) findPreference("autoupload_condition_roaming");
        accountPreference = findPreference("autoupload_account_account");
        connectionDropDownPref = (DropDownPreference) findPreference(PREF_AUTOUPLOAD_CONNECTION_DROPDOWN);

        categoryCellularPhoto = findPreference(PREFS_AUTOUPLOAD_CELLULAR_PHOTO);
        categoryCellularVideo = findPreference(PREFS_AUTOUPLOAD_CELLULAR_VIDEO);

        // The advertising fields are set first because createPresenter builds a new presenter from
        // them. Listeners are attached only after the presenter exists, since every listener calls
        // it.
        presenter = (AutouploadPreferencesPresenter) presenterProvider.getPresenter(this);
        initListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dropdown listener is installed from a posted runnable, so it takes effect after
        // onViewCreated returns. The new value is compared with the wifi-and-mobile key: that key
        // gives true, while the wifi-only key or any other value gives false.
        view.post(() -> connectionDropDownPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enableCellularBackup = newValue.equals(getString(R.string.cloud_autoupload_key_network_wifi_and_mobile));
            presenter.setCellularBackupEnabled(enableCellularBackup);
            return true;
        }));
    }

    private void initListeners() {
        backupFolderListPref.setOnPreferenceClickListener(preference -> {
            presenter.backupFolderListPrefClicked();
            return true;
        });

        // Each change listener returns the presenter's answer, and androidx keeps the switch's new
        // state only when that answer is true.
        autoUpload.setOnPreferenceChangeListener((preference, newValue) -> presenter.autoUploadPreferenceChanged((boolean) newValue));

        photoCellularUpload.setOnPreferenceChangeListener((preference, newValue) -> presenter.cellularPhotoUploadPreferenceChanged(
            (boolean) newValue));

        videoCellularUpload.setOnPreferenceChangeListener((preference, newValue) -> presenter.cellularVideoUploadPreferenceChanged(
            (boolean) newValue));

        autoUploadChargingPref.setOnPreferenceChangeListener((preference, newValue) -> presenter.autoBackupWhileChargingOnlyPreferenceChanged(
            (boolean) newValue));

        autoUploadRoamingPref.setOnPreferenceChangeListener((preference, newValue) -> presenter.autoBackupWhileRoamingPreferenceChanged(
            (boolean) newValue));

        // The click counts as handled only if the presenter returns true.
        accountPreference.setOnPreferenceClickListener(preference -> presenter.autoBackupAccountPreferenceClicked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter holds this view only while the fragment is resumed; its setter calls are
        // expected between here and onPause.
        presenter.attachView(this);
        presenter.trackPageImpression();
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity fragmentActivity = getActivity();
        // Detaching runs before the null check, so the presenter drops the paused view even when
        // no activity is available.
        presenter.detachView();
        if (fragmentActivity == null) {
            return;
        }
        // A finishing activity discards the presenter. A configuration change leaves it in the
        // provider untouched. Any other pause, such as leaving the screen, calls toggleAutoBackup.
        if (fragmentActivity.isFinishing()) {
            presenterProvider.killPresenter(this);
        } else if (!fragmentActivity.isChangingConfigurations()) {
            presenter.toggleAutoBackup();
        }
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        //this is left empty intentionally
    }

    private void requestReadPermission(int requestCode) {
        // When Android says a rationale is due, the user first sees a snackbar whose action makes
        // the request. Otherwise the system permission dialog is requested directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showReadPermissionRequestSnackbar(requestCode);
        } else {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_FOR_AUTOUPLOAD) {
            // A denial with no view does nothing. With a view, it either explains again through
            // the rationale snackbar or, when no rationale is due, shows a snackbar pointing the
            // user to the system settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                View contentView = getView();
                if (contentView != null) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showReadPermissionRequestSnackbar(requestCode);
                    } else {
                        snackbarHelper.displaySnackbar(
                            contentView,
                            R.string.cloud_upload_other_file_permission_snackbar_goto_settings);
                    }
                }
            } else if (grantResults.length > 0) {
                // Any result other than a denial in the first entry lets the presenter enable
                // backup. An empty result changes nothing.
                presenter.enableAutoBackupAfterGrantingPermission();
            }
        }
    }

    private void showReadPermissionRequestSnackbar(int requestCode) {
        View contentView = getView();
        if (contentView != null) {
            snackbarHelper.displaySnackbar(
                contentView,
                R.string.cloud_upload_other_file_permission_rational,
                clickedView -> requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode));
        }
    }

    @Override
    public void showBackupFolderList() {
        // Presenter callbacks can arrive while the fragment is not added; in that case starting
        // the activity is skipped.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), BackupFolderListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void showAccountSelection() {
        if (isAdded()) {
            // This fragment implements AccountPickerFragment.Callback, and onAccountSelected and
            // onAccountSelectionCanceled forward the picker's outcome to the presenter.
            DialogFragment dialogFragment = AccountPickerFragment.newInstance(getListOfAccounts());

            dialogFragment.show(getChildFragmentManager(), AccountPickerFragment.class.getSimpleName());
        }
    }

    // Maps each stored account to a picker item of full name, login name and account ID, in
    // collection order; no accounts gives an empty list.
    private List<AccountPickerFragment.AccountItemModel> getListOfAccounts() {
        List<AccountPickerFragment.AccountItemModel> accountItemsToDisplay = new ArrayList<>();
        Collection<OnlineStorageAccount> userAccounts = onlineStorageAccountManager.getListOfAccounts();
        for (OnlineStorageAccount userAccount : userAccounts) {

            AccountPickerFragment.AccountItemModel accountItemToDisplay = new AccountPickerFragment.AccountItemModel(
                userAccount.getFullName(),
                userAccount.getLoginName(),
                userAccount.getAccountId());

            accountItemsToDisplay.add(accountItemToDisplay);
        }
        return accountItemsToDisplay;
    }

    @Override
    public void setAutoUploadChecked(boolean checked) {
        autoUpload.setChecked(checked);
    }

    @Override
    public void setCellularPhotoSwitchState(boolean photoBackupEnabled, boolean cellularPhotoBackupEnabled) {
        // Checked shows the saved cellular choice, while enabled follows whether photo backup
        // itself is on, so the choice stays visible but greyed out when backup is off.
        photoCellularUpload.setChecked(cellularPhotoBackupEnabled);
        photoCellularUpload.setEnabled(photoBackupEnabled);
    }

    @Override
    public void setCellularVideoSwitchState(boolean videoBackupEnabled, boolean cellularVideoBackupEnabled) {
        // Same pattern as photos: checked holds the cellular choice and enabled follows video
        // backup.
        videoCellularUpload.setChecked(cellularVideoBackupEnabled);
        videoCellularUpload.setEnabled(videoBackupEnabled);
    }

    @Override
    public void setUploadWhenChargingOnly(boolean autoUploadEnabled, boolean checked) {
        // Checked holds the saved condition, and the row is enabled only while auto-upload is on;
        // the roaming setter below works the same way.
        autoUploadChargingPref.setChecked(checked);
        autoUploadChargingPref.setEnabled(autoUploadEnabled);
    }

    @Override
    public void setUploadWhenRoaming(boolean autoUploadEnabled, boolean checked) {
        autoUploadRoamingPref.setChecked(checked);
        autoUploadRoamingPref.setEnabled(autoUploadEnabled);
    }

    @Override
    public void setBackupFolderPrefEnabled(boolean enabled) {
        backupFolderListPref.setEnabled(enabled);
    }

    @Override
    public void showProgress() {
        // The tag lookup keeps a second loading dialog from stacking when showProgress is called
        // again before hideProgress.
        if (getFragmentManager().findFragmentByTag("InitBackupFolderLoadingFragment") == null) {
            DialogFragment loadingDialog = InitBackupFolderLoadingFragment.newInstance();
            loadingDialog.show(getFragmentManager(), "InitBackupFolderLoadingFragment");
        }
    }

    @Override
    public void requestReadPermission() {
        requestReadPermission(REQUEST_EXTERNAL_STORAGE_FOR_AUTOUPLOAD);
    }

    @Override
    public void hideProgress() {
        DialogFragment displayedDialog = (InitBackupFolderLoadingFragment)
            getFragmentManager().findFragmentByTag("InitBackupFolderLoadingFragment");
        // When no dialog with the tag exists there is nothing to dismiss, so repeated calls have
        // no effect.
        if (displayedDialog != null) {
            displayedDialog.dismiss();
        }
    }

    @Override
    public void setAccount(String accountName, String summary) {
        accountPreference.setTitle(accountName);
        accountPreference.setSummary(summary);
    }

    @Override
    public void setPreferencesVisibility(boolean isVisible) {
        // The account and condition categories are always shown or hidden together.
        findPreference(PREF_AUTOUPLOAD_ACCOUNT_CATEGORY).setVisible(isVisible);
        findPreference(PREF_AUTOUPLOAD_CONDITION_CATEGORY).setVisible(isVisible);
    }

    @Override
    public void refreshCellularState() {
        // Always passes true, so the visibility of the cellular rows depends only on the
        // presenter's cellular-backup state.
        showCorrectDropDownAndCellularGroup(true);
    }

    private void showCorrectDropDownAndCellularGroup(final boolean isCellularEnabled) {
        // When cellular backup is in use, the dropdown gets the wifi-and-mobile key and title, and
        // both cellular rows show if isCellularEnabled is true. Otherwise it gets the wifi key and
        // wifi-only title, and both rows hide whatever the flag.
        boolean usingCellularBackup = presenter.isUsingCellularBackup();

        connectionDropDownPref.setValue(usingCellularBackup
            ? getString(R.string.cloud_autoupload_key_network_wifi_and_mobile)
            : getString(R.string.cloud_autoupload_key_network_wifi));
        connectionDropDownPref.setTitle(usingCellularBackup
            ? getString(R.string.cloud_settings_autoupload_wifi_and_mobile)
            : getString(R.string.cloud_settings_autoupload_wifi_only));

        categoryCellularPhoto.setVisible(isCellularEnabled && usingCellularBackup);
        categoryCellularVideo.setVisible(isCellularEnabled && usingCellularBackup);
    }

    @Override
    public void setupBackUpFoldersSubtext(int numberOfAllFoldersOnDevice, int numberOfSelectedFolders) {
        // Each half picks its plural form by a different count but receives the same format
        // arguments, selected then total. With 12 folders and 3 selected, the first half uses
        // quantity 12, the second uses quantity 3, and the summary joins them with a space.
        String partOne =
            getActivity().getResources().getQuantityString(
                R.plurals.cloud_backup_folder_preference_full_summary_first_part,
                numberOfAllFoldersOnDevice,
                numberOfSelectedFolders,
                numberOfAllFoldersOnDevice);

        String partTwo =
            getActivity().getResources().getQuantityString(
                R.plurals.cloud_backup_folder_preference_full_summary_second_part,
                numberOfSelectedFolders,
                numberOfSelectedFolders,
                numberOfAllFoldersOnDevice);

        backupFolderListPref.setSummary(partOne + " " + partTwo);
    }

    @Override
    public PresenterId getPresenterId() {
        // The ID is derived from the view interface rather than from this fragment class.
        return PresenterId.fromClass(AutouploadPreferencesView.class);
    }

    @Override
    public AutouploadPreferencesPresenter createPresenter() {
        return new AutouploadPreferencesPresenter(advertisingId, advertisingCampaign);
    }

    @Override
    public void onAccountSelected(AccountId accountId) {
        presenter.setBackupAccount(accountId);
    }

    @Override
    public void onAccountSelectionCanceled() {
        // Cancelling forwards null as the chosen account.
        presenter.setBackupAccount(null);
    }
}
