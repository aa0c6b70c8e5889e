package com.meltarix.portal.android.lib.appmon

import java.net.URI

/**
 * Where and as which app events are sent: the server, its three APIs (events, errors,
 * performance), the app id and the context every event carries.
 */
data class AppMonConfiguration(
    val serverUri: URI,
    val eventsApi: String,
    val crashApi: String,
    val transactionsApi: String,
    val appId: String,
    val globalContext: Map<String, String>
) {
    /**
     * The server as Retrofit's base URL, which must end in "/".
     */
    val appMonUrl: URI
        get() = if (serverUri.toString().endsWith("/")) serverUri else URI.create("$serverUri/")

    /**
     * One database per app id, so two monitored apps in one process keep their backlogs apart.
     */
    val appMonDatabaseName: String
        get() = "appmon-$appId.db"
}
