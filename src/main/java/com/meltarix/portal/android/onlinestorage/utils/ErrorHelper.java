/*
 * Maps the module's error types to string resources for the user, resolved with the caller's
 * context. It also builds the intent that opens the Wi-Fi settings.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;

/**
 * The texts the user reads for the module's errors.
 */
public final class ErrorHelper {

    private ErrorHelper() {
    }

    public static Intent getWifiSettingsIntent() {
        // NEW_TASK lets this intent be started from a context that is not an activity.
        return new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static String getErrorMessage(Context context, ErrorType errorType) {
        return context.getString(getErrorMessageId(errorType));
    }

    private static int getErrorMessageId(ErrorType errorType) {
        // A null errorType throws from the switch. Any type not listed here falls to the
        // unknown-error text.
        switch (errorType) {
            case GENERAL_NETWORK_CONNECTION_ERROR:
                return R.string.alert_text_connection_unsuccessful;
            case GENERAL_ROAMING_NOT_ALLOWED:
                return R.string.cloud_dialog_roaming_text;
            case GENERAL_BAD_CREDENTIALS:
                return R.string.cloud_error_bad_credentials;
            // A duplicate folder and a file name conflict show the same text.
            case GENERAL_DUPLICATE_FOLDER:
            case GENERAL_FILE_NAME_CONFLICT:
                return R.string.cloud_error_name_conflict;
            case GENERAL_NAME_NOT_VALID:
                return R.string.cloud_name_not_valid;
            case GENERAL_NAME_EMPTY:
                return R.string.cloud_error_empty_name_not_allowed;
            case GENERAL_MULTIPART_PARTIAL_ERROR:
                return R.string.cloud_error_partial;
            case NETWORK_RESPONSE_INSUFFICIENT_STORAGE:
                return R.string.cloud_error_insufficient_storage;
            case NETWORK_RESPONSE_NOT_FOUND:
                return R.string.cloud_error_not_found;
            // A failed precondition and inconsistent data both tell the user the item changed
            // meanwhile.
            case NETWORK_RESPONSE_PRECONDITION_FAILED:
            case GENERAL_DATA_INCONSISTENT:
                return R.string.cloud_error_changed_meanwhile;
            case NETWORK_RESPONSE_FORBIDDEN:
                return R.string.cloud_error_forbidden;
            case TRANSFER_CANCELED_BY_USER:
                return R.string.cloud_error_cancelled;
            default:
                return R.string.cloud_error_unknown;
        }
    }
}
