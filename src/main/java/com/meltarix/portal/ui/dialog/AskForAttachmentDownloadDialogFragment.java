/*
 * Yes/No dialog that asks whether to download a mail's missing attachments. newInstance packs the
 * title, message, button labels and mail id into the fragment arguments, and onCreate reads the id
 * back. A positive answer passes the id to the parent fragment through
 * AskForAttachmentDownloadInterface. The soft keyboard is hidden before the dialog is built.
 */
package com.meltarix.portal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager;
import com.meltarix.portal.android.mail.dialog.GenericDialogFragment;

import de.web.mobile.android.mail.R;

public class AskForAttachmentDownloadDialogFragment extends GenericDialogFragment {

    public static final String TAG = AskForAttachmentDownloadDialogFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the mail id and onCreate reads it back.
     */
    public static final String ARG_MAIL_ID = "MAIL_ID";

    /**
     * Taken from the arguments rather than passed directly, so it is restored when the fragment is
     * recreated.
     */
    private long mailIdToLoad;

    public static AskForAttachmentDownloadDialogFragment newInstance(long id, Context context) {
        AskForAttachmentDownloadDialogFragment fragment = new AskForAttachmentDownloadDialogFragment();
        Bundle args = GenericDialogFragment.getGenericArgsBundle(
                R.string.message_compose_ask_for_attachment_download_dialog_title,
                R.string.message_compose_ask_for_attachment_download_dialog_message,
                android.R.string.yes,
                android.R.string.no,
                false,
                context
        );
        // Added to the bundle returned by the shared helper, so the base class's keys and the mail
        // id share one arguments bundle.
        args.putLong(ARG_MAIL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong yields 0 if the key is absent.
        mailIdToLoad = getArguments().getLong(ARG_MAIL_ID);
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        AskForAttachmentDownloadInterface askForAttachmentDownloadInterface =
                (AskForAttachmentDownloadInterface) getParentFragment();
        if (askForAttachmentDownloadInterface != null) {
            askForAttachmentDownloadInterface.downloadMissingAttachments(mailIdToLoad);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Hides the keyboard before the base class builds the dialog, so a keyboard left open by
        // the host screen does not stay over it.
        SoftwareKeyboardManager.hideSoftwareKeyboard(getActivity());
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Implemented by the parent fragment; receives the same id that was given to newInstance.
     */
    public interface AskForAttachmentDownloadInterface {
        void downloadMissingAttachments(long intentMailIdExtra);
    }
}
