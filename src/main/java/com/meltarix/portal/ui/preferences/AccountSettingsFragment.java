/*
 * Shows one account's settings from the account_settings XML. Every preference is read and written
 * through AccountStore, which puts the account's UUID before each key in the store returned by
 * preferences.getPreferences(). The UUID comes from the arguments set by newInstance, and an
 * unknown UUID closes the host activity. Automatic sync can be switched only when Google Play
 * services are available.
 */
package com.meltarix.portal.ui.preferences;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.CardDavConfigBlock;
import com.meltarix.portal.push.PlayStoreAvailabilityHelper;
import com.meltarix.portal.ui.preferences.viewmodel.AccountSettingsViewModelFactory;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * One account's settings: notifications, vibration, external images and automatic sync, kept in
 * the account store beside the account's other settings.
 */
public class AccountSettingsFragment extends BasePreferenceFragment {
    private static final String ARG_ACCOUNT_UUID = "accountUuid";
    static final String PREFERENCE_NOTIFY = "account_notify";
    static final String PREFERENCE_PUSH = "account_automatic_sync";

    @Inject
    Tracker trackerHelper;
    @Inject
    AccountProviderClient accountProviderClient;
    @Inject
    Preferences preferences;
    @Inject
    HostApi hostApi;
    @Inject
    FeatureManager featureManager;
    @Inject
    SmartInboxPermissionStore smartInboxPermissionStore;
    @Inject
    CardDavConfigBlock cardDavConfigBlock;
    @Inject
    AccountSettingsViewModelFactory viewModelFactory;
    @Inject
    PlayStoreAvailabilityHelper playStoreAvailabilityHelper;

    public static AccountSettingsFragment newInstance(String accountUuid) {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        Bundle args = new Bundle();
        // Arguments survive recreation of the fragment, unlike a constructor parameter, so
        // onCreatePreferences can read the UUID again after a restore.
        args.putString(ARG_ACCOUNT_UUID, accountUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        ComponentProvider.getApplicationComponent().inject(this);
        Account account = preferences.getAccount(requireArguments().getString(ARG_ACCOUNT_UUID));
        if (account == null) {
            // Nothing is inflated for a missing account, and returning here leaves the screen
            // empty until the activity finishes.
            requireActivity().finish();
            return;
        }
        // The store is set before the XML is inflated, so the preferences' first reads of their
        // saved values already go through AccountStore instead of the default shared preferences.
        getPreferenceManager().setPreferenceDataStore(new AccountStore(account.getUuid()));
        setPreferencesFromResource(R.xml.account_settings, rootKey);
        Preference address = findPreference("account_address");
        address.setSummary(account.getEmail());
        // push needs Google Play services; without them the account is synced by polling
        findPreference(PREFERENCE_PUSH).setEnabled(playStoreAvailabilityHelper.isGooglePlayServiceAvailable());
    }

    /**
     * Reads and writes a setting under the account's own key in the account store.
     */
    private final class AccountStore extends PreferenceDataStore {
        private final String uuid;

        AccountStore(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Only boolean values are handled here; other value types keep PreferenceDataStore's own
         * behaviour. For account "a1" and key account_notify, the entry is stored as
         * "a1.account_notify". apply writes in the background without blocking the UI.
         */
        @Override
        public void putBoolean(String key, boolean value) {
            preferences.getPreferences().edit().putBoolean(uuid + "." + key, value).apply();
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            // The defValue passed by the preference is returned while the account has no entry
            // under the prefixed key.
            return preferences.getPreferences().getBoolean(uuid + "." + key, defValue);
        }
    }
}
