/*
 * Binds the folder cursor into drawer rows showing the name, the unread count and the selected
 * state. getCount cuts the list to the leading standard folders unless the stored show-all flag is
 * set. That flag is kept through LoadSaveManager and flipped by the footer listener. Both setters
 * notify the list so it redraws.
 */
package com.meltarix.portal.ui.folder;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.meltarix.portal.android.lib.util.LoadSaveManager;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;

import de.web.mobile.android.mail.R;

/**
 * The drawer's folders with their unread counts. Collapsed, it lists the standard folders only;
 * they come first because the folder's sorting path starts with its type.
 */
public class FolderListAdapter extends CursorAdapter {
    static final String STORE_SHOW_ALL_FOLDERS = "STORE_SHOW_ALL_FOLDERS";

    private final LoadSaveManager loadSaveManager;
    private long selectedFolderId;

    public FolderListAdapter(Context context, long selectedFolderId) {
        // Starts without a cursor, and getCount falls back to the superclass count then. Flags 0
        // disable automatic requery.
        super(context, null, 0);
        this.selectedFolderId = selectedFolderId;
        this.loadSaveManager = new LoadSaveManager(context);
    }

    public void setSelectedFolderId(long selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
        notifyDataSetChanged();
    }

    /**
     * Read from storage on every call, including each getCount.
     */
    public boolean isShowingAllFolders() {
        return loadSaveManager.readBoolean(STORE_SHOW_ALL_FOLDERS, false);
    }

    public void setShowingAllFolders(boolean showAll) {
        loadSaveManager.writeBoolean(STORE_SHOW_ALL_FOLDERS, showAll);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        if (cursor == null || isShowingAllFolders()) {
            return super.getCount();
        }
        int standard = 0;
        int typeColumn = cursor.getColumnIndexOrThrow("type");
        for (boolean row = cursor.moveToFirst(); row && cursor.getInt(typeColumn) != FolderProviderClient.TYPE_OTHER; row = cursor.moveToNext()) {
            standard++;
        }
        return standard;
    }

    public MailFolder getMailFolder(int position) {
        // CursorAdapter's getItem returns the shared cursor moved to that position.
        Cursor cursor = (Cursor) getItem(position);
        return MailFolder.fromCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.folder_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MailFolder folder = MailFolder.fromCursor(cursor);
        int unread = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
        ((TextView) view.findViewById(R.id.folder_name)).setText(folder.getName());
        TextView count = view.findViewById(R.id.folder_unread_count);
        // An unread count of zero or less shows blank.
        count.setText(unread > 0 ? String.valueOf(unread) : "");
        // The activated state marks the selected folder; setSelectedFolderId redraws to move it.
        view.setActivated(folder.getId() == selectedFolderId);
    }
}
