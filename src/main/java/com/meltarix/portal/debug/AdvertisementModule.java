/*
 * Provides a debug-drawer panel for overriding interstitial ad settings and the inbox ad timeout,
 * keeping every choice in a private SharedPreferences file. The constructor injects the config
 * block and prepares the spinner adapter. onCreateView inflates the layout, attaches listeners and
 * then restores the saved state into the widgets. Checkbox and spinner changes are written at once
 * with apply(), while the typed timeout is parsed and stored only when the module stops or the
 * drawer closes. onCreateView has to run before onStop or onClosed, because storeIBATimeout reads
 * the EditText field that onCreateView assigns.
 */
package com.meltarix.portal.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.AdvertisementConfigBlock;

import de.web.mobile.android.mail.R;

import io.jaldenia.debugdrawer.base.DebugModule;

import javax.inject.Inject;

import timber.log.Timber;

public class AdvertisementModule implements DebugModule {

    /**
     * Name of the preferences file; the four key constants below are entries inside it.
     */
    public static final String ADVERTISEMENT_DEBUG_PREFERENCES = "debug.advertisement";

    public static final String INTERSTITIALS_DEBUG_OVERRIDE = "interstitials_debug_override";

    public static final String INTERSTITIALS_DEBUG_SOURCE = "interstitials_debug_source";

    public static final String INTERSTITIALS_DEBUG_CAPPING = "interstitials_debug_capping";

    /**
     * Written only by storeIBATimeout, as a long; the text field is filled from the config block
     * rather than from this key.
     */
    public static final String IBA_DEBUG_TIMEOUT_DEBUG = "iba_debug_timeout";

    private final SharedPreferences preferences;

    private EditText ibaTimeoutEditText;

    private Spinner debugInterstitialSourceSpinner;

    /**
     * Also backs sourceAdapter, so a spinner position is an index into this array both when saving
     * and when restoring the selection.
     */
    private String[] sourceItems = {"adition", "doubleclick"};

    private ArrayAdapter<String> sourceAdapter;

    @Inject
    protected AdvertisementConfigBlock advertisementConfigBlock;

    public AdvertisementModule(Context context) {
        // Injection runs first so advertisementConfigBlock is set before onCreateView reads the
        // timeout from it.
        ComponentProvider.getApplicationComponent().inject(this);
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(ADVERTISEMENT_DEBUG_PREFERENCES, 0);
        sourceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sourceItems);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View layout = inflater.inflate(R.layout.advertisment_debug_module, container, false);

        CheckBox debugInterstitialOverride = layout.findViewById(R.id.debug_interstitial_override);
        // Registered before setChecked below, so restoring a saved true fires this listener, which
        // writes the same value back and enables the spinner.
        debugInterstitialOverride.setOnCheckedChangeListener((buttonView, isChecked) -> onOverrideChanged(isChecked));

        CheckBox debugInterstitialCapping = layout.findViewById(R.id.debug_interstitial_capping);
        debugInterstitialCapping.setOnCheckedChangeListener((buttonView, isChecked) -> onCappingChanged(isChecked));

        debugInterstitialSourceSpinner = layout.findViewById(R.id.debug_interstitial_source);
        debugInterstitialSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each selection is saved right away, including one made by setSelection during
                // restore.
                preferences.edit().putString(INTERSTITIALS_DEBUG_SOURCE, sourceItems[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //do nothing.
            }
        });

        ibaTimeoutEditText = layout.findViewById(R.id.debug_iba_timeout);
        // The adapter has to be attached before setSelection can pick a position.
        debugInterstitialSourceSpinner.setAdapter(sourceAdapter);
        debugInterstitialOverride.setChecked(preferences.getBoolean(INTERSTITIALS_DEBUG_OVERRIDE, false));
        debugInterstitialCapping.setChecked(preferences.getBoolean(INTERSTITIALS_DEBUG_CAPPING, false));
        // Shows the config block's current timeout, not the value last saved under
        // IBA_DEBUG_TIMEOUT_DEBUG.
        ibaTimeoutEditText.setText(String.valueOf(advertisementConfigBlock.getInboxAdTimeout()));

        String interstitialSource = preferences.getString(INTERSTITIALS_DEBUG_SOURCE, "");
        // Stays -1 when nothing matches, for example with the default empty string on first use;
        // TextUtils.equals also accepts null.
        int position = -1;
        for (int i = 0; i < sourceItems.length; i++) {
            if (TextUtils.equals(interstitialSource, sourceItems[i])) {
                position = i;
                break;
            }
        }

        // The spinner is enabled only while the override is on. A saved source is selected again
        // either way, so the first layout does not overwrite it.
        if (debugInterstitialOverride.isChecked()) {
            debugInterstitialSourceSpinner.setEnabled(true);
            debugInterstitialSourceSpinner.setSelection(position);
        } else {
            debugInterstitialSourceSpinner.setEnabled(false);
            if (position >= 0) {
                debugInterstitialSourceSpinner.setSelection(position);
            }
        }

        return layout;
    }

    @Override
    public void onStart() {
        //Nothing to implement.
    }

    @Override
    public void onStop() {
        // Both onStop and onClosed persist the typed timeout, so an edit is kept whichever way the
        // panel goes away.
        storeIBATimeout();
    }

    @Override
    public void onResume() {
        //Nothing to implement.
    }

    @Override
    public void onPause() {
        //Nothing to implement.
    }

    @Override
    public void onClosed() {
        storeIBATimeout();
    }

    @Override
    public void onOpened() {
        //Nothing to implement.
    }

    private void storeIBATimeout() {
        try {
            // Empty text or "12a" makes parseLong throw; the catch logs it, shows the message in a
            // long toast and leaves the earlier stored value untouched.
            long ibaTimeout = Long.parseLong(ibaTimeoutEditText.getText().toString());
            preferences.edit().putLong(IBA_DEBUG_TIMEOUT_DEBUG, ibaTimeout).apply();
        } catch (Exception e) {
            Timber.d(e, "couldnt save timeout");
            Toast.makeText(ibaTimeoutEditText.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void onOverrideChanged(boolean enabled) {
        // Disabling the spinner keeps the stored source; only the override flag changes.
        debugInterstitialSourceSpinner.setEnabled(enabled);
        preferences.edit().putBoolean(INTERSTITIALS_DEBUG_OVERRIDE, enabled).apply();
    }

    private void onCappingChanged(boolean enabled) {
        preferences.edit().putBoolean(INTERSTITIALS_DEBUG_CAPPING, enabled).apply();
    }


}
