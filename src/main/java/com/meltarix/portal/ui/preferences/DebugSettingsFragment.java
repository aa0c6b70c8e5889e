/*
 * Shows the debug preferences. Toggling debug logging offers an app restart, a draft sync switch
 * is gated by feature flags, and an extended feedback entry lets the user pick a log file and/or
 * the mail database to attach to a feedback mail. onCreate loads the XML, injects featureManager
 * and wires every listener. The feedback dialog collects picks in selectedItems, and
 * sendExtendedFeedback turns them into content URIs. With new compose enabled, the feedback text
 * is built on an IO thread, the mail intent is started on the main thread, and the subscription is
 * kept in disposable until onDestroy; otherwise Interactions takes over.
 */
package com.meltarix.portal.ui.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.Interactions;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.compose.MailFeedbackBuilder;
import com.meltarix.portal.ui.compose.MailFeedbackIntentHelper;
import com.meltarix.portal.ui.maildetails.InlineAttachmentProvider;
import com.meltarix.portal.util.ComposeToggle;

import de.web.mobile.android.mail.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import meltarix.portal.ColoredSnackbar;

public class DebugSettingsFragment extends BasePreferenceFragment {

    public static final String DEBUG_LOGGING_PREF = "debug_logging";
    public static final String EXTENDED_FEEDBACK_MAIL_PREF = "extended_feedback_mail";
    public static final String NEW_DRAFT_SYNC = "debug_experimental_new_draft_sync";
    private static final String EXTRA_IS_EXTENDED_FEEDBACK = "is_extended_feedback";
    /**
     * Dialog labels; sendExtendedFeedback matches selections against these same literals, so
     * renaming one here without changing those checks drops that attachment.
     */
    private CharSequence[] items = {"Logfile", "MailDatabase"};
    /**
     * Labels currently ticked in the feedback dialog; emptied on abort and in onResume.
     */
    private Set<CharSequence> selectedItems = new HashSet<>();
    /**
     * Latest feedback-text subscription, disposed in onDestroy so a late result cannot start an
     * activity from a destroyed fragment.
     */
    private Disposable disposable;
    private MailFeedbackBuilder mailFeedbackBuilder;

    @Inject
    ComposeToggle composeToggle;
    @Inject
    FeatureManager featureManager;

    /**
     * Left empty; the preference XML is added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.debug_settings);
        // Injection has to precede the featureManager checks below, which would otherwise read a
        // null field.
        ComponentProvider.getApplicationComponent().inject(this);
        mailFeedbackBuilder = new MailFeedbackBuilder();

        findPreference(EXTENDED_FEEDBACK_MAIL_PREF).setOnPreferenceClickListener(clickedPreference -> {
            showExtendedFeedbackDialog();
            return true;
        });

        SwitchPreference syncForDraftsEnabledCheckBox = (SwitchPreference) findPreference(NEW_DRAFT_SYNC);
        // Three states: new compose off gives a disabled, unchecked switch with an explanatory
        // summary; new compose on with draft sync enabled by config gives a disabled switch forced
        // on; otherwise the user may toggle it.
        if(featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE)) {
            if (featureManager.isFeatureEnabledByConfig(FeatureEnum.NEW_DRAFT_SYNC)){
                syncForDraftsEnabledCheckBox.setEnabled(false);
                syncForDraftsEnabledCheckBox.setChecked(true);
            } else {
                syncForDraftsEnabledCheckBox.setEnabled(true);
                syncForDraftsEnabledCheckBox.setOnPreferenceChangeListener((changedPreference, newValue) -> {
                    if (newValue instanceof Boolean){
                        // Also writes the value under the same key into the default shared
                        // preferences; the instanceof check skips non-Boolean values, and
                        // returning true accepts the change either way.
                        PreferenceManager.getDefaultSharedPreferences(requireContext())
                                .edit()
                                .putBoolean(NEW_DRAFT_SYNC, (Boolean) newValue)
                                .apply();
                    }
                    return true;
                });
            }
        } else {
            syncForDraftsEnabledCheckBox.setEnabled(false);
            syncForDraftsEnabledCheckBox.setChecked(false);
            syncForDraftsEnabledCheckBox.setSummaryOff("New draft sync is only possible if new compose is enabled");
        }

        // Every change to debug logging is accepted and followed by the restart offer.
        findPreference(DEBUG_LOGGING_PREF)
                .setOnPreferenceChangeListener((preference, newValue) -> showSnackBarForRebirth());
    }

    /**
     * Indefinite snackbar whose action restarts the app; returns true so the preference keeps the
     * new value.
     */
    private boolean showSnackBarForRebirth() {
        Snackbar snackbar = ColoredSnackbar.make(requireView(), R.string.debug_restart_snackbar_text, BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.debug_restart_snackbar_action_text,
                view -> triggerRebirth(requireContext()));
        snackbar.show();
        return true;
    }

    private void showExtendedFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.debug_extended_feedback_title);
        // A null checked-array means every item starts unchecked; each tick adds or removes that
        // label in selectedItems.
        builder.setMultiChoiceItems(items, null, (dialog, which, isChecked) -> {
            if(isChecked) {
                selectedItems.add(items[which]);
            } else {
                selectedItems.remove(items[which]);
            }
        });

        builder.setPositiveButton(R.string.send_action,
                (dialog, which) -> sendExtendedFeedback());

        builder.setNegativeButton(R.string.alert_abort,
                (dialog, which) -> selectedItems.clear());

        // Not cancelable, so the dialog closes only through send or abort.
        builder.setCancelable(false);

        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets picks each time the fragment resumes, for instance after the started feedback
        // activity returns, so the set matches the next dialog's all-unchecked start.
        selectedItems.clear();
    }

    private void sendExtendedFeedback() {
        // Example: with both items ticked the list holds two URIs, the "/log" one and then the
        // "/mdb" one, both on InlineAttachmentProvider's authority; with none ticked it stays
        // empty.
        ArrayList<Uri> extras = new ArrayList<>();
        if(selectedItems.contains("Logfile"))
            extras.add(Uri.parse("content://" +
                    InlineAttachmentProvider.getAuthority(requireContext()) + "/log"));
        if(selectedItems.contains("MailDatabase"))
            extras.add(Uri.parse("content://" +
                    InlineAttachmentProvider.getAuthority(requireContext()) + "/mdb"));
        // Without an attached activity nothing is sent.
        if (getActivity() != null) {
            if(featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE)) {
                // getFeedbackText runs on the IO scheduler; the intent is built and started on the
                // main thread.
                disposable = Single.fromCallable(() -> mailFeedbackBuilder.getFeedbackText())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(feedbackText -> {
                        Intent intent = new MailFeedbackIntentHelper().getFeedbackIntent(getActivity(), feedbackText);
                        // EXTRA_STREAM is added only when at least one attachment was chosen.
                        if (!extras.isEmpty()) {
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, extras);
                        }
                        intent.putExtra(EXTRA_IS_EXTENDED_FEEDBACK, true);
                        startActivity(intent);
                    });
            } else {
                Interactions.startExtendedFeedback(getActivity(), extras);
            }
        }
    }

    /**
     * Restarts the app: the package's launch activity becomes the root of a fresh task via
     * makeRestartActivityTask, then the process exits with status 0 so the next start runs in a
     * new process.
     */
    private void triggerRebirth(Context context) {
        ComponentName componentName = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes a still-running feedback subscription so its callback cannot start an activity
        // after the fragment is gone.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
