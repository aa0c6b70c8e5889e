package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

/**
 * The outcome of a step that either gives its data or an error.
 */
sealed class Result<out S, out E> {

    data class Success<out S>(val data: S) : Result<S, Nothing>()

    data class Error<out E>(val error: E) : Result<Nothing, E>()
}
