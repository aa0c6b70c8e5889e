/*
 * Lists an account's folders, other than virtual smart inbox folders, as inflated rows ordered by
 * sorting path. Own folders (TYPE_OTHER) get a popup menu whose picks come back through the
 * FolderManagementAdapterCallback methods. Names are entered in EditFolderNameFragment, which
 * calls back createFolder or renameFolder. Every change goes through changeOnServer, which shows a
 * progress dialog and applies the change through a MailCommunicator on a background thread. It
 * then stores the server's folder list locally and rebuilds the rows on the UI thread.
 */
package com.meltarix.portal.ui.foldermanagement;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction;
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementFolderItem;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment;
import com.meltarix.portal.ui.foldermanagement.view.FolderManagementAdapterCallback;
import com.meltarix.portal.ui.foldermanagement.view.FolderManagementItemFolderTextView;
import com.meltarix.portal.ui.foldermanagement.view.FolderOperationProgressDialog;
import com.meltarix.portal.ui.foldermanagement.view.FolderPopMenuClickListener;

import java.util.Arrays;
import java.util.Collections;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The account's folders; the user's own folders can be renamed, deleted and their sync switched on
 * the server, through the popup menu of each; the options menu creates a folder.
 */
public class FolderManagementActivity extends BaseActivity implements FolderManagementAdapterCallback,
        EditFolderNameFragment.EditFolderNameCallback {
    private static final String EXTRA_ACCOUNT_ID = "accountId";

    private LinearLayout folderList;
    /**
     * Set once in onCreate and used by every later method. A null account finishes the activity
     * before any rows exist.
     */
    private Account account;

    public static Intent getIntent(Context context, long accountId) {
        return new Intent(context, FolderManagementActivity.class).putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_management);
        setupToolbar();
        setTitle(R.string.folder_management_title);
        folderList = findViewById(R.id.folder_management_list);
        // A missing extra asks for account id -1.
        account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1));
        if (account == null) {
            finish();
            return;
        }
        showFolders();
    }

    private void showFolders() {
        folderList.removeAllViews();
        // Limited to this account's folders, virtual smart inbox folders excluded, ordered by
        // sorting path.
        try (Cursor cursor = getContentResolver().query(MailProvider.getFolderUri(this), FolderProviderClient.getFolderProjection(),
                "account_id = ? AND is_smart_inbox_virtual_folder = 0", new String[]{String.valueOf(account.getId())}, "sorting_path asc")) {
            // A null cursor lists no rows.
            while (cursor != null && cursor.moveToNext()) {
                boolean ownFolder = cursor.getInt(cursor.getColumnIndexOrThrow("type")) == FolderProviderClient.TYPE_OTHER;
                // The item's folder id is the server id, so delete and sync pass it straight to
                // the server. renameClicked maps it back to the local id. Own folders get
                // overflow, rename, delete and sync actions; others get none.
                FolderManagementFolderItem item = new FolderManagementFolderItem(cursor.getLong(cursor.getColumnIndexOrThrow("server_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getInt(cursor.getColumnIndexOrThrow("sync_enabled")) != 0,
                        ownFolder ? Arrays.asList(FolderManagementAction.HAS_OVERFLOW_MENU, FolderManagementAction.RENAME, FolderManagementAction.DELETE,
                        FolderManagementAction.CHANGE_SYNC)
                                : Collections.emptyList());
                View row = getLayoutInflater().inflate(R.layout.folder_management_item, folderList, false);
                FolderManagementItemFolderTextView text = row.findViewById(R.id.folder_management_text);
                text.setFolderNameText(item.getName());
                text.setExpireDaysVisibility(View.GONE);
                text.setSubfolderVisibility(View.GONE);
                text.setSyncText(getString(item.isSynced() ? R.string.enabled : R.string.disabled));
                text.setSyncVisibility(View.VISIBLE);
                ImageView overflow = row.findViewById(R.id.folder_management_overflow);
                // Only own folders show the menu button. The listener is set on every row, but
                // hidden buttons cannot be clicked.
                overflow.setVisibility(ownFolder ? View.VISIBLE : View.GONE);
                overflow.setOnClickListener(new FolderPopMenuClickListener(this, overflow, item, this));
                folderList.addView(row);
            }
        }
    }

    /**
     * Unlike Runnable, this may throw checked exceptions, which changeOnServer catches.
     */
    private interface ServerChange {
        void apply(MailCommunicator communicator) throws Exception;
    }

    /**
     * Changes the folders on the server, then lists them again into the mail database.
     */
    private void changeOnServer(ServerChange change) {
        // Shown before the thread starts, so the user sees progress at once.
        FolderOperationProgressDialog progress = FolderOperationProgressDialog.Companion.newInstance(
                getString(R.string.folder_management_title), getString(R.string.folder_management_progress));
        progress.show(getSupportFragmentManager(), FolderOperationProgressDialog.TAG);
        // Keeps network work off the main thread. The lambdas hold the activity until the thread
        // ends.
        new Thread(() -> {
            try {
                MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());
                change.apply(communicator);
                // Storing the server's list before rebuilding makes the new rows reflect the
                // change. A failure here is caught like a failed change.
                new FolderProviderClient(this).storeServerFolders(account.getId(), communicator.getFolders());
                runOnUiThread(this::showFolders);
            } catch (Exception e) {
                Timber.w(e, "Folder change failed");
                runOnUiThread(() -> Toast.makeText(this, R.string.folder_management_failed, Toast.LENGTH_LONG).show());
            } finally {
                // Always dismissed. The state-loss variant avoids an exception when the activity
                // has already saved its state.
                runOnUiThread(progress::dismissAllowingStateLoss);
            }
        }).start();
    }

    @Override
    public void deleteClicked(FolderManagementFolderItem item) {
        changeOnServer(communicator -> communicator.deleteFolder(item.getFolderId()));
    }

    @Override
    public void syncClicked(FolderManagementFolderItem item, boolean newState) {
        changeOnServer(communicator -> communicator.setFolderSync(item.getFolderId(), newState));
    }

    /**
     * The name dialog, with the brand's name rules; a folder id above 0 renames that folder.
     */
    private void showNameDialog(int title, long folderId) {
        // FolderNameValidation's names of the brand ids 5, 6 and 3; the other brands share one rule
        int brand = account.getBrand();
        // Other brands pass null.
        EditFolderNameFragment.newInstance(brand == 5 ? "gmxde" : brand == 6 ? "gmxcom" : brand == 3 ? "eue" : null,
                getString(title), 0, folderId).show(getSupportFragmentManager(), EditFolderNameFragment.TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_management_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.folder_management_create) {
            // Folder id 0 opens the dialog for creating a folder.
            showNameDialog(R.string.folder_management_create, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void createFolder(String name) {
        // Only an empty name is rejected here; a name of spaces goes to the server.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.folder_management_name_empty, Toast.LENGTH_LONG).show();
        } else {
            changeOnServer(communicator -> communicator.createFolder(name));
        }
    }

    @Override
    public void renameFolder(long folderid, String name) {
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.folder_management_name_empty, Toast.LENGTH_LONG).show();
        } else {
            // The folder's server id is looked up on the UI thread before the background work, so
            // the lambda captures a plain value.
            long serverId = new FolderProviderClient(this).getAccountAndServerId(folderid)[1];
            changeOnServer(communicator -> communicator.renameFolder(serverId, name));
        }
    }

    @Override
    public void renameClicked(FolderManagementFolderItem item) {
        // Maps the item's server id to the local folder id for the dialog. renameFolder maps it
        // back to the server id.
        showNameDialog(R.string.folder_management_menu_rename, new FolderProviderClient(this).getFolderIdByServerId(account.getId(), item.getFolderId()));
    }

    @Override
    public void expireDaysChangeClicked(FolderManagementFolderItem item) {
        // no folder is offered CHANGE_EXPIRE_DAYS
        Toast.makeText(this, R.string.folder_management_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getScreenName() {
        return "foldermanagement";
    }
}
