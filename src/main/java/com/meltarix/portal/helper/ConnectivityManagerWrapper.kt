/*
 * Wraps the system ConnectivityManager, fetched once at construction, and answers questions about
 * the active network; the answers fall back to false, null or 0 when there is no active network
 * info.
 */
package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager

import dagger.Reusable

@Reusable
class ConnectivityManagerWrapper(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isConnectedToInternet(): Boolean {
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }

    fun hasMobileInternet(): Boolean {
        return connectivityManager.isActiveNetworkMetered
    }

    fun hasWifi(): Boolean {
        // This is only the negation of metered, so an unmetered mobile network counts as wifi.
        return !connectivityManager.isActiveNetworkMetered
    }

    fun getActiveNetworkTypeName(): String? {
        return connectivityManager.activeNetworkInfo?.subtypeName
    }

    fun getActiveNetworkType(): Int {
        return connectivityManager.activeNetworkInfo?.subtype ?: 0
    }
}
