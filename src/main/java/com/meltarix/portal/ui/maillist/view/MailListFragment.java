/*
 * Shows one folder's mails in a ListView fed by a CursorLoader, with an ad header above an inbox's
 * mails. onCreateView builds the list and starts the loader, onCreateLoader builds its query from
 * the current folderId, and onFolderSelected swaps folderId and restarts the loader. When the last
 * row comes into view, the scroll listener calls loadMore, which works on a background thread. New
 * mails then reach the list only through the loader's query. folderId survives recreation through
 * the saved state.
 */
package com.meltarix.portal.ui.maillist.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.folder.FolderSelectedListener;
import com.meltarix.portal.ui.maildetails.MailViewActivity;

import java.util.Objects;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The mails of one folder, newest first, from the mail database; the drawer switches the folder.
 * A Smart Inbox folder shows the mails of its category. Scrolled to its end, the list loads the
 * folder's next page from the server.
 */
public class MailListFragment extends Fragment implements FolderSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One key for both the arguments and the saved state, so onCreate can read folderId from
     * either.
     */
    private static final String ARG_FOLDER_ID = "folderId";
    private static final int LOADER_ID = MailProvider.getUniqueLoaderId();

    private SimpleCursorAdapter adapter;
    private FrameLayout adSlot;
    private long folderId;
    // the list length and folder sync point at which the next page was last asked for, so that each asks
    // once: a page of mails already stored adds no rows but moves the sync point, an empty page neither
    private int loadMoreAt = -1;
    /**
     * syncPoint() gives null when the folder is not in the database.
     */
    private Long loadMoreSyncPoint;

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
        // The saved value wins over the arguments, because onFolderSelected may have changed
        // folderId after the fragment was created.
        folderId = savedInstanceState != null ? savedInstanceState.getLong(ARG_FOLDER_ID) : requireArguments().getLong(ARG_FOLDER_ID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_screen, container, false);
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        ListView list = view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty));
        // Ad slots: the config's inbox ad heads the inbox's mails
        adSlot = new FrameLayout(requireContext());
        // Added before setAdapter, as older platform versions require; isSelectable false keeps
        // the ad row from being picked as an item.
        list.addHeaderView(adSlot, null, false);
        showInboxAd();
        // Starts without a cursor until the loader delivers one; subject and from_column fill the
        // two text lines, and flag 0 leaves requerying to the loader.
        adapter = new SimpleCursorAdapter(requireContext(), android.R.layout.simple_list_item_2, null,
                new String[]{"subject", "from_column"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // the position is enough, see onScroll
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with one header and 20 mails, totalItemCount is 21, so reaching row 21
                // asks and stores 21; a page of new mails makes it 41 and asks again, while a page
                // of already stored mails keeps 21 and only a moved sync point asks again.
                if (totalItemCount > ((ListView) view).getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount
                        && (totalItemCount != loadMoreAt || !Objects.equals(syncPoint(), loadMoreSyncPoint))) {
                    // Recorded before loadMore starts, so the many onScroll calls at the same
                    // position ask only once.
                    loadMoreAt = totalItemCount;
                    loadMoreSyncPoint = syncPoint();
                    loadMore(folderId);
                }
            }
        });
        // The id is the cursor's _id column, which SimpleCursorAdapter reports as the item id, so
        // it is the mail's row id.
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(MailViewActivity.getIntent(requireContext(), id)));
        // After recreation, initLoader reuses the existing loader with this id instead of querying
        // again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves folderId even after onFolderSelected changed it, since the arguments still hold
        // the first folder.
        outState.putLong(ARG_FOLDER_ID, folderId);
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public void onFolderSelected(long folderId) {
        // Resetting loadMoreAt lets the new folder ask for its next page even at the same row
        // count.
        this.folderId = folderId;
        loadMoreAt = -1;
        // Before onCreateView there is no adapter or ad slot; the folderId set here is then used
        // when onCreateView starts the loader.
        if (adapter != null) {
            showInboxAd();
            // restartLoader drops the old query and calls onCreateLoader again, which reads the
            // new folderId.
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Looks up folderId's folder and asks for the sync point of that folder's account and folder.
     */
    private Long syncPoint() {
        MailFolder folder = new FolderProviderClient(requireContext()).getMailFolder(folderId);
        return folder == null ? null : new MailProviderClient(requireContext()).getSyncPointDateMillis(folder.getAccountId(), folderId);
    }

    private void loadMore(long folderId) {
        // Taking the application context lets the background thread run without any reference to
        // the fragment or its activity.
        FolderProviderClient folders = new FolderProviderClient(requireContext().getApplicationContext());
        new Thread(() -> {
            MailFolder folder = folders.getMailFolder(folderId);
            Account account = folder == null ? null
                    : ComponentProvider.getApplicationComponent().getPreferences().getAccount(folder.getAccountId());
            MailSyncer mailSyncer = ComponentProvider.getApplicationComponent().getMailSyncer();
            // A missing folder or account ends the request without any message.
            if (account == null) {
                return;
            }
            // Folders without a positive server id go through the syncer's own loadMore; all
            // others take the REST command below.
            if (folder.getServerId() <= 0) {
                mailSyncer.loadMore(account, folder);
                return;
            }
            // a server folder's next page, through the REST command that also tells the lists of the change
            try {
                new CommandFactory().getLoadMoreMailsRestCommand(mailSyncer, account, folders, folder.getServerId(), true).doCommand();
            } catch (CommandException e) {
                // A failed page is only logged; because loadMoreAt already holds this count,
                // scrolling asks again only after the count or the sync point changes.
                Timber.w(e, "Next page of folder %d not loaded", folderId);
            }
        }).start();
    }

    private void showInboxAd() {
        // Cleared on every call, so switching to a folder without the ad removes the previous one.
        adSlot.removeAllViews();
        MailFolder folder = new FolderProviderClient(requireContext()).getMailFolder(folderId);
        ApplicationComponent component = ComponentProvider.getApplicationComponent();
        if (folder != null && folder.getType() == 0
                && component.getFeatureManager().isFeatureActivatedForAccount(folder.getAccountId(), FeatureEnum.GOOGLE_INBOX_AD)) {
            new AdPlacementProvider().placeAd(adSlot, component.getPreferences().getAccount(folder.getAccountId()).getUuid(),
                    AdPlacementProvider.INBOX);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // When VirtualFolderQueryProvider returns a query for the folder's type, the list shows
        // that category from the extended mail view; otherwise, or for a missing folder, it shows
        // the folder's own non-hidden mails.
        MailFolder folder = new FolderProviderClient(requireContext()).getMailFolder(folderId);
        VirtualFolderQueryProvider.VirtualFolderQuery category = folder == null ? null
                : new VirtualFolderQueryProvider(() -> ComponentProvider.getApplicationComponent().getFeatureManager())
                .getFolderQuery(folder.getType(), VirtualFolderQueryProvider.VirtualFolderDataSource.DATABASE, folder.getAccountId());
        if (category != null) {
            return new CursorLoader(requireContext(), MailProvider.getMailExtendedViewUri(requireContext()),
                    new String[]{"_id", "subject", "from_column"}, category.getSelection(),
                    category.getSelectionArgs().toArray(new String[0]), "internal_date desc");
        }
        // The folder id is passed as a bound argument rather than written into the selection text.
        return new CursorLoader(requireContext(), MailProvider.getMailUri(requireContext()),
                new String[]{"_id", "subject", "from_column"}, "folder_id = ? AND hidden = 0",
                new String[]{String.valueOf(folderId)}, "internal_date desc");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // changeCursor also closes the previous cursor, unlike swapCursor.
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor keeps the adapter from reading one that the loader is about to
        // close.
        adapter.changeCursor(null);
    }
}
