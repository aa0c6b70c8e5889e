package com.meltarix.portal.android.onlinestorage.search

/**
 * Where the first page of a paged list stands; DONE_PREVIEW shows stored items before the rest
 * has been read.
 */
sealed class LoadingState {

    object LOADING : LoadingState()

    object DONE_PREVIEW : LoadingState()

    object DONE : LoadingState()

    object EMPTY : LoadingState()

    class Error(val exception: Throwable) : LoadingState()
}
