package com.meltarix.portal.ui.foldermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment;
import com.meltarix.portal.ui.foldermanagement.view.FolderOperationProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class FolderManagementActivityTest {

    private final StandInServers servers = StandInServers.start(0);
    private FolderManagementActivity activity;

    /**
     * StandInServers.start can throw a checked exception, and Java lets a field initializer throw
     * one only if every constructor declares it, hence this empty throwing constructor.
     */
    public FolderManagementActivityTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 seconds, each running posted main-thread work. A
     * condition that still fails at the end fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each row becomes the folder name, followed by " | " and the sync text only if that text is
     * visible. For example, an Inbox row with visible sync text "On" gives "Inbox | On".
     */
    private List<String> rows() {
        LinearLayout list = activity.findViewById(R.id.folder_management_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView sync = row.findViewById(R.id.sync_text);
            rows.add(((TextView) row.findViewById(R.id.foldername)).getText() + (sync.getVisibility() == View.VISIBLE ? " | " + sync.getText() : ""));
        }
        return rows;
    }

    /**
     * Depth-first search for the first EditText under a view. It returns null if there is none,
     * and the loop condition stops at views that are not groups.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private EditText nameField() {
        // Idles first, so that a dialog fragment requested by a menu click is shown before its
        // decor view is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return find(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditFolderNameFragment.TAG))
                .getDialog().getWindow().getDecorView());
    }

    /**
     * Presses the name dialog's positive button, then runs whatever it posted to the main thread.
     */
    private void ok() {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditFolderNameFragment.TAG)).getDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUserCreatesAndRenamesFoldersOnTheServerAndSeesEachFoldersSync() throws Exception {
        Account account = SignedInAccount.create(servers, "tom@example.com");
        MailRestServer.Mailbox mailbox = servers.mail.mailbox("tom@example.com");
        mailbox.addFolder(7, "Projects", "FOLDER");
        // The server's folders, including Projects with id 7, are stored locally before the
        // activity starts, so its first listing shows all three folders.
        new FolderProviderClient(RuntimeEnvironment.getApplication()).storeServerFolders(account.getId(),
                new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getFolders());
        activity = Robolectric.buildActivity(FolderManagementActivity.class,
                FolderManagementActivity.getIntent(RuntimeEnvironment.getApplication(), account.getId())).setup().get();
        assertEquals(List.of("Inbox | On", "Trash | On", "Projects | On"), rows());

        // a new folder: an empty name is refused, the length is capped, the progress shows meanwhile
        shadowOf(activity).clickMenuItem(R.id.folder_management_create);
        // A name of only spaces counts as empty: a toast is shown and no progress dialog is
        // opened.
        nameField().setText("   ");
        ok();
        assertEquals(activity.getString(R.string.folder_management_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FolderOperationProgressDialog.TAG));
        shadowOf(activity).clickMenuItem(R.id.folder_management_create);
        EditText name = nameField();
        // 200 characters are typed but only 128 are kept.
        name.setText("x".repeat(200));
        assertEquals(128, name.getText().length());
        name.setText("Travel");
        ok();
        await(() -> rows().contains("Travel | On"));
        // Once the create has finished, the progress dialog is gone. ShadowDialog's record of
        // shown dialogs proves it was shown with the progress text.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FolderOperationProgressDialog.TAG));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.findViewById(R.id.txtMessage) != null
                && activity.getString(R.string.folder_management_progress).equals(((TextView) shown.findViewById(R.id.txtMessage)).getText().toString())));

        // rename through the folder's menu: the dialog starts with its name
        View projects = ((LinearLayout) activity.findViewById(R.id.folder_management_list)).getChildAt(rows().indexOf("Projects | On"));
        projects.findViewById(R.id.folder_management_overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 of the popup is taken as the rename entry; the name check that follows
        // confirms that the dialog opened for renaming.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        name = nameField();
        assertEquals("Projects", name.getText().toString());
        name.setText("Projects 2026");
        ok();
        await(() -> rows().contains("Projects 2026 | On"));
        // The rename reached the server, because the mailbox's folder 7 now carries the new name.
        assertEquals("Projects 2026", mailbox.folders.get(7L).name);
    }
}
