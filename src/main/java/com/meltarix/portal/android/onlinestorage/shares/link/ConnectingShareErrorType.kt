package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException

/**
 * Why an opened share could not be added to the account's shared-with-me list.
 */
enum class ConnectingShareErrorType {
    UNKNOWN,
    LIMIT_REACHED,
    CONNECTION_PROBLEM;

    companion object {
        /**
         * RestFS refuses a connected share beyond the account's limit as forbidden.
         */
        @JvmStatic
        fun fromThrowable(throwable: Throwable): ConnectingShareErrorType = when {
            throwable !is SmartDriveException -> UNKNOWN
            throwable.type == ErrorType.NETWORK_RESPONSE_FORBIDDEN -> LIMIT_REACHED
            throwable.type.isNetworkException -> CONNECTION_PROBLEM
            else -> UNKNOWN
        }
    }
}
