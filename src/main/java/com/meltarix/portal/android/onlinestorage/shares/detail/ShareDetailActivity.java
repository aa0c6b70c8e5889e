/*
 * Binds the share screen to ShareDetailViewModel: onCreate reads the resource from the intent,
 * observes the model's LiveData to fill the link, expiration, switch and PIN, and sends edits
 * back. PIN edits are only checked while typing; updatePermissions receives them with a switch
 * toggle, and onBackPress receives the PIN and decides whether the screen closes. Details are
 * requested only when the model holds none, so a recreated activity reuses the model's state.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.utils.ErrorHelper;

import java.util.Calendar;

/**
 * The share settings of a resource: it is shared when the screen opens; its link can be sent, its
 * permission, PIN and expiration changed, and sharing stopped. PIN and permission are saved when
 * the screen is left (or the permission switched), an invalid PIN only after asking.
 */
public class ShareDetailActivity extends AppCompatActivity {

    /**
     * Only LOADING shows the progress view; DONE and ERROR hide it.
     */
    public enum IndicatorState {
        LOADING,
        DONE,
        ERROR
    }

    /**
     * Filled by startShareDetailActivity; onCreate reads the resource from it with no null check.
     */
    private static final String EXTRA_RESOURCE = "resource";

    private ShareDetailViewModel viewModel;
    private Resource resource;
    private EditText pin;
    private CompoundButton writable;

    public static void startShareDetailActivity(Activity activity, Resource resource) {
        activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra(EXTRA_RESOURCE, resource));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_share_detail);
        resource = getIntent().getParcelableExtra(EXTRA_RESOURCE);
        setTitle(resource.getName());
        // The model comes from a ViewModelProvider, so it outlives recreation, which the
        // hasShareDetail check below relies on.
        viewModel = new ViewModelProvider(this, ComponentProvider.getApplicationComponent().getShareDetailViewModelFactory())
                .get(ShareDetailViewModel.class);
        ShareLabelsProvider labels = new ShareLabelsProvider(this, new ShareExpirityDecider());
        View progress = findViewById(R.id.share_detail_progress);
        TextView url = findViewById(R.id.share_detail_url);
        TextView expiration = findViewById(R.id.share_detail_expiration);
        pin = findViewById(R.id.share_detail_pin);
        writable = findViewById(R.id.share_detail_writable);

        viewModel.getStateIndicatorLiveData().observe(this,
                state -> progress.setVisibility(state == IndicatorState.LOADING ? View.VISIBLE : View.GONE));
        viewModel.getShareUriLiveData().observe(this, url::setText);
        viewModel.getExpirationDateLiveData().observe(this, date -> expiration.setText(labels.getShareExpirationFullText(date)));
        viewModel.getShowPermissionLiveData().observe(this, permissions -> {
            // The listener is removed while the model's value is set, so this update is not sent
            // back as a user change, then reattached.
            writable.setOnCheckedChangeListener(null);
            writable.setChecked(permissions.isWritable());
            writable.setOnCheckedChangeListener(this::onWritableChanged);
            // The text is set only when it differs, so the user's own typing echoed back is not
            // set again, which would fire afterTextChanged and another check.
            if (!permissions.getPin().equals(pin.getText().toString())) {
                pin.setText(permissions.getPin());
            }
        });
        // PIN_TOO_SHORT and PIN_REQUIRED_FOR_WRITABLE get their messages; any other value clears
        // the error.
        viewModel.getPermissionPinValidityLiveData().observe(this, validity -> pin.setError(
                validity == SharePermissionPinValidity.PIN_TOO_SHORT ? getString(R.string.cloud_share_pin_too_short)
                        : validity == SharePermissionPinValidity.PIN_REQUIRED_FOR_WRITABLE ? getString(R.string.cloud_share_pin_required)
                        : null));
        viewModel.getGeneralErrorLiveData().observe(this, this::showError);
        viewModel.getCreateShareErrorLiveData().observe(this, this::showError);
        viewModel.getFinishOnSuccessLiveData().observe(this, finish -> {
            // Only true finishes.
            if (finish) {
                finish();
            }
        });
        // Every emitted value shows the dialog; confirming finishes without saving, and cancel
        // keeps the screen.
        viewModel.getConfirmationDialogLiveData().observe(this, show -> new AlertDialog.Builder(this)
                .setMessage(R.string.cloud_share_discard_changes)
                .setPositiveButton(R.string.cloud_share_discard, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show());

        // The first attachment; the permission observer reattaches it after each model update.
        writable.setOnCheckedChangeListener(this::onWritableChanged);
        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit checks the PIN with the switch's current state and whether the
                // resource is a container; nothing is saved here.
                viewModel.verifyPermissionPin(new SharePermissions(writable.isChecked(), s.toString(), resource.isContainer()));
            }
        });
        findViewById(R.id.share_detail_send).setOnClickListener(v -> sendLink(url.getText().toString()));
        findViewById(R.id.share_detail_expiration_change).setOnClickListener(v -> pickExpirationDate());
        // -1 means no expiration: ShareExpirityDecider treats 0 or less as everlasting.
        findViewById(R.id.share_detail_expiration_never).setOnClickListener(v -> viewModel.updateExpirationDate(-1));
        findViewById(R.id.share_detail_stop).setOnClickListener(v -> viewModel.requestStopSharing(resource));

        // On a new model the share details are requested.
        if (!viewModel.hasShareDetail()) {
            viewModel.requestShareDetail(resource);
        }
    }

    private void onWritableChanged(CompoundButton button, boolean checked) {
        // A toggle sends the new state together with the field's current PIN.
        viewModel.updatePermissions(new SharePermissions(checked, pin.getText().toString(), resource.isContainer()), false);
    }

    private void sendLink(String url) {
        // An empty link text opens no chooser.
        if (!url.isEmpty()) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(send, getString(R.string.cloud_share_send_link)));
        }
    }

    private void pickExpirationDate() {
        Calendar day = Calendar.getInstance();
        // The picker opens on today's date.
        new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            Calendar end = Calendar.getInstance();
            // Ends at 23:59:59 local time on the picked day, so the share lasts through it; e.g.
            // picking the 10th gives the 10th at 23:59:59.
            end.set(year, month, dayOfMonth, 23, 59, 59);
            viewModel.updateExpirationDate(end.getTimeInMillis());
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showError(ErrorType errorType) {
        Snackbar.make(findViewById(android.R.id.content), ErrorHelper.getErrorMessage(this, errorType), Snackbar.LENGTH_LONG).show();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The model decides from the PIN text; false keeps the screen open, and the model can
        // still finish it or ask through the LiveData observed above.
        if (viewModel.onBackPress(pin.getText().toString())) {
            super.onBackPressed();
        }
    }
}
