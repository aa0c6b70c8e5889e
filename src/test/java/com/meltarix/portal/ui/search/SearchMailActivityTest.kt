/*
 * Runs the mail search end to end. An account signed in against the servers holds two mails;
 * HostActivity's search menu item starts SearchMailActivity; a typed query and the search action
 * fill the result list; and a long press and a tap toggle a row's selection. Background loading is
 * awaited with waitFor, which keeps idling the main looper. Picasso's process-wide singleton is
 * cleared before the test and after it, so the test can install its own instance.
 */
package com.meltarix.portal.ui.search

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import com.squareup.picasso.Picasso
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class SearchMailActivityTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() {
        servers.stop()
        // Clearing the singleton by reflection lets the next test call setSingletonInstance, which
        // Picasso refuses while an instance exists.
        picassoSingleton.set(null, null)
    }

    // Picasso keeps one instance per class loader, which other tests make their own
    private val picassoSingleton = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }

    /**
     * Polls for up to five seconds, idling the main looper and sleeping 10 ms between checks, then
     * asserts the condition once more so that a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun theSearchFromTheMainScreenFindsTheServersMailsAndSelectsThemByLongPress() {
        val account = SignedInAccount.create(servers, "hana@example.com")
        servers.mail.mailbox("hana@example.com").addMail(1, "7", "shop@example.com", "Your invoice", System.currentTimeMillis(), "Hello")
        servers.mail.mailbox("hana@example.com").addMail(1, "8", "team@example.com", "Welcome", System.currentTimeMillis(), "Hi")
        // Clearing first removes a singleton left by an earlier test in the same class loader.
        picassoSingleton.set(null, null)
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build())
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // A folder id of zero or below counts as not yet known, so the loop runs until a positive
        // id appears for the account.
        waitFor { FolderHelper.getDefaultFolderId(account.id) > 0 }
        shadowOf(host).clickMenuItem(R.id.mailui_search)
        val searchIntent = shadowOf(host).nextStartedActivity
        assertEquals(SearchMailActivity::class.java.name, searchIntent.component!!.className)

        val search = Robolectric.buildActivity(SearchMailActivity::class.java, searchIntent).setup().get()
        val query = search.findViewById<EditText>(R.id.search_query)
        query.setText("invoice")
        // onEditorAction with IME_ACTION_SEARCH triggers the search as the keyboard's search key
        // would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.search_results)
        // Of the two mails, only the subject "Your invoice" contains "invoice", so exactly one row
        // is expected.
        waitFor { results.adapter!!.itemCount == 1 }
        // Robolectric runs no layout pass by itself, so the list is measured and laid out by hand;
        // otherwise getChildAt(0) returns null.
        results.measure(0, 0)
        results.layout(0, 0, 1000, 1000)
        val row = results.getChildAt(0)
        assertEquals("shop@example.com", text(row, R.id.mail_list_item_sender))
        assertEquals("Your invoice", text(row, R.id.mail_list_item_subject))
        // The mail was added to server folder 1, which the row shows as "Inbox".
        assertEquals("Inbox", text(row, R.id.mail_list_item_folder))
        assertEquals("S", text(row, R.id.mail_list_item_badge))
        assertTrue(Tracker.getTrackedPixels().contains("search.query"))

        // A long press starts selection and activates the row; laying out again after idling
        // rebinds the child, so isActivated reflects the new state.
        row.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        results.layout(0, 0, 1000, 1000)
        assertTrue(results.getChildAt(0).isActivated)
        // a tap while selecting deselects
        results.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        results.layout(0, 0, 1000, 1000)
        assertTrue(!results.getChildAt(0).isActivated)
    }
}
