/*
 * Shows one attachment in a bare ImageView. onAttach injects the dependencies, and onViewCreated
 * gets the preview view model through the injected factory. It then subscribes to
 * getAttachmentFile with the ids from the arguments and sets the local file URI on the main
 * thread. The subscription lives in a CompositeDisposable that is cleared with the view. A failure
 * is only logged and leaves the view empty.
 */
package com.meltarix.portal.ui.attachment.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.attachment.AttachmentViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import javax.inject.Inject

/**
 * Shows one attachment's file, downloaded first when it is not on the device.
 */
class AttachmentPreviewFragment : Fragment() {

    @Inject
    lateinit var commandFactory: CommandFactory

    @Inject
    lateinit var viewModelFactory: AttachmentViewModelFactory

    @Inject
    lateinit var trackerHelper: Tracker

    /**
     * clear() rather than dispose(), so a recreated view can add its new subscription instead of
     * having it disposed at once.
     */
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onViewCreated reads the lateinit viewModelFactory, or that read throws.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ImageView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the view model outlives configuration changes. Each
        // onViewCreated still subscribes anew.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(AttachmentPreviewViewModel::class.java)
        // requireArguments throws unless the fragment came from newInstance. observeOn moves the
        // result to the main thread, whatever thread the download emits on, because setImageURI
        // touches the view.
        disposables.add(viewModel.getAttachmentFile(requireArguments().getLong(ATTACHMENT_ID), requireArguments().getLong(ACCOUNT_ID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (view as ImageView).setImageURI(it.localPathUri) }, { Timber.w(it, "Attachment not shown") }))
    }

    override fun onDestroyView() {
        // Cleared before the view is gone, so a late result cannot reach a destroyed ImageView.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ATTACHMENT_ID = "attachment_id"
        private const val ACCOUNT_ID = "account_id"

        /**
         * Lets Java callers call newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(attachmentId: Long, accountId: Long): AttachmentPreviewFragment {
            return AttachmentPreviewFragment().apply {
                arguments = Bundle().apply {
                    putLong(ATTACHMENT_ID, attachmentId)
                    putLong(ACCOUNT_ID, accountId)
                }
            }
        }
    }
}
