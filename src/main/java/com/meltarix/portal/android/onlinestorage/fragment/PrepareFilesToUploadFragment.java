/*
 * A headless fragment carries picked content URIs from the picker to BulkUploadService. start adds
 * it with its arguments, and onCreate compares the URIs' display names with the folder's stored
 * children on an I/O thread. Back on the main thread, it either uploads at once or hands the
 * clashes to ConflictDialogFragment. That dialog answers through prepareSourcesAndStartUpload,
 * which the fragment also calls itself when nothing clashes. That method removes the fragment,
 * trashes each resource named by a source's duplicate key, and starts the upload only after all
 * those calls have returned.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Uploads picked files into a folder, first asking (ConflictDialogFragment) about those whose
 * names the folder already holds; a replaced file goes to the trash before its new version is
 * uploaded.
 */
public class PrepareFilesToUploadFragment extends Fragment implements ConflictDialogFragment.FileUploader {

    private static final String TAG = "PrepareFilesToUploadFragment";
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_PATH = "path";
    private static final String ARG_URIS = "uris";
    private static final String ARG_WAIT_FOR_FINISH = "waitForFinish";

    /**
     * Handed to BulkUploadService.startAsyncUpload once the trash step has completed.
     */
    private final CancellableExecutor executor = new CancellableExecutor();

    public static void start(FragmentManager fragmentManager, AccountId accountId, String path, List<Uri> uris,
                             boolean allowCriticalWarnings, boolean waitForFinish) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, accountId);
        args.putString(ARG_PATH, path);
        // Copied into an ArrayList because putParcelableArrayList takes only that type.
        args.putParcelableArrayList(ARG_URIS, new ArrayList<>(uris));
        args.putBoolean(ARG_WAIT_FOR_FINISH, waitForFinish);
        PrepareFilesToUploadFragment fragment = new PrepareFilesToUploadFragment();
        fragment.setArguments(args);
        // commitNow performs the add before start returns and throws if the manager's state is
        // already saved; the fragment gets no container, only TAG.
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        AccountId accountId = args.getParcelable(ARG_ACCOUNT);
        String path = args.getString(ARG_PATH);
        List<Uri> uris = args.getParcelableArrayList(ARG_URIS);
        // The background lookup gets the application context, so the I/O callable keeps no
        // reference to the activity.
        Context context = requireContext().getApplicationContext();
        // The lookup reads stored rows and content resolver names, so it runs on an I/O thread;
        // the result touches fragments, so it is handled on the main thread.
        Single.fromCallable(() -> findDuplicates(context, accountId, path, uris))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(duplicates -> {
                    // Example: picking a.jpg and b.jpg into a folder holding b.jpg yields {b.jpg's
                    // URI to b.jpg's resource id}, so the dialog is shown; with no clash, the URIs
                    // become sources without duplicate keys and upload right away. The isAdded
                    // checks keep a fragment removed in the meantime from doing either.
                    if (duplicates.isEmpty() && isAdded()) {
                        prepareSourcesAndStartUpload(path, asSources(uris), args.getBoolean(ARG_WAIT_FOR_FINISH));
                    } else if (isAdded()) {
                        ConflictDialogFragment dialog = ConflictDialogFragment.newInstance(uris, duplicates, path,
                                args.getBoolean(ARG_WAIT_FOR_FINISH));
                        // The dialog reports its choice back through prepareSourcesAndStartUpload
                        // with the same wait-for-finish flag.
                        dialog.setFileUploader(this);
                        dialog.show(getParentFragmentManager(), ConflictDialogFragment.TAG);
                    }
                }, error -> Timber.w(error, "Files not prepared for upload"));
    }

    /**
     * The picked files whose names are taken in the folder, with the resource ids they would replace.
     */
    private static Map<Uri, String> findDuplicates(Context context, AccountId accountId, String folderId, List<Uri> uris) {
        // Name to resource id of each stored child; if two children share a name, the one later in
        // NAME_ASC order wins.
        Map<String, String> existing = new HashMap<>();
        for (Resource child : new ResourceHelper(context).getChildren(accountId, folderId, SortOrder.NAME_ASC)) {
            existing.put(child.getName(), child.getResourceId());
        }
        Map<Uri, String> duplicates = new HashMap<>();
        for (Uri uri : uris) {
            // Matching is by exact, case-sensitive display name as read through the content
            // resolver.
            String id = existing.get(ResourceHelper.getDisplayNameByUri(context.getContentResolver(), uri));
            if (id != null) {
                duplicates.put(uri, id);
            }
        }
        return duplicates;
    }

    private static List<Source.Manual> asSources(List<Uri> uris) {
        List<Source.Manual> sources = new ArrayList<>();
        for (Uri uri : uris) {
            // No duplicate key, so nothing is trashed before these sources upload.
            sources.add(new Source.Manual(uri, null));
        }
        return sources;
    }

    @Override
    public void prepareSourcesAndStartUpload(String parentKey, List<Source.Manual> sources, boolean shouldFinishCurrentActivity) {
        AccountId accountId = requireArguments().getParcelable(ARG_ACCOUNT);
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getAccount(accountId);
        Context context = requireContext().getApplicationContext();
        // Context and activity are captured before the removal below, because the work after it
        // outlives this fragment.
        FragmentActivity activity = getActivity();
        // State loss is allowed, so the removal also goes through after the host's state was
        // saved.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // An unknown account ends the flow with the fragment already gone; nothing is trashed,
        // uploaded or finished.
        if (account == null) {
            return;
        }
        // Replaced resources go to the trash one by one on an I/O thread. If any call throws, the
        // rest are skipped, the upload never starts and only a warning is logged.
        Completable.fromAction(() -> {
            for (Source.Manual source : sources) {
                if (source.getDuplicateKey() != null) {
                    account.getRestFsClient().performMoveToTrash(parentKey, new String[]{source.getDuplicateKey()});
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(
                () -> BulkUploadService.startAsyncUpload(executor, context, parentKey, new ArrayList<>(sources), true, accountId),
                error -> Timber.w(error, "Replaced files not moved to the trash"));
        // The activity finishes at once, without waiting for the trash step or the upload.
        if (shouldFinishCurrentActivity && activity != null) {
            activity.finish();
        }
    }
}
