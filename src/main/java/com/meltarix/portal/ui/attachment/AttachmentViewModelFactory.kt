/*
 * Creates the gallery and preview attachment `ViewModel`s. It hands each one only the injected
 * dependencies it needs, and rejects any other requested class with an `IllegalArgumentException`.
 */
package com.meltarix.portal.ui.attachment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.ui.attachment.preview.AttachmentGalleryViewModel
import com.meltarix.portal.ui.attachment.preview.AttachmentPreviewViewModel
import dagger.Reusable

/**
 * ViewModel Factory to create AttachmentViewModels.
 */
@Reusable
class AttachmentViewModelFactory(private val attachmentProviderClient: AttachmentProviderClient,
                                 private val commandFactory: CommandFactory,
                                 private val tokenizedAttachmentUriCreator: TokenizedAttachmentUriCreator,
                                 private val connectivityManagerWrapper: ConnectivityManagerWrapper,
                                 private val attachmentRepo: AttachmentRepo) : ViewModelProvider.Factory {

    /**
     * `isAssignableFrom` matches when the requested class is the `ViewModel` class itself or one
     * of its supertypes. The gallery check runs first, so a supertype shared by both view models
     * resolves to the gallery view model. The final unchecked cast relies on the branch that
     * matched.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var viewModel: ViewModel
        if (modelClass.isAssignableFrom(AttachmentGalleryViewModel::class.java)) {
            viewModel = AttachmentGalleryViewModel(attachmentProviderClient)
        } else if (modelClass.isAssignableFrom(AttachmentPreviewViewModel::class.java)) {
            viewModel = AttachmentPreviewViewModel(commandFactory,
                    tokenizedAttachmentUriCreator,
                    connectivityManagerWrapper,
                    attachmentRepo)
        } else {
            throw IllegalArgumentException("Only AttachmentViewModelFactory can be created by this factory")
        }
        return viewModel as T
    }
}
