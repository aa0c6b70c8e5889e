/*
 * Shows every folder row of the backup database as a checkable list and writes each tap straight
 * back as that folder's enabled flag. The rows are read once into three parallel lists in the
 * cursor's name order, so one list position indexes the bucket id, label and state of the same
 * folder.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device folders known to auto backup; checking one backs it up.
 */
public class BackupFolderListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(this);
        List<String> bucketIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        try (Cursor cursor = syncDatabaseHelper.queryAllFolders()) {
            while (cursor.moveToNext()) {
                bucketIds.add(cursor.getString(0));
                names.add(cursor.getString(1));
                enabled.add(cursor.getInt(2) != 0);
            }
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Positions match the adapter's because the names and flags come from the same cursor
        // pass.
        for (int position = 0; position < enabled.size(); position++) {
            listView.setItemChecked(position, enabled.get(position));
        }
        // The list toggles the item before calling this listener, so isItemChecked already gives
        // the new state to store.
        listView.setOnItemClickListener((parent, view, position, id) ->
            syncDatabaseHelper.setFolderEnabled(bucketIds.get(position), listView.isItemChecked(position)));
        setContentView(listView);
    }
}
