/*
 * Opens SearchFragment for one folder inside HostActivity and runs a name search as the keyboard's
 * search key would. Only the file inside that folder must be listed, not the matching file in the
 * root above it. Results come in asynchronously, so the test idles the main looper and polls the
 * result list.
 */
package com.meltarix.portal.android.onlinestorage.search.search

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The file search screen of a folder, against the RestFS stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun findsTheFilesOfTheFolderByName() {
        val user = "sue@brand1.example"
        // Signs the user in on the RestFS server so the search has an account.
        SignedInAccount.create(servers, user)
        val trips = servers.restFs.addFolder(user, RestFsServer.ROOT, "Trips")
        servers.restFs.addFile(user, trips, "beach.jpg", "image/jpeg", ByteArray(3), 1L, 800)
        // Matches the query but sits in the root, outside the searched folder.
        servers.restFs.addFile(user, RestFsServer.ROOT, "beach-notes.txt", "text/plain", ByteArray(3), 1L, 0)
        // Must happen before the activity is built, like in the timeline tests.
        ComponentProvider.init(app, OnlineStorageAccountManager(app, app.hostApi), null, app.hostApi)
        Contract.initBaseUris(app)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The folder id given here scopes the search to Trips.
        val search = SearchFragment.newInstance(trips)
        activity.supportFragmentManager.beginTransaction().replace(de.web.mobile.android.mail.R.id.module_container, search).commitNow()

        val input = search.requireView().findViewById<EditText>(R.id.search_input)
        input.setText("beach")
        // Sends the search key action, so the query runs the way the keyboard's search key starts
        // it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.requireView().findViewById<RecyclerView>(R.id.search_results)

        // Up to 100 rounds 50 ms apart; the test returns as soon as the list shows exactly the
        // folder's file.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (names(results) == listOf("beach.jpg")) return
            Thread.sleep(50)
        }
        // Always fails, with the last names shown as the message.
        assertTrue(names(results).toString(), false)
    }

    /**
     * Reads the name view of each attached row, so only bound rows count.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount)
        .map { list.getChildAt(it).findViewById<TextView>(R.id.search_result_name).text.toString() }
}
