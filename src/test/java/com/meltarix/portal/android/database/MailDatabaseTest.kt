/*
 * Stores and reads mail rows through MailDao and MailProvider, and checks the account view's
 * unread sum, that views refuse inserts, and that vacuuming shrinks the database file. Each test
 * inserts accounts and folders through provider URIs first, because every mail carries an account
 * id and a folder id.
 */
package com.meltarix.portal.android.database

import android.content.ContentValues
import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.dao.MailDao
import com.meltarix.portal.android.database.entities.MailEntity
import com.meltarix.portal.android.database.sql.AccountView
import com.meltarix.portal.commands.housekeeping.CompressMailDbsCommand
import com.meltarix.portal.trackingcrashes.CrashManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MailDatabaseTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val dao = MailDao(resolver, context)

    /**
     * Inserts a folder row for accountId, using type both as its server id and as its name suffix,
     * and returns the new row id parsed from the last segment of the returned URI.
     */
    private fun folder(accountId: Long, type: Int, unread: Int): Long {
        val values = ContentValues().apply {
            put("account_id", accountId); put("server_id", type.toLong()); put("name", "f$type")
            put("type", type); put("unread_count", unread)
        }
        return resolver.insert(MailProvider.getFolderUri(context), values)!!.lastPathSegment!!.toLong()
    }

    @Test
    fun mailRowsAreStoredUpdatedAndReadWithTheirFolder() {
        resolver.insert(MailProvider.getAccountUri(context), ContentValues().apply { put("_id", 1); put("name", "a@example.com") })
        val inbox = folder(1, 0, 0)
        val old = dao.insertMail(MailEntity(accountId = 1, folderId = inbox, uid = "u1", subject = "old", internalDate = 10))
        val new = dao.insertMail(MailEntity(accountId = 1, folderId = inbox, uid = "u2", subject = "new", internalDate = 20))

        // updateMail returns true when a row with the entity's id changed, and false for id 999,
        // which matches no row.
        assertTrue(dao.updateMail(old.copy(seen = true)))
        assertFalse(dao.updateMail(old.copy(id = 999)))
        // The two mails come back as u2 (internalDate 20) and then u1 (internalDate 10), and
        // account 2 gets none.
        assertEquals(listOf("u2", "u1"), dao.getMailsByUuids(1, listOf("u1", "u2")).map { it.uid })
        assertEquals(0, dao.getMailsByUuids(2, listOf("u1")).size)
        val read = dao.getMail(old.id)!!
        assertTrue(read.seen)
        // The mail that was read carries its folder's type, 0 here, alongside its own columns.
        assertEquals(0, read.folderType)
        assertEquals(setOf(old.id, new.id), dao.getMails(inbox).map { it.id }.toSet())
        assertNull(dao.getMail(12345))
    }

    @Test
    fun theAccountViewSumsUnreadMailsOfInboxLikeFolders() {
        resolver.insert(MailProvider.getAccountUri(context), ContentValues().apply { put("_id", 7); put("name", "b@example.com") })
        // Unread counts are 3, 2 and 40 in folders of types 0, 6 and 5. The view reports 5, so the
        // counts of types 0 and 6 are summed and type 5 is left out.
        folder(7, 0, 3); folder(7, 6, 2); folder(7, 5, 40)

        resolver.query(MailProvider.getUri(context, AccountView.VIEW_NAME), null, "_id = ?", arrayOf("7"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(5, it.getInt(it.getColumnIndexOrThrow(AccountView.UNREAD_NUMBER)))
            assertEquals("b@example.com", it.getString(it.getColumnIndexOrThrow(AccountView.NAME)))
        }
    }

    @Test
    fun viewsAreReadOnlyAndTheDatabaseIsVacuumed() {
        try {
            // An insert through a view URI must throw IllegalArgumentException; reaching the next
            // line fails the test.
            resolver.insert(MailProvider.getMailExtendedViewUri(context), ContentValues())
            throw AssertionError("a view took a row")
        } catch (expected: IllegalArgumentException) {
        }
        val inbox = folder(1, 0, 0)
        // Fifty mails with 2000-character subjects grow the file, so the later shrink can be
        // measured.
        repeat(50) { dao.insertMail(MailEntity(accountId = 1, folderId = inbox, uid = "m$it", subject = "x".repeat(2000))) }
        // Deleting every mail leaves free space inside the file, which the vacuum below reclaims.
        resolver.delete(MailProvider.getMailUri(context), null, null)
        val file = context.getDatabasePath("mail.db")
        val before = file.length()

        CompressMailDbsCommand(context, Preferences(context), CrashManager()).executeVacuumCommand()

        assertTrue(file.length() < before)
    }
}
