/*
 * Reads a key file through a content URI, lists each public key it holds and, on confirm, imports
 * the whole file into the account. newInstance stores the account id and the URI. onCreateDialog
 * opens the URI through the content resolver, keeps the raw bytes and parses them. It then passes
 * the confirmation to an ImportHost parent or calls importKeys with the kept bytes. Keys are
 * described by PublicKeyImportDialogFragment.describe, so both import dialogs show keys in the
 * same format.
 */
package com.meltarix.android.pgp.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.android.pgp.PgpModule;
import com.meltarix.android.pgp.controller.key.KeyManager;

import de.web.mobile.android.mail.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;

import timber.log.Timber;

/**
 * Lists the public keys of a key file (such as a mail attachment) and imports them all for the
 * account when the user confirms, unless its parent is an {@link ImportHost}.
 */
public class PublicKeysImportDialogFragment extends DialogFragment {

    public static final String TAG = "PublicKeysImportDialogFragment";

    private static final String ACCOUNT_ID = "account_id";
    private static final String KEY_FILE = "key_file";

    @Inject
    public Context appContext;

    /**
     * A parent fragment that imports the keys itself once the user confirms (as the mail view does
     * through its attachment).
     */
    public interface ImportHost {
        /**
         * The host receives the confirming dialog itself, and the dialog then runs no import of
         * its own.
         */
        void onKeyImportConfirmed(DialogFragment dialog);
    }

    public static PublicKeysImportDialogFragment newInstance(final long accountId, final Uri keyFile) {
        final PublicKeysImportDialogFragment fragment = new PublicKeysImportDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(ACCOUNT_ID, accountId);
        // The URI is stored as a Parcelable and read back in onCreateDialog.
        arguments.putParcelable(KEY_FILE, keyFile);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // appContext is set here, before onCreateDialog uses its content resolver.
        PgpModule.injector().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.pgp_import_keys_title);
        // Read once: the file may be a temporary attachment copy.
        byte[] keys = new byte[0];
        // Both values start empty, so any failure below leaves no rings and leads to the no-key
        // message.
        List<PGPPublicKeyRing> rings = List.of();
        // If the resolver returns a null stream, readAllBytes throws a NullPointerException, which
        // the RuntimeException branch catches. Errors while opening or reading arrive as
        // IOException and are caught the same way.
        try (InputStream in = appContext.getContentResolver().openInputStream(requireArguments().getParcelable(KEY_FILE))) {
            keys = in.readAllBytes();
            rings = KeyManager.readPublicKeys(new ByteArrayInputStream(keys));
        } catch (final IOException | RuntimeException exception) {
            // If reading worked but parsing failed, keys holds the bytes while rings stays empty,
            // so the no-key message is still shown.
            Timber.w(exception, "Unreadable key file");
        }
        if (rings.isEmpty()) {
            return builder.setMessage(R.string.pgp_no_public_key).setPositiveButton(android.R.string.ok, null).create();
        }
        final StringBuilder message = new StringBuilder();
        for (PGPPublicKeyRing ring : rings) {
            // Each description is followed by a blank line, and trim later removes the trailing
            // one.
            message.append(PublicKeyImportDialogFragment.describe(ring)).append("\n\n");
        }
        // The click lambda can only capture an effectively final local, and keys is reassigned
        // above, so it is copied here.
        final byte[] keyFile = keys;
        return builder.setMessage(message.toString().trim())
                .setPositiveButton(R.string.pgp_import, (dialog, which) -> {
                    // The parent is checked at click time, so an ImportHost parent does its own
                    // import with this dialog.
                    if (getParentFragment() instanceof ImportHost) {
                        ((ImportHost) getParentFragment()).onKeyImportConfirmed(this);
                    } else {
                        importKeys(keyFile);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void importKeys(final byte[] keys) {
        int imported;
        try {
            imported = KeyManager.fromAccountId(requireArguments().getLong(ACCOUNT_ID))
                    .importPublicKeys(appContext, new ByteArrayInputStream(keys)).size();
        } catch (final IOException | PGPException exception) {
            Timber.w(exception, "Public keys not imported");
            // On failure the toast still appears and reports zero keys.
            imported = 0;
        }
        Toast.makeText(appContext, appContext.getString(R.string.pgp_keys_imported, imported), Toast.LENGTH_SHORT).show();
    }
}
