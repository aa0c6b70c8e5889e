/*
 * Turns armored public key text into a confirmation dialog and, on confirm, imports those keys
 * into the account. newInstance puts the account id and the text into the arguments.
 * onCreateDialog parses the text into key rings and shows one description per ring, then hands the
 * confirmation to an ImportHost parent or calls importKey with the same bytes. describe is static
 * and package-visible, and the multi-file import dialog uses it to list its keys in the same
 * format.
 */
package com.meltarix.android.pgp.view.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.util.encoders.Hex;

import timber.log.Timber;

/**
 * Shows the public keys (user id and fingerprint) given as armored text and imports them for the
 * account when the user confirms, or lets its parent import them (see
 * {@link PublicKeysImportDialogFragment.ImportHost}).
 */
public class PublicKeyImportDialogFragment extends DialogFragment {

    public static final String TAG = "PublicKeyImportDialogFragment";

    private static final String ACCOUNT_ID = "account_id";
    private static final String ARMORED_KEY = "armored_key";

    @Inject
    public Context appContext;

    public static PublicKeyImportDialogFragment newInstance(final long accountId, final String armoredKey) {
        final PublicKeyImportDialogFragment fragment = new PublicKeyImportDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(ACCOUNT_ID, accountId);
        arguments.putString(ARMORED_KEY, armoredKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        PgpModule.injector().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A missing argument falls back to an empty string rather than null; armored text is plain
        // ASCII, so it is encoded as US-ASCII.
        final byte[] key = requireArguments().getString(ARMORED_KEY, "").getBytes(StandardCharsets.US_ASCII);
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.pgp_import_key_title);
        List<PGPPublicKeyRing> rings;
        try {
            rings = KeyManager.readPublicKeys(new ByteArrayInputStream(key));
        } catch (final IOException exception) {
            Timber.w(exception, "Unreadable public key");
            // A parse failure is shown the same way as text that holds no keys.
            rings = List.of();
        }
        if (rings.isEmpty()) {
            // With nothing to import, the dialog offers only OK and has no import action.
            return builder.setMessage(R.string.pgp_no_public_key).setPositiveButton(android.R.string.ok, null).create();
        }
        // Rings are described in their parsed order, with a blank line between them.
        return builder.setMessage(rings.stream().map(PublicKeyImportDialogFragment::describe).collect(Collectors.joining("\n\n")))
                .setPositiveButton(R.string.pgp_import, (dialog, which) -> {
                    // The parent is looked up at click time. An ImportHost parent receives this
                    // dialog and does the import itself, so importKey is skipped.
                    if (getParentFragment() instanceof PublicKeysImportDialogFragment.ImportHost) {
                        ((PublicKeysImportDialogFragment.ImportHost) getParentFragment()).onKeyImportConfirmed(this);
                    } else {
                        // The bytes parsed for the message are the same bytes imported, so the
                        // user confirms exactly what gets stored.
                        importKey(key);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void importKey(final byte[] key) {
        int imported;
        try {
            // The size of the returned list is the count shown in the toast.
            imported = KeyManager.fromAccountId(requireArguments().getLong(ACCOUNT_ID))
                    .importPublicKeys(appContext, new ByteArrayInputStream(key)).size();
        } catch (final IOException | PGPException exception) {
            Timber.w(exception, "Public key not imported");
            // On failure the toast still appears and reports zero keys.
            imported = 0;
        }
        // The toast uses the application context, which stays valid after the dialog has been
        // dismissed.
        Toast.makeText(appContext, appContext.getString(R.string.pgp_keys_imported, imported), Toast.LENGTH_SHORT).show();
    }

    /**
     * The first user id and the fingerprint, the way users compare keys.
     */
    static String describe(final PGPPublicKeyRing ring) {
        // Only the ring's first public key is read. A key with no user id is shown as a question
        // mark.
        final Iterator<String> userIds = ring.getPublicKey().getUserIDs();
        final String fingerprint = Hex.toHexString(ring.getPublicKey().getFingerprint()).toUpperCase();
        // The regex adds a space after every group of four characters except a group that ends the
        // string. For example, the upper-cased hex ABCD1234EF becomes ABCD 1234 EF.
        return (userIds.hasNext() ? userIds.next() : "?") + "\n" + fingerprint.replaceAll("(.{4})(?!$)", "$1 ");
    }
}
