package com.meltarix.portal.ui.maillist.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.ui.folder.FolderSelectedListener;
import com.meltarix.portal.ui.maildetails.MailViewActivity;

import de.web.mobile.android.mail.R;

/**
 * The mails of one folder, newest first, from the mail database; the drawer switches the folder.
 */
public class MailListFragment extends Fragment implements FolderSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ARG_FOLDER_ID = "folderId";
    private static final int LOADER_ID = MailProvider.getUniqueLoaderId();

    private SimpleCursorAdapter adapter;
    private long folderId;

    public static MailListFragment newInstance(long folderId) {
        MailListFragment fragment = new MailListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderId = savedInstanceState != null ? savedInstanceState.getLong(ARG_FOLDER_ID) : requireArguments().getLong(ARG_FOLDER_ID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail2_list_screen, container, false);
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        ListView list = view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty));
        adapter = new SimpleCursorAdapter(requireContext(), android.R.layout.simple_list_item_2, null,
                new String[]{"subject", "from_column"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(MailViewActivity.getIntent(requireContext(), id)));
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_FOLDER_ID, folderId);
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public void onFolderSelected(long folderId) {
        this.folderId = folderId;
        if (adapter != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireContext(), MailProvider.getMailUri(requireContext()),
                new String[]{"_id", "subject", "from_column"}, "folder_id = ? AND hidden = 0",
                new String[]{String.valueOf(folderId)}, "internal_date desc");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }
}
