/*
 * Shows a search field over a result list for one folder, whose id comes in through the fragment
 * arguments. The field's search action hands the phrase and folder id to SearchViewModel, and
 * three LiveData streams from it drive the view: results fill ResultAdapter, the loading flag
 * toggles the progress bar, and errors go to ExceptionHelper. Whether the empty text shows depends
 * on both results and loading, so both observers recompute it. Rows call back into the fragment's
 * open and download through the non-static ResultAdapter.
 */
package com.meltarix.portal.android.onlinestorage.search.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Searches the files of a folder (and its subfolders) by name. A tap opens a result with its
 * siblings in the results; a long tap saves it in the device's Downloads.
 */
public class SearchFragment extends Fragment implements Tagable {

    public static final String TAG = "SearchFragment";

    /**
     * Key of the folder id in the arguments; it is read again through requireArguments at every
     * search.
     */
    private static final String ARG_FOLDER_ID = "folder_id";

    @Inject
    FileHandler fileHandler;
    @Inject
    SnackbarHelper snackbarHelper;
    @Inject
    ExceptionHelper exceptionHelper;
    @Inject
    Tracker tracker;
    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;
    @Inject
    SearchViewModelFactory searchViewModelFactory;
    @Inject
    SystemPermission systemPermission;
    @Inject
    HostApi hostApi;
    @Inject
    DevicePerformanceIndicator devicePerformanceIndicator;

    /**
     * Scoped to this fragment by ViewModelProvider in onCreate, so it keeps its results when the
     * view is recreated.
     */
    private SearchViewModel viewModel;
    /**
     * Created with the fragment, not with the view; its list also serves open as the siblings of a
     * tapped result.
     */
    private final ResultAdapter adapter = new ResultAdapter();

    /**
     * The folder id goes into the arguments, which the system restores with a recreated fragment,
     * not into a field.
     */
    public static SearchFragment newInstance(String folderId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FOLDER_ID, folderId);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because the next line needs the injected
        // searchViewModelFactory.
        ComponentProvider.getApplicationComponent().inject(this);
        viewModel = new ViewModelProvider(this, searchViewModelFactory).get(SearchViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EditText input = view.findViewById(R.id.search_input);
        RecyclerView list = view.findViewById(R.id.search_results);
        ProgressBar progress = view.findViewById(R.id.search_progress);
        TextView empty = view.findViewById(R.id.search_empty);

        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // fast devices keep more rows ready for scrolling back
        list.setItemViewCacheSize(devicePerformanceIndicator.isHighPerformingDevice() ? 20 : 2);
        list.setAdapter(adapter);

        input.setOnEditorActionListener((field, actionId, event) -> {
            // Covers keyboards that send Enter instead of the search action; event is null when no
            // key event triggered the action, hence the check, and only ACTION_DOWN counts so one
            // press searches once.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                viewModel.search(field.getText().toString(), requireArguments().getString(ARG_FOLDER_ID));
                // Returning true consumes the action, so it is not handled any further.
                return true;
            }
            return false;
        });

        viewModel.getResults().observe(getViewLifecycleOwner(), results -> {
            adapter.show(results);
            // The empty text is only for a phrase that was searched; a blank field never shows it.
            boolean searched = input.getText().toString().trim().length() > 0;
            // Results arrive while loading is still true, because SearchViewModel sets loading
            // false in doFinally after delivering them; an empty result therefore first hides the
            // text here, and the loading observer shows it a moment later.
            empty.setVisibility(searched && results.isEmpty() && !Boolean.TRUE.equals(viewModel.isLoading().getValue())
                    ? View.VISIBLE : View.GONE);
        });
        // This observer shows the empty text after a search with no hits, once loading turns
        // false.
        viewModel.isLoading().observe(getViewLifecycleOwner(), loading -> {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            List<Resource> results = viewModel.getResults().getValue();
            boolean searched = input.getText().toString().trim().length() > 0;
            empty.setVisibility(searched && !loading && results != null && results.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // Each Throwable the view model posts, from a search, a trash call or the account stream,
        // goes to ExceptionHelper with this fragment's view.
        viewModel.getError().observe(getViewLifecycleOwner(), error -> exceptionHelper.handleException(view, error, false));
    }

    @Override
    public String getNavigationTag() {
        return TAG;
    }

    private void open(Resource resource) {
        // The thumbnail size comes from the grid dimension and is passed on with the file.
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.cloud_file_grid_thumb_size);
        // The whole current result list goes along as the siblings of the tapped result.
        fileHandler.viewFile(requireActivity(), resource, adapter.results, thumbSize);
    }

    private void download(Resource resource) {
        // Without write permission only a snackbar explains it; no download starts and no
        // permission is requested here.
        if (systemPermission.isWritePermissionGranted()) {
            // A singleton set fits the Set parameter of the view model's download.
            viewModel.download(Collections.singleton(resource));
        } else {
            snackbarHelper.displaySnackbar(requireView(), getString(R.string.cloud_download_manager_write_permission), null);
        }
    }

    private final class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        /**
         * A copy of the results, replaced as a whole on every update.
         */
        private final List<Resource> results = new ArrayList<>();

        void show(List<Resource> found) {
            results.clear();
            results.addAll(found);
            // Every row is redrawn, since the whole list may differ.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            Resource resource = results.get(position);
            holder.name.setText(resource.getName());
            // Folders get an empty size text.
            holder.size.setText(resource.isContainer() ? "" : FileUtils.getDisplaySize(resource.getSize()));
            // Listeners are set again on each bind, so a reused row opens and downloads the
            // resource now bound to it.
            holder.itemView.setOnClickListener(row -> open(resource));
            // Returning true consumes the long tap, so it is not also taken as a click.
            holder.itemView.setOnLongClickListener(row -> {
                download(resource);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Static: it only looks up the two text views of a row, once per created row.
     */
    private static final class ResultHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView size;

        ResultHolder(View row) {
            super(row);
            name = row.findViewById(R.id.search_result_name);
            size = row.findViewById(R.id.search_result_size);
        }
    }
}
