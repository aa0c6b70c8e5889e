/*
 * Checks that the first query through MailProvider creates the mail database with its tables and
 * views in a fixed order.
 */
package com.meltarix.portal.android.database

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MailDatabaseSchemaTest {

    @Test
    fun theMailDatabaseIsCreatedFromItsScriptAndTheAccountView() {
        val context = RuntimeEnvironment.getApplication()
        // the app's first read creates the database
        context.contentResolver.query(MailProvider.getUri(context, "account_view"), null, null, null, null)!!.close()

        // Opens the database file read-only and lists every table and view in sqlite_master by
        // rowid, which follows creation order, leaving out SQLite's own objects and
        // android_metadata.
        val names = SQLiteDatabase.openDatabase(context.getDatabasePath(MailProvider.DATABASE_NAME).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT type || ' ' || name FROM sqlite_master WHERE type IN ('table', 'view') AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY rowid", null)
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        // The five tables come before the two views, and account_view comes last.
        assertEquals(listOf("table account", "table folder", "table mail", "table attachment", "table identity",
            "view mail_extended", "view account_view"), names)
    }
}
