/*
 * Shows one mail, read from the mail provider by the id in the fragment's arguments, and handles
 * its attachments. onViewCreated stores accountId, uid and smartInboxMailType from the mail row;
 * the attachment, smart view and key import steps use them later. It then shows the body file if
 * the row already names one, or starts a body download and shows the body when that ends. showBody
 * renders the body and then builds the smart view from the body's List-Unsubscribe address. A
 * click on an attachment row opens a preview or a key import dialog, and a long click offers
 * saving. Every Rx subscription goes into disposables, which are cleared with the view.
 */
package com.meltarix.portal.ui.maildetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.android.pgp.view.dialogs.PublicKeyImportDialogFragment;
import com.meltarix.android.pgp.view.dialogs.PublicKeysImportDialogFragment;
import com.meltarix.portal.android.database.dao.AttachmentDao;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor;
import com.meltarix.portal.core.BodyFileHelper;
import com.meltarix.portal.core.exception.MessagingException;
import com.meltarix.portal.core.protocol.transfer.MimeMessage;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.html.HtmlSanitizer;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.attachment.Attachment;
import com.meltarix.portal.ui.attachment.AttachmentRepo;
import com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment;
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport;
import com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile;
import com.meltarix.portal.ui.compose.MailComposeActivity;
import com.meltarix.portal.ui.dialog.AskForAttachmentDownloadDialogFragment;
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem;
import com.meltarix.portal.ui.maildetails.viewitem.SmartInboxMailType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.web.mobile.android.mail.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * One mail: sender, subject, date, the smart view of its Smart Inbox type, its attachments and its
 * body, downloaded when it is not on the device; reply opens the compose screen.
 */
public class MailViewFragment extends Fragment implements AskForAttachmentDownloadDialogFragment.AskForAttachmentDownloadInterface,
        PublicKeysImportDialogFragment.ImportHost {
    /**
     * newInstance writes this key and onViewCreated reads it.
     */
    private static final String ARG_MAIL_ID = "mail_id";
    /**
     * showSmartView looks for a child fragment under this tag, so the mail view holds at most one
     * smart view.
     */
    private static final String SMART_VIEW_TAG = "smart_view";
    private static final String KEY_IMPORT_TAG = "key_import";
    /**
     * showKeyImport puts the attachment id under this key in the dialog's own arguments, and
     * onKeyImportConfirmed reads it back.
     */
    private static final String ARG_ATTACHMENT_ID = "attachment_id";
    // the attachment row's status once its file is on the device (download or decryption)
    private static final int STATUS_DOWNLOADED = 2;
    /**
     * Group 1 is the web address without its angle brackets; the bracketed value must start with
     * http or https. A mailto entry in brackets does not match.
     */
    private static final Pattern UNSUBSCRIBE_ADDRESS = Pattern.compile("<(https?://[^>]+)>");

    /**
     * This is cleared in onDestroyView, not disposed, so it can still take subscriptions when the
     * view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CommandFactory commandFactory;
    private AttachmentRepo attachmentRepo;
    private long mailId;
    /**
     * accountId, uid and smartInboxMailType are only valid once onViewCreated has read the mail
     * row.
     */
    private long accountId;
    private String uid;
    private SmartInboxMailType smartInboxMailType;
    private TextView body;
    private LinearLayout attachmentList;

    public static MailViewFragment newInstance(long mailId) {
        MailViewFragment fragment = new MailViewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the DAO and the key importer from holding on to the
        // activity.
        Context context = requireContext().getApplicationContext();
        commandFactory = new CommandFactory();
        // The repo is built once per fragment instance, so it outlives a recreated view.
        attachmentRepo = new AttachmentRepo(new AttachmentDao(context), commandFactory, new SaveAttachmentToFile(),
                new MailViewAttachmentNetworkExecutor(), new PgpKeyImport(context, commandFactory));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_view_fragment, container, false);
        body = view.findViewById(R.id.mail_view_body);
        attachmentList = view.findViewById(R.id.mail_view_attachments);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mailId = requireArguments().getLong(ARG_MAIL_ID);
        // The projection order fixes the column indexes 0 to 5 read below, so both must change
        // together.
        try (Cursor mail = ComponentProvider.getApplicationComponent().getMailProviderClient().getMail(mailId,
                new String[]{"account_id", "uid", "from_column", "subject", "internal_date", "smart_inbox_type"})) {
            // With no mail row there is nothing to show, so the whole activity closes and the rest
            // of setup is skipped.
            if (mail == null || !mail.moveToFirst()) {
                requireActivity().finish();
                return;
            }
            accountId = mail.getLong(0);
            uid = mail.getString(1);
            ((TextView) view.findViewById(R.id.mail_view_from)).setText(mail.getString(2));
            ((TextView) view.findViewById(R.id.mail_view_subject)).setText(mail.getString(3));
            ((TextView) view.findViewById(R.id.mail_view_date)).setText(DateFormat.getDateTimeInstance().format(new Date(mail.getLong(4))));
            // A null column means NONE. Otherwise the stored text must be the exact name of a
            // SmartInboxMailType constant.
            smartInboxMailType = mail.isNull(5) ? SmartInboxMailType.NONE : SmartInboxMailType.valueOf(mail.getString(5));
        }
        view.findViewById(R.id.mail_view_reply).setOnClickListener(v -> startActivity(MailComposeActivity.getIntent(requireContext(), mailId)));
        // Only a first creation asks about missing attachments, so restoring the fragment does not
        // ask a second time.
        showAttachments(savedInstanceState == null);
        // A non-null body column means the body file is already on the device and no download is
        // needed.
        if (bodyUri() != null) {
            showBody();
            return;
        }
        Observable<Boolean> download = commandFactory.createBodyDownloadCommand(mailId);
        // A null command means no download can start, so the body stays at the not-loaded text.
        if (download == null) {
            body.setText(R.string.mail_view_body_not_loaded);
            return;
        }
        // The emitted value is ignored: showBody reads the body column again to find the stored
        // file.
        disposables.add(download.observeOn(AndroidSchedulers.mainThread()).subscribe(stored -> showBody(), e -> {
            Timber.w(e, "Body of mail %d not loaded", mailId);
            body.setText(R.string.mail_view_body_not_loaded);
        }));
    }

    @Override
    public void onDestroyView() {
        // Pending downloads and saves stop here, so their callbacks never touch views that no
        // longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    private String bodyUri() {
        try (Cursor mail = ComponentProvider.getApplicationComponent().getMailProviderClient().getMail(mailId, new String[]{"body"})) {
            // This returns null both when the row is gone and when the body column is still empty.
            return mail != null && mail.moveToFirst() ? mail.getString(0) : null;
        }
    }

    /**
     * The stored body as displayedBody gives it, then the smart view, which needs the body's
     * unsubscribe address.
     */
    private void showBody() {
        String mime;
        CharSequence text;
        try {
            // The whole file is read into memory once. The bytes are parsed as MIME, and the same
            // bytes as UTF-8 text are searched for headers.
            byte[] bytes = Files.readAllBytes(BodyFileHelper.getFileFromFileUri(Uri.parse(bodyUri())).toPath());
            mime = new String(bytes, StandardCharsets.UTF_8);
            text = displayedBody(bytes);
        } catch (IOException | MessagingException | RuntimeException e) {
            Timber.w(e, "Body of mail %d not readable", mailId);
            body.setText(R.string.mail_view_body_not_loaded);
            return;
        }
        body.setText(text);
        // The smart view is built only after a readable body, because it needs the unsubscribe
        // address from that body.
        showSmartView(unsubscribeAddress(mime));
    }

    /**
     * The displayed part of a MIME body, sanitized; plain text escaped first so that it shows as
     * text. The reply quotes a mail with it too.
     */
    public static CharSequence displayedBody(byte[] bytes) throws MessagingException {
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(bytes));
        String html = message.getBodyAsHtmlForDisplaying();
        // Plain text is HTML-escaped and its line breaks become br tags. For example, a<b CRLF c
        // becomes a&lt;b<br>c. CRLF is replaced before LF so that no stray CR is left behind.
        if ("text/plain".equals(message.getContentTypeOfBodyForDisplaying())) {
            html = TextUtils.htmlEncode(html).replace("\r\n", "<br>").replace("\n", "<br>");
        }
        return HtmlCompat.fromHtml(HtmlSanitizer.sanitize(html), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    private void showSmartView(String unsubscribeUri) {
        // This check keeps a second showBody call, or a restore that kept the child fragment, from
        // stacking another smart view.
        if (getChildFragmentManager().findFragmentByTag(SMART_VIEW_TAG) != null) {
            return;
        }
        FeatureManager featureManager = ComponentProvider.getApplicationComponent().getFeatureManager();
        Fragment smartView = new SmartInboxViewFragmentFactory(featureManager).getSmartViewFragment(
                new MailViewItem(accountId, uid, smartInboxMailType, unsubscribeUri, null), true,
                featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.SMART_INBOX_WIZARD));
        // A null fragment means this mail type has no smart view, and the container stays empty.
        if (smartView != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.mail_view_smart_view, smartView, SMART_VIEW_TAG).commitNow();
            // A smart view that takes the tracking callback is told at once that it is the visible
            // page, since the mail view has no pager to do so.
            if (smartView instanceof SmartInboxViewTrackingCallback) {
                ((SmartInboxViewTrackingCallback) smartView).pageSelected();
            }
        }
    }

    /**
     * The web address of the body's List-Unsubscribe header, null when it has none.
     */
    static String unsubscribeAddress(String mime) {
        // The headers end at the first blank line. Without one, the whole text is searched as
        // headers.
        int split = mime.indexOf("\r\n\r\n");
        // Continuation lines are joined first. A header folded after its mailto entry, with the
        // next line starting with a space and an https address in brackets, becomes one line, and
        // the https address is what gets matched.
        for (String line : (split < 0 ? mime : mime.substring(0, split)).replaceAll("\r\n(?=[ \t])", "").split("\r\n")) {
            // 17 is the length of List-Unsubscribe:, and the name is matched with case ignored.
            if (line.regionMatches(true, 0, "List-Unsubscribe:", 0, 17)) {
                Matcher address = UNSUBSCRIBE_ADDRESS.matcher(line);
                // Only the first List-Unsubscribe line counts. If it holds only a mailto entry,
                // the result is null even when a later header would match.
                return address.find() ? address.group(1) : null;
            }
        }
        return null;
    }

    /**
     * One row per stored attachment; asks whether to download those not on the device yet.
     */
    private void showAttachments(boolean askForMissing) {
        // The rows are cleared first, so a rebuild after each download replaces them instead of
        // adding more.
        attachmentList.removeAllViews();
        boolean missing = false;
        for (Attachment attachment : attachmentRepo.getAttachments(mailId, accountId)) {
            TextView row = new TextView(requireContext());
            // setPadding takes pixels, so the row height does not scale with screen density.
            row.setPadding(0, 24, 0, 24);
            row.setText(getString(R.string.mail_view_attachment, attachment.getName(),
                    Formatter.formatShortFileSize(requireContext(), attachment.getSize())));
            row.setOnClickListener(v -> openAttachment(attachment));
            row.setOnLongClickListener(v -> {
                askForSaving(attachment);
                return true;
            });
            attachmentList.addView(row);
            // One attachment that is not downloaded is enough to ask, and downloaded ones don't
            // change that.
            missing |= attachment.getStatus() != STATUS_DOWNLOADED;
        }
        if (askForMissing && missing) {
            askForDownload();
        }
    }

    private void askForDownload() {
        AskForAttachmentDownloadDialogFragment.newInstance(mailId, requireContext())
                .show(getChildFragmentManager(), AskForAttachmentDownloadDialogFragment.TAG);
    }

    @Override
    public void downloadMissingAttachments(long intentMailIdExtra) {
        // Each missing attachment gets its own command. Each one that finishes rebuilds the whole
        // list without asking again.
        for (Attachment attachment : attachmentRepo.getAttachments(intentMailIdExtra, accountId)) {
            Observable<Optional<Attachment>> download = attachment.getStatus() != STATUS_DOWNLOADED
                    ? commandFactory.createDownloadAttachmentCommand(attachment) : null;
            // A null command is skipped, and that attachment stays missing.
            if (download != null) {
                disposables.add(download.observeOn(AndroidSchedulers.mainThread()).subscribe(downloaded -> showAttachments(false),
                        e -> Timber.w(e, "Attachment %d not downloaded", attachment.getId())));
            }
        }
    }

    /**
     * A key file goes to the PGP module's import dialog, any other attachment to the preview.
     */
    private void openAttachment(Attachment attachment) {
        // Every attachment that is not a key opens in the preview, even one still missing, and the
        // preview replaces the whole mail view. The back stack entry lets back return to the mail.
        if (!attachmentRepo.isAttachmentPublicKeyFile(attachment.getContentType(), attachment.getName())) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mail_view_container, AttachmentPreviewFragment.newInstance(attachment.getId(), accountId))
                    .addToBackStack(null).commit();
        } else if (attachment.getStatus() != STATUS_DOWNLOADED) {
            // A key file has to be on the device before it can be read, so the user is asked to
            // download it first.
            askForDownload();
        } else {
            showKeyImport(attachment);
        }
    }

    /**
     * One key is shown with its user id and fingerprint, a file of several keys lists them all.
     */
    private void showKeyImport(Attachment attachment) {
        Uri keyFile = attachment.getLocalPathUri();
        // If reading fails, these stay empty, the key count is zero, and the dialog for several
        // keys gets the file URI to read on its own.
        byte[] keys = new byte[0];
        List<?> rings = List.of();
        try (InputStream in = requireContext().getContentResolver().openInputStream(keyFile)) {
            keys = in.readAllBytes();
            rings = KeyManager.readPublicKeys(new ByteArrayInputStream(keys));
        } catch (IOException e) {
            Timber.w(e, "Key file %s not read", keyFile);
        }
        // Exactly one key ring uses the single-key dialog, which gets the file's bytes as ASCII
        // text. Zero or several rings use the list dialog.
        DialogFragment dialog = rings.size() == 1
                ? PublicKeyImportDialogFragment.newInstance(accountId, new String(keys, StandardCharsets.US_ASCII))
                : PublicKeysImportDialogFragment.newInstance(accountId, keyFile);
        // kept in the dialog's arguments, so a confirmation after a restart still finds the attachment
        dialog.requireArguments().putLong(ARG_ATTACHMENT_ID, attachment.getId());
        // The fixed tag gives the dialog a single name within the child fragment manager.
        dialog.show(getChildFragmentManager(), KEY_IMPORT_TAG);
    }

    @Override
    public void onKeyImportConfirmed(DialogFragment dialog) {
        // The application context keeps the toasts working if the fragment is detached before the
        // import ends.
        Context context = requireContext().getApplicationContext();
        // The attachment is found again by the id stored in the dialog's arguments, not by a field
        // of this fragment.
        Attachment attachment = attachmentRepo.getAttachment(dialog.requireArguments().getLong(ARG_ATTACHMENT_ID), accountId);
        disposables.add(attachmentRepo.triggerPgpKeyImport(attachment)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(imported -> Toast.makeText(context, context.getString(R.string.pgp_keys_imported,
                        imported.getImportedKeyCount()), Toast.LENGTH_SHORT).show(), e -> {
                    Timber.w(e, "Keys of attachment %d not imported", attachment.getId());
                    // A failed import shows the same message with a count of 0.
                    Toast.makeText(context, context.getString(R.string.pgp_keys_imported, 0), Toast.LENGTH_SHORT).show();
                }));
    }

    private void askForSaving(Attachment attachment) {
        new AlertDialog.Builder(requireContext()).setTitle(attachment.getName())
                .setItems(R.array.mail_view_attachment_actions, (dialog, which) -> {
                    // Item 0 of the actions array saves on the device, and every other item saves
                    // to the cloud.
                    if (which == 0) {
                        saveOnDevice(attachment);
                    } else {
                        saveToCloud(attachment);
                    }
                }).show();
    }

    private void saveOnDevice(Attachment attachment) {
        Context context = requireContext().getApplicationContext();
        // The save runs on the io scheduler, and the toast comes back on the main thread.
        disposables.add(attachmentRepo.getSaveAttachmentOnDeviceObservable(attachment.getId(), accountId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> Toast.makeText(context, context.getString(R.string.mail_view_attachment_saved,
                        saved.getSavedUri().getLastPathSegment()), Toast.LENGTH_SHORT).show(), e -> {
                    Timber.w(e, "Attachment %d not saved", attachment.getId());
                    Toast.makeText(context, R.string.mail_view_attachment_not_saved, Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * The mail service stores the attachment in the user's cloud storage; the view opens the stored file.
     */
    private void saveToCloud(Attachment attachment) {
        disposables.add(attachmentRepo.getSaveToCloudObservable(mailId, attachment.getAttachmentUri(), accountId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address))), e -> {
                    Timber.w(e, "Attachment %d not saved to the cloud", attachment.getId());
                    Toast.makeText(requireContext(), R.string.mail_view_attachment_not_saved, Toast.LENGTH_SHORT).show();
                }));
    }
}
