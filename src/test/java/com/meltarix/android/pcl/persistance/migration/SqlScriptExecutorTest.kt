/*
 * Runs SqlScriptExecutor on the app's assets against an in-memory SQLite database and checks the
 * result through sqlite_master. The two_tables.sql script creates both tables and a row in the
 * first. A blank name or an absent asset returns without throwing and creates nothing.
 */
package com.meltarix.android.pcl.persistance.migration

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqlScriptExecutorTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so each test starts with its own empty
     * database and the second test can expect 0.
     */
    private val database = SQLiteDatabase.create(null)

    private fun tableCount() =
        DatabaseUtils.longForQuery(database, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('first','second')", null)

    @Test
    fun runsEveryStatementOfTheScriptIncludingOneOverTwoLines() {
        SqlScriptExecutor(database, context.assets).executeSqlScript("two_tables.sql")

        assertEquals(2, tableCount())
        assertEquals("one", DatabaseUtils.stringForQuery(database, "SELECT name FROM first", null))
    }

    @Test
    fun skipsABlankNameAndAMissingScript() {
        val executor = SqlScriptExecutor(database, context.assets)
        executor.executeSqlScript("  ")
        executor.executeSqlScript("missing.sql")

        assertEquals(0, tableCount())
    }
}
