/*
 * Bundles the user-facing feedback of a resource list screen: snackbars, progress-dialog
 * dismissal, and the rename, new-folder, upload, empty-trash and conflict dialogs. The constructor
 * has the application component fill networkUtils and context. It keeps the activity, the view
 * snackbars attach to, and the FragmentManager every dialog is shown on. Every snackbar path
 * funnels into displaySnackbarWithAction, which picks the duration, adds an optional action and
 * remembers the snackbar for clearNotifications. showErrorMsg maps an ErrorType to a message and,
 * for some types, an action opening settings, the account screen or a re-login flow.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity;
import com.meltarix.portal.android.onlinestorage.fragment.DeleteConfirmationFragment;
import com.meltarix.portal.android.onlinestorage.fragment.PrepareFilesToUploadFragment;
import com.meltarix.portal.android.onlinestorage.fragment.TargetOperationConflictResolutionDialogFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.NameDialogFragment;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper;
import com.meltarix.portal.android.onlinestorage.utils.ErrorHelper;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

import meltarix.portal.ColoredSnackbar;

public class UiManager {

    private final View containerView;

    private final FragmentManager fragmentManager;

    private final Activity activity;

    /**
     * Holds only the most recently shown snackbar, so clearNotifications can dismiss that one and
     * no earlier ones.
     */
    private Snackbar snackbar;

    @Inject
    NetworkUtils networkUtils;

    @Inject
    Context context;

    public UiManager(Activity activity, View containerView, FragmentManager fragmentManager) {
        // Injection runs before the fields are assigned, so networkUtils and context are usable
        // once the constructor returns.
        ComponentProvider.getApplicationComponent().inject(this);
        this.containerView = containerView;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Looks the dialog up by tag and does nothing if none is shown. dismissAllowingStateLoss
     * avoids an exception when the host state has already been saved.
     */
    void hideProgressDialog() {
        DialogFragment progressDialogFragment = (DialogFragment) fragmentManager
                .findFragmentByTag("progressdialog");
        if (progressDialogFragment != null) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    void hideDownloadProgressDialog() {
        DialogFragment progressDialogFragment = (DialogFragment) fragmentManager
                .findFragmentByTag("DownloadProgressDialogFragment");
        if (progressDialogFragment != null) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns false and shows a snackbar with a settings action when there is no active network.
     * Callers can therefore just skip their work on false.
     */
    public boolean checkConnectionState() {
        boolean result = true;
        if (!networkUtils.hasActiveNetworkConnection()) {
            showNoInternetNotification();
            result = false;
        }
        return result;
    }

    private void showNoInternetNotification() {
        Intent intent = ErrorHelper.getWifiSettingsIntent();
        displaySnackbar(context.getString(R.string.alert_text_connection_unsuccessful),
                false, intent, context.getString(R.string.cloud_settings_title));
    }

    /**
     * Plain, long-duration snackbar with no action.
     */
    public void displaySnackbar(String message) {
        displaySnackbarWithAction(message, false, null, null);
    }

    public void displaySnackbar(String message,
            boolean allowLongDisplay, Intent intent, String actionText) {
        View.OnClickListener clickListener = null;
        // A null intent means no click listener, so the action button is left out even when
        // actionText is given.
        if (intent != null) {
            clickListener = (v -> {
                try {
                    // Runs when the action is tapped. A missing target activity is logged and
                    // ignored instead of crashing.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Timber.w(e, "Intent in notification not found");
                }
            });
        }
        displaySnackbarWithAction(message, allowLongDisplay, actionText, clickListener);
    }

    private void displaySnackbarWithAction(String message, boolean allowLongDisplay, String actionText,
            View.OnClickListener clickListener) {
        // allowLongDisplay keeps the snackbar up until it is dismissed; otherwise it uses the long
        // timed duration.
        int duration = allowLongDisplay ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;
        Snackbar snackbar = ColoredSnackbar.make(containerView, message, duration, 5);
        if (clickListener != null) {
            snackbar.setAction(actionText, clickListener);
        }
        snackbar.show();
        // Stored after show() so the latest snackbar, not an earlier one, is what
        // clearNotifications dismisses.
        this.snackbar = snackbar;
    }

    /**
     * The field is not reset, so a later call dismisses the same snackbar again.
     */
    void clearNotifications() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    void showErrorMsg(ErrorType errorType, AccountId accountId) {
        // Roaming, insufficient storage and connection errors get a settings-style action. Bad
        // credentials get an indefinite snackbar with a login action. Any other type shows only
        // its message.
        switch (errorType) {
            case GENERAL_ROAMING_NOT_ALLOWED:
                displaySnackbar(context.getString(R.string.cloud_dialog_roaming_text), false,
                        ErrorHelper.getWifiSettingsIntent(), context.getString(R.string.cloud_settings_title));
                break;
            case GENERAL_BAD_CREDENTIALS:
                showBadCredentialErrorMessage(errorType, accountId);
                break;
            case NETWORK_RESPONSE_INSUFFICIENT_STORAGE:
                // The action for insufficient storage opens AccountInfoActivity rather than system
                // settings.
                Intent intentAccountActivity = new Intent(context, AccountInfoActivity.class);
                displaySnackbar(
                        ErrorHelper.getErrorMessage(context, errorType), false,
                        intentAccountActivity, context.getString(R.string.cloud_settings_title));
                break;
            case GENERAL_NETWORK_CONNECTION_ERROR:
                displaySnackbar(ErrorHelper.getErrorMessage(context, errorType),
                        false, ErrorHelper.getWifiSettingsIntent(), context.getString(R.string.cloud_settings_title));
                break;
            default:
                displaySnackbar(ErrorHelper.getErrorMessage(context, errorType));
        }
    }

    /**
     * Indefinite duration, so the login prompt stays until the user acts or it is dismissed.
     */
    private void showBadCredentialErrorMessage(ErrorType errorType, AccountId accountId) {
        displaySnackbarWithAction(ErrorHelper.getErrorMessage(context, errorType), true,
                context.getString(R.string.cloud_txt_login),
                view -> {
                    // The account is looked up when the action is tapped, not when the snackbar
                    // appears. If it no longer exists, the tap does nothing.
                    OnlineStorageAccount account = ComponentProvider.getApplicationComponent()
                            .getOnlineStorageAccountManager().getAccount(accountId);
                    if (account != null) {
                        ComponentProvider.getApplicationComponent().getHostApi()
                                .getModuleAccountEvents().onTokenExpired(activity, account.toHostAccount(),
                                errorType.ordinal());
                    }
                });
    }

    void showEmptyTrashDialog() {
        DeleteConfirmationFragment deleteConfirmationFragment = DeleteConfirmationFragment.newInstance();
        // Uses the tag "emptytrashdialog" on this manager's FragmentManager.
        deleteConfirmationFragment.show(fragmentManager, "emptytrashdialog");
    }

    void showRenameDialog(Resource resource, String folderPath) {
        // Whether the resource is browsable is computed from its type and id and handed to the
        // dialog along with its current name.
        NameDialogFragment.newRenameInstance(context, resource.getName(),
                resource.getResourceId(), folderPath,
                ContainerHelper.isBrowsable(resource.getResourceType(), resource.getResourceId()))
                .show(fragmentManager, "dialog");
    }

    public void uploadOrShowConflicts(String path, List<Uri> fileUris, boolean allowCriticalWarnings,
            AccountId accountId, boolean waitForFinish) {
        // Hands the upload off to PrepareFilesToUploadFragment.start, which receives the target
        // path, file URIs, account and both flags.
        PrepareFilesToUploadFragment.start(fragmentManager, accountId, path, fileUris,
                allowCriticalWarnings, waitForFinish);
    }

    public void showNewFolderDialog(String folderPath) {
        // Shares the tag "dialog" with the rename and conflict-resolution dialogs.
        NameDialogFragment.newCreateFolderInstance(context, folderPath)
                .show(fragmentManager, "dialog");
    }

    void showTargetOperationConflictResolutionDialog(GenericTargetOperationPerformer performer, int position,
            String resourceName, String path) {
        TargetOperationConflictResolutionDialogFragment.newInstance(performer, position, resourceName, path)
                .show(fragmentManager, "dialog");
    }
}
