/*
 * The constructor wires the adapter and a vertical layout into the RecyclerView. load then
 * registers the content observer, shows what is stored and, when online, syncs the folder; stop
 * undoes the observer and both subscriptions. The stored-row path ends in showStored, which
 * replaces any running query with a fresh one on an I/O thread and hands the rows to show on the
 * main thread, so only the newest query updates the list. The folder is read from the
 * NavigationManager at each query, so a sync that finishes after navigation shows the new folder's
 * stored rows.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder;
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter;
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder;
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator;
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager;
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Fills a resource list with the current folder's children: the stored ones, then those of RestFS,
 * and again whenever the account's stored resources change; an empty folder shows the empty state,
 * a failure its message.
 */
public class ContentManager {

    private final RecyclerView recyclerView;
    private final NavigationManager navigationManager;
    private final UiManager uiManager;
    private final EmptyStateViewManager emptyStateViewManager;
    private final ResourceAdapter adapter;
    /**
     * Its callbacks run on the main looper, so showStored and the loading field are touched only
     * on the main thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showStored();
        }
    };
    /**
     * The newest stored-children query; each showStored call disposes and replaces it.
     */
    private Disposable loading;
    /**
     * The RestFS sync started by load; only stop disposes it.
     */
    private Disposable syncing;

    public ContentManager(RecyclerView recyclerView, NavigationManager navigationManager, LoaderManager loaderManager, UiManager uiManager,
                          EmptyStateViewManager emptyStateViewManager, ResourceAdapter adapter,
                          AbstractResourceViewHolder.OnItemClickListener callback, boolean isTrash) {
        this.recyclerView = recyclerView;
        this.navigationManager = navigationManager;
        this.uiManager = uiManager;
        this.emptyStateViewManager = emptyStateViewManager;
        this.adapter = adapter;
        // Every row gets a ResourceViewHolder with the given click callback and the same row
        // layout.
        adapter.setViewHolderCreator(new ViewHolderCreator<AbstractResourceViewHolder>() {
            @Override
            public AbstractResourceViewHolder createHolder(android.view.View view, ListGlideRequestBuilderProvider provider) {
                return new ResourceViewHolder(view, provider, callback);
            }

            @Override
            public int getLayoutId() {
                return R.layout.cloud_row_base_file_list;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Lists the current folder and follows its changes until {@link #stop()}.
     */
    public void load() {
        OnlineStorageAccount account = account();
        // Without a selected account, nothing is registered, shown or synced.
        if (account == null) {
            return;
        }
        // Passing true also reports changes on URIs below the account's, so a change to any of the
        // account's stored resources reloads the current folder.
        context().getContentResolver().registerContentObserver(Contract.getURI(account.getAccountId()), true, observer);
        // Stored rows are shown first, so the list fills before the network answers.
        showStored();
        String folder = navigationManager.getCurrentNavigationSegment().getResource().getResourceId();
        // When offline, only stored rows are shown; the observer still follows local changes.
        if (uiManager.checkConnectionState()) {
            syncing = Single.fromCallable(() -> account.getRestFsClient().performResourceSync(null, folder, null))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(synced -> showStored(), error -> uiManager.showErrorMsg(error instanceof SmartDriveException
                            ? ((SmartDriveException) error).getType() : ErrorType.UNKNOWN, account.getAccountId()));
        }
    }

    public void stop() {
        context().getContentResolver().unregisterContentObserver(observer);
        // The null checks let stop run even when load returned early and never created these.
        if (syncing != null) {
            syncing.dispose();
        }
        if (loading != null) {
            loading.dispose();
        }
    }

    private void showStored() {
        OnlineStorageAccount account = account();
        if (account == null) {
            return;
        }
        String folder = navigationManager.getCurrentNavigationSegment().getResource().getResourceId();
        // Disposing the earlier query keeps a slower, older result from overwriting a newer one.
        if (loading != null) {
            loading.dispose();
        }
        loading = Single.fromCallable(() -> new ResourceHelper(context()).getChildren(account.getAccountId(), folder, SortOrder.NAME_ASC))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> uiManager.showErrorMsg(ErrorType.UNKNOWN, account.getAccountId()));
    }

    private void show(List<Resource> resources) {
        adapter.setList(resources);
        // An empty list sets the empty-state texts and image before that view is shown.
        if (resources.isEmpty()) {
            emptyStateViewManager.showState(R.string.cloud_empty_folder, R.string.cloud_empty_folder_subtext, R.drawable.cloud_avd_empty_folder);
        }
        emptyStateViewManager.setVisible(resources.isEmpty());
        // While the list is empty, the RecyclerView is INVISIBLE rather than GONE, so it keeps its
        // layout space.
        recyclerView.setVisibility(resources.isEmpty() ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
    }

    /**
     * Read on every call, so a change of the selected account takes effect at the next query.
     */
    private static OnlineStorageAccount account() {
        return ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
    }

    private static Context context() {
        return ComponentProvider.getApplicationComponent().getContext();
    }
}
