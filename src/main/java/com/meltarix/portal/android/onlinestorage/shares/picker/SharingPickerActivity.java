/*
 * Builds the picker screen from the LiveData of SharingPickerViewModel: the share URL, a
 * make-shareable button, a progress view and one button per compatible app. Every observer ends by
 * rebuilding the app buttons through showApps, which reads the current values of mode, details and
 * both app lists, so their arrival order does not matter. initialize runs last in onCreate, after
 * all observers are attached. Choosing an app sends a text Intent with the link or, for a file, a
 * stream Intent with a FileProvider URI. A file that is not on the device yet is downloaded first
 * and sent when the EventBus reports the download finished.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.android.onlinestorage.injection.ApplicationComponent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

/**
 * Sends a resource to an app of the device: its share link (a folder's is made at once, a file's
 * on request) or, for a file, the file itself after a download; the share's settings are one tap
 * away. Answers RESULT_OK once something was sent.
 */
public class SharingPickerActivity extends AppCompatActivity {

    /**
     * The key under which the Resource is put into the Intent as a Parcelable and read back in
     * onCreate.
     */
    private static final String EXTRA_RESOURCE = "resource";

    private SharingPickerViewModel viewModel;
    private LinearLayout apps;

    /**
     * The result comes back to the fragment's onActivityResult under requestCode.
     */
    public static void start(Fragment fragment, Resource resource, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext(), resource), requestCode);
    }

    public static void start(Activity activity, Resource resource, int requestCode) {
        activity.startActivityForResult(intent(activity, resource), requestCode);
    }

    private static Intent intent(android.content.Context context, Resource resource) {
        return new Intent(context, SharingPickerActivity.class).putExtra(EXTRA_RESOURCE, resource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_sharing_picker);
        ApplicationComponent component = ComponentProvider.getApplicationComponent();
        // The factory is asked only when no ViewModel exists for this activity yet, so a rotation
        // keeps the current one and its state.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The unchecked cast holds because SharingPickerViewModel is the only class
                // requested from this provider.
                return (T) new SharingPickerViewModel(new CompatibleAppsRetriever(getPackageManager()), component.getShareUrlConstructor(),
                        new ShareExpirityDecider(), component.getSharesRepository(), component.getTracker());
            }
        }).get(SharingPickerViewModel.class);
        apps = findViewById(R.id.picker_apps);
        TextView url = findViewById(R.id.picker_url);
        View makeShareable = findViewById(R.id.picker_make_shareable);
        View progress = findViewById(R.id.picker_progress);
        findViewById(R.id.picker_mode_link).setOnClickListener(v -> viewModel.onSendLinkModeSelected());
        findViewById(R.id.picker_mode_file).setOnClickListener(v -> viewModel.onSendFileModeSelected());
        findViewById(R.id.picker_settings).setOnClickListener(v -> viewModel.onSettingsClicked());
        makeShareable.setOnClickListener(v -> viewModel.onMakeShareableClicked());

        viewModel.getCanShowBlockingDialogLiveData().observe(this, show -> progress.setVisibility(show ? View.VISIBLE : View.GONE));
        // Each new details value hides the progress view, titles the screen with the resource name
        // and shows the URL only for a shared resource; an unshared one gets the make-shareable
        // button instead.
        viewModel.getShareDetailsLiveData().observe(this, details -> {
            progress.setVisibility(View.GONE);
            setTitle(details.getName());
            url.setText(details.isShared() ? details.getShareUrl() : "");
            makeShareable.setVisibility(details.isShared() ? View.GONE : View.VISIBLE);
            showApps();
        });
        viewModel.getSharingStateLiveData().observe(this, state -> {
            // A container has no file mode, so the file button is hidden for folders.
            findViewById(R.id.picker_mode_file).setVisibility(viewModel.getResource().isContainer() ? View.GONE : View.VISIBLE);
            showApps();
        });
        viewModel.getCompatibleAppsForLinkLiveData().observe(this, list -> showApps());
        viewModel.getCompatibleAppsForBinaryLiveData().observe(this, list -> showApps());
        // Opens the share's settings; onResume refreshes the state when the user comes back.
        viewModel.getOpenShareDetailsLiveData().observe(this,
                resource -> ShareDetailActivity.startShareDetailActivity(this, resource));
        // An offline error gets the connection message; every other error type gets the generic
        // link failure.
        viewModel.getShareCreationErrorLivedata().observe(this, error -> Snackbar.make(apps,
                error == SharingPickerViewModel.ErrorType.NO_INTERNET ? R.string.alert_text_connection_unsuccessful
                        : R.string.cloud_share_link_failed, Snackbar.LENGTH_LONG).show());
        // Runs after the observers are attached, so they receive the first values the ViewModel
        // sets.
        viewModel.initialize(getIntent().getParcelableExtra(EXTRA_RESOURCE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screen may have changed or stopped the share.
        if (viewModel.getResource().isShared()) {
            viewModel.refreshSharingState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while started so that DownloadFinishedEvent reaches onEvent; a download that
        // finishes while the activity is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The apps for the current mode; link apps only once the resource has a link.
     */
    private void showApps() {
        // The buttons are rebuilt from scratch on every call, so repeated calls never leave
        // duplicates.
        apps.removeAllViews();
        SharingPickerViewModel.SharingState state = viewModel.getSharingStateLiveData().getValue();
        SharingPickerViewModel.ShareDetailModel details = viewModel.getShareDetailsLiveData().getValue();
        // Any state other than SEND_FILE, null before the first value included, counts as link
        // mode.
        boolean sendFile = state == SharingPickerViewModel.SharingState.SEND_FILE;
        List<PickerItem> items = sendFile ? viewModel.getCompatibleAppsForBinaryLiveData().getValue()
                : viewModel.getCompatibleAppsForLinkLiveData().getValue();
        // Nothing is listed until the app list has arrived, and in link mode also while the
        // details are missing or the resource is not shared; for example, link mode with isShared
        // false shows no apps, only the make-shareable button.
        if (items == null || (!sendFile && (details == null || !details.isShared()))) {
            return;
        }
        for (PickerItem item : items) {
            Button app = new Button(this);
            app.setText(item.getLabel());
            app.setOnClickListener(v -> {
                if (sendFile) {
                    sendFile(item.getComponentName());
                } else {
                    // The URL comes from the details read when this button was built; a change of
                    // details rebuilds the buttons.
                    send(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, details.getShareUrl()),
                            item.getComponentName());
                }
            });
            apps.addView(app, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void sendFile(ComponentName app) {
        Resource resource = viewModel.getResource();
        // A file already stored locally for the selected account is sent at once, without a
        // download.
        File local = FileUtils.getFileForUri(ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccountId(),
                resource);
        if (local != null) {
            sendFile(resource, local, app);
            return;
        }
        // Otherwise a download starts and the chosen app is handed to the progress dialog; the
        // finished event carries it back to onEvent.
        File target = DownloadService.startAsyncDownload(this,
                ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccountId(), resource,
                resource.getParentResourceId());
        // A null target means no download started, so no dialog is shown and nothing is sent.
        if (target != null) {
            DownloadProgressDialogFragment.newInstance(resource.getName(), target, resource.getResourceId(), resource, app, com.meltarix.portal.android.onlinestorage.utils.FileMode.MODE_SHARE)
                    .show(getSupportFragmentManager(), DownloadProgressDialogFragment.TAG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressDialogFragment.DownloadFinishedEvent event) {
        File local = FileUtils.getFileForUri(ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccountId(),
                event.getResource());
        // The file is sent only if it is now found locally and the event names an app.
        if (local != null && event.getComponentName() != null) {
            sendFile(event.getResource(), local, event.getComponentName());
        }
    }

    private void sendFile(Resource resource, File file, ComponentName app) {
        // Another app is given a content URI from the app's FileProvider, and the read grant flag
        // lets that app open it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + FileHandler.AUTHORITY_SUFFIX, file);
        send(new Intent(Intent.ACTION_SEND).setType(resource.getMimeType()).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), app);
    }

    private void send(Intent intent, ComponentName app) {
        startActivity(intent.setComponent(app));
        // The picker closes right after handing off to the chosen app.
        setResult(RESULT_OK);
        finish();
    }
}
