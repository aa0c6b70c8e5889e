/*
 * Asks for the PIN below a lock-screen ad. A correct PIN lifts the lock through PinLockManager and
 * finishes the screen, and a wrong one clears the field and shows an error.
 */
package com.meltarix.portal.ui.pinlock;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * Asks for the app's PIN while the app is locked; back leaves the app locked.
 */
public class LockScreenActivity extends BaseActivity {
    @Inject
    Tracker trackerHelper;
    @Inject
    AdPlacementProvider adPlacementProvider;
    @Inject
    PinLockManager pinLockManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the fields are already set when the base
        // activity's own onCreate code runs.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        EditText pinInput = findViewById(R.id.lock_screen_pin);
        TextView message = findViewById(R.id.lock_screen_message);
        findViewById(R.id.lock_screen_unlock).setOnClickListener(view -> {
            if (pinLockManager.unlock(pinInput.getText().toString())) {
                finish();
            } else {
                pinInput.setText("");
                message.setText(R.string.account_settings_lock_pin_wrong);
            }
        });
        // Placed with a null account uuid, unlike the inbox ad, which passes the account's uuid.
        adPlacementProvider.placeAd(findViewById(R.id.lock_screen_ad), null, AdPlacementProvider.LOCK_SCREEN);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the locked screens stay
        // beneath the lock screen and out of reach.
        moveTaskToBack(true);
    }

    @Override
    public String getScreenName() {
        return "lockscreen";
    }
}
