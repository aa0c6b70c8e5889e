/*
 * Turns a throwable into user feedback on a given view. Interrupted I/O is only logged. A general
 * network connection error shows a connection snackbar that points to Wi-Fi settings. Anything
 * else shows a snackbar with a message that ErrorHelper resolves from the exception's ErrorType.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.view.View
import com.google.common.base.Throwables
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import java.io.InterruptedIOException
import timber.log.Timber

class ExceptionHelper(
    val context: Context,
    private val snackbarHelper: SnackbarHelper
) {

    @JvmOverloads
    fun handleException(fragmentRoot: View, exception: Throwable?, persisted: Boolean = false) {
        if (exception != null) {
            val errorMessageFromException = getErrorMessageFromException(exception)
            // getRootCause follows the cause chain to its innermost throwable, so an interruption
            // wrapped in other exceptions still skips the snackbar.
            if (Throwables.getRootCause(exception) is InterruptedIOException) {
                Timber.w(exception, "Request interrupted")
            } else if (exception is SmartDriveException
                && exception.type == ErrorType.GENERAL_NETWORK_CONNECTION_ERROR
            ) {
                snackbarHelper.displaySnackbar(
                    fragmentRoot,
                    R.string.alert_text_connection_unsuccessful,
                    ErrorHelper.getWifiSettingsIntent(),
                    R.string.cloud_settings_title
                )
            } else {
                snackbarHelper.displaySnackbar(
                    fragmentRoot,
                    errorMessageFromException,
                    if (persisted) View.OnClickListener { } else null
                )
            }
        }
    }

    /**
     * Any throwable that is not a SmartDriveException falls back to ErrorType.UNKNOWN.
     */
    private fun getErrorMessageFromException(exception: Throwable): String {
        val errorMessage = if (exception is SmartDriveException) {
            ErrorHelper.getErrorMessage(context, exception.type)
        } else {
            ErrorHelper.getErrorMessage(context, ErrorType.UNKNOWN)
        }
        return errorMessage
    }
}
