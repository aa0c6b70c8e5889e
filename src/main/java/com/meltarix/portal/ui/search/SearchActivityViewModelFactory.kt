/*
 * Builds SearchActivityViewModel with the context, repository and extractor given to the factory.
 * A requested class that is neither that view model nor one of its supertypes ends in
 * IllegalArgumentException.
 */
package com.meltarix.portal.ui.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchActivityViewModelFactory(
        private val context: Context,
        private val searchRepo: SearchRepo,
        private val folderNameExtractor: FolderNameExtractor
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SearchActivityViewModel::class.java)) {
            return SearchActivityViewModel(context, searchRepo, folderNameExtractor) as T
        }
        throw IllegalArgumentException("Only SearchActivityViewModel can be created by this factory")
    }
}
