/*
 * Runs a search on the IO dispatcher: first the server search through SearchRepo, whose outcome
 * sets searchFailed, then a query of the mail database that fills results in either case. A new
 * search cancels the one before it. The selected mail ids are kept here too, so a selection
 * outlasts recreation of the activity.
 */
package com.meltarix.portal.ui.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.ui.maillist.data.MailListItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Searches all accounts on the server, which puts the mails found into the mail database, then
 * lists the mails of the database whose sender or subject holds the query.
 */
class SearchActivityViewModel(
        private val context: Context,
        private val searchRepo: SearchRepo,
        private val folderNameExtractor: FolderNameExtractor
) : ViewModel() {

    val results = MutableLiveData<List<MailListItem>>()
    val searchFailed = MutableLiveData<Boolean>()
    private val selected = mutableSetOf<Long>()
    private var searchJob: Job? = null

    fun search(query: String) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // A failed server search does not stop the local listing. It only sets the flag, so
            // mails already in the database are still shown.
            searchRepo.search(query, ALL_ACCOUNTS)
            // ensureActive throws once a newer search has cancelled this one, so a cancelled
            // search stops before it posts anything.
            ensureActive()
            searchFailed.postValue(false)
        } catch (e: Exception) {
            ensureActive()
            Timber.w(e, "Search not done on the server")
            searchFailed.postValue(true)
        }
        results.postValue(localMails(query).also { ensureActive() })
    }.also { searchJob?.cancel(); searchJob = it }

    private fun localMails(query: String): List<MailListItem> {
        // A query of ab becomes %ab%, which matches ab anywhere in the subject or the sender.
        val pattern = "%$query%"
        return context.contentResolver.query(MailProvider.getMailExtendedViewUri(context),
                arrayOf("_id", "from_column", "subject", "internal_date", "seen", "folder_name"),
                "hidden = 0 AND (subject LIKE ? OR from_column LIKE ?)", arrayOf(pattern, pattern), "internal_date DESC")!!.use {
            // Columns are read by their position in the projection order. Rows come newest first,
            // and hidden rows are left out.
            generateSequence { if (it.moveToNext()) it else null }.map { cursor ->
                MailListMailItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getInt(4) != 0, folderNameExtractor.extract(cursor))
            }.toList()
        }
    }

    fun isSelected(mailId: Long) = mailId in selected

    fun hasSelection() = selected.isNotEmpty()

    /**
     * @return whether the mail is selected now
     */
    fun toggleSelection(mailId: Long): Boolean = if (selected.remove(mailId)) false else selected.add(mailId)

    companion object {
        private const val ALL_ACCOUNTS = -100L
    }
}
