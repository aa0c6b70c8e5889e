/*
 * Runs SQL scripts stored as assets against one SQLiteDatabase. The public method builds the asset
 * path and opens a reader, closing it after use. It then hands the reader to the private method,
 * which gathers lines and calls execSQL each time a line ends in a semicolon.
 */
package com.meltarix.android.pcl.persistance.migration

import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import timber.log.Timber

class SqlScriptExecutor @JvmOverloads constructor(
    private val database: SQLiteDatabase,
    private val assetManager: AssetManager,
    private val fileNamePrefix: String = "sql/",
) {

    /**
     * Executes the SQL statements of an asset file, one statement per line ending in ';'.
     *
     * @param fileName File name, relative to the file name prefix
     */
    fun executeSqlScript(fileName: String) {
        if (fileName.isBlank()) {
            Timber.d("SQL script file name is empty")
            return
        }

        try {
            // With the default prefix, "v2.sql" opens the asset "sql/v2.sql". A missing asset
            // throws IOException, which is only logged, so the caller gets no signal.
            val inputStream = assetManager.open(fileNamePrefix + fileName)

            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                executeSqlScript(database, reader)
            }
        } catch (e: IOException) {
            Timber.e(e, "Exception while reading sql update script")
        }
    }

    private fun executeSqlScript(db: SQLiteDatabase, reader: BufferedReader) {

        var stringBuilder = StringBuilder()

        reader.lineSequence().forEach { line ->
            stringBuilder = stringBuilder
                .append(line)
                .append("\n")

            // A statement may span several lines. Text after the last line ending in ';' is not
            // executed.
            if (line.endsWith(";")) {
                db.execSQL(stringBuilder.toString())
                stringBuilder = StringBuilder()
            }
        }
    }
}
