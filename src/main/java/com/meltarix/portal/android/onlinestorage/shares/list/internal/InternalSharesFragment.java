/*
 * Shows the account's shares in a RecyclerView fed by the LiveData of InternalSharesViewModel,
 * with pull-to-refresh, an empty state and errors reported through ExceptionHelper. onCreate
 * injects the dependencies and starts the first load only on a fresh start, and onViewCreated
 * attaches the adapter and the observers to each new view. While the fragment is started, it takes
 * account changes from the EventBus and passes them to the ViewModel. Stopping a share runs the
 * deletion on an IO thread and reloads the list on the main thread afterwards.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity;
import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesType;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.widget.SwipeRefreshLayoutFixedEmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The shared-by-me list: the account's shared resources, active ones first. A tap opens the share's
 * settings, a long press offers to stop sharing.
 */
public class InternalSharesFragment extends Fragment {

    /**
     * The injected fields are filled by the application component in onCreate and are null before
     * that.
     */
    @Inject
    FileHandler fileHandler;
    @Inject
    InternalSharesViewModelFactory internalSharesViewModelFactory;
    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;
    @Inject
    ExceptionHelper exceptionHelper;
    @Inject
    HostApi hostApi;
    @Inject
    Tracker tracker;
    @Inject
    DevicePerformanceIndicator devicePerformanceIndicator;

    private InternalSharesViewModel viewModel;
    /**
     * Created with the fragment, not with the view, so it outlives view recreation; onViewCreated
     * attaches it to each new RecyclerView and the observer refills it.
     */
    private final SharesAdapter adapter = new SharesAdapter();
    /**
     * Builds each share's expiration line; it is made in onCreate because it needs a Context.
     */
    private ShareLabelsProvider labels;

    public static InternalSharesFragment newInstance() {
        return new InternalSharesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the factory field is read below, because that field is null
        // until then.
        ComponentProvider.getApplicationComponent().inject(this);
        labels = new ShareLabelsProvider(requireContext(), new ShareExpirityDecider());
        // The factory is used only when no ViewModel exists yet for this fragment.
        viewModel = ViewModelProviders.of(this, internalSharesViewModelFactory).get(InternalSharesViewModel.class);
        // A null state means a fresh start, so the first load runs; on a restore it is skipped.
        if (savedInstanceState == null) {
            viewModel.initialize();
            viewModel.refreshShares();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_fragment_shares_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        SwipeRefreshLayoutFixedEmptyView swipeRefresh = view.findViewById(R.id.pull_refresh_list);
        EmptyStateViewManager emptyState = new EmptyStateViewManager(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        swipeRefresh.setView(recyclerView);
        // A pull runs the same refresh as the first load.
        swipeRefresh.setOnRefreshListener(viewModel::refreshShares);
        // Observers are bound to the view's lifecycle, so they are removed with the view and added
        // again for each new one without piling up.
        viewModel.getSharesList().observe(getViewLifecycleOwner(), list -> {
            // A state that has not read the shares yet carries none.
            List<InternalShareListItem> shares = list != null ? list : Collections.emptyList();
            adapter.setItems(shares);
            // The message is set only for an empty list, and setVisible below then shows or hides
            // the empty state in either case.
            if (shares.isEmpty()) {
                emptyState.showState(R.string.cloud_external_empty_state_shares_title);
            }
            emptyState.setVisible(shares.isEmpty());
        });
        viewModel.getLoadingState().observe(getViewLifecycleOwner(),
                state -> swipeRefresh.setRefreshing(state == LoadingState.NETWORK_LOADING));
        viewModel.getErrorState().observe(getViewLifecycleOwner(), error -> {
            // A null error value carries nothing to show.
            if (error != null) {
                exceptionHelper.handleException(view, error, false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so account events sent while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivers the event on the main thread, where the ViewModel is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GenericAccountEvent event) {
        viewModel.onAccountChanged(true);
    }

    private void confirmStopSharing(Resource resource) {
        // Stopping a share needs confirmation; the cancel button has no listener and only closes
        // the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(resource.getName())
                .setMessage(R.string.cloud_sharing_stop_sharing_question)
                .setPositiveButton(R.string.cloud_sharing_stop_sharing, (dialog, which) -> stopSharing(resource))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * On success the list is reloaded from the main thread, so the stopped share drops out of it.
     */
    private void stopSharing(Resource resource) {
        // The deletion talks to the server on the calling thread.
        Completable.fromAction(() -> viewModel.deleteShares(Collections.singletonList(resource)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel::refreshShares, error -> {
                    Timber.w(error, "Stop sharing failed");
                    // The result may arrive after the view is gone, so the error is shown only
                    // while a view exists; it is always logged.
                    if (getView() != null) {
                        exceptionHelper.handleException(getView(), error, false);
                    }
                });
    }

    /**
     * An inner class, so rows can use the fragment's labels, its dialog and getActivity.
     */
    private class SharesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<InternalShareListItem> items = new ArrayList<>();

        void setItems(List<InternalShareListItem> items) {
            // The list is kept by reference, and every change redraws all rows.
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_row_base_file_list, parent, false);
            // A plain holder; the row's views are looked up again on each bind instead of being
            // cached.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InternalShareListItem item = items.get(position);
            TextView name = holder.itemView.findViewById(R.id.resource_name);
            TextView details = holder.itemView.findViewById(R.id.resource_details);
            ImageView thumbnail = holder.itemView.findViewById(R.id.resource_thumbnail);
            // Any item that is not a Section is cast to Resource, the only other subclass of the
            // sealed class.
            if (item instanceof InternalShareListItem.Section) {
                boolean active = ((InternalShareListItem.Section) item).getType() == SharesType.ACTIVE;
                name.setText(active ? R.string.cloud_sharing_label_is_active : R.string.cloud_sharing_label_is_expired);
                details.setText("");
                thumbnail.setVisibility(View.GONE);
                // Holders are recycled, so a header row must drop the click handlers of a share it
                // showed before.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            } else {
                Resource resource = ((InternalShareListItem.Resource) item).getResource();
                name.setText(resource.getName());
                // The details line is the share's expiry text, built from its expiration time in
                // milliseconds.
                details.setText(labels.getShareExpirationFullText(resource.getShareExpirationDateMillis()));
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageResource(resource.isContainer() ? R.drawable.cloud_ic_folder : R.drawable.cloud_ic_file);
                // The lambda captures the resource bound at this position, so a tap opens that
                // share's settings.
                holder.itemView.setOnClickListener(v -> ShareDetailActivity.startShareDetailActivity(getActivity(), resource));
                holder.itemView.setOnLongClickListener(v -> {
                    confirmStopSharing(resource);
                    return true;
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
