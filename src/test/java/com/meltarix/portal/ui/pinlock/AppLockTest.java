/*
 * Checks the PIN lock of the host activity. A lock delay is picked in the PIN settings, the app is
 * left once for less than that delay and once for longer, and the lock screen is unlocked.
 * leaveAndComeBack sends the host through pause and stop, advances the main looper clock by the
 * given seconds, brings it back and returns whatever activity it started on return. The lock is
 * set up through a PinLockManager created in the test, whose isLocked state is read after each
 * unlock attempt.
 */
package com.meltarix.portal.ui.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.meltarix.portal.ui.HostActivity;
import com.meltarix.portal.ui.preferences.PinSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import de.web.mobile.android.mail.R;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Clears earlier started activities first, so the returned intent, or null, reflects only this
     * return.
     */
    private static Intent leaveAndComeBack(ActivityController<HostActivity> host, int seconds) {
        shadowOf(host.get()).clearNextStartedActivities();
        host.pause().stop();
        // idleFor advances the looper's clock as well as running due tasks, so the time away
        // passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.restart().resume();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void theAppLocksWhenLeftLongerThanTheChosenDelayAndOnlyThePinUnlocksIt() {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        PinLockManager lock = new PinLockManager();
        lock.setPin("1234");
        lock.setLockingEnabled(true);
        // the lock delay is chosen in the PIN settings, opened from the app and left again
        host.pause();
        ActivityController<PinSettingsActivity> settings = Robolectric.buildActivity(PinSettingsActivity.class).setup();
        host.stop();
        ListPreference delay = ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("lock_screen_timeout");
        // callChangeListener hands "60" to the preference's change listener, as a user's choice
        // would.
        delay.callChangeListener("60");
        settings.pause();
        host.restart().resume();
        settings.stop().destroy();

        // Thirty seconds away stays under the 60-second delay, so nothing is started. Sixty-one
        // seconds is past it, so the lock screen is launched.
        assertNull("back within the minute", leaveAndComeBack(host, 30));
        Intent lockScreen = leaveAndComeBack(host, 61);
        assertEquals(LockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());

        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lockScreen).setup().get();
        EditText pin = screen.findViewById(R.id.lock_screen_pin);
        // A wrong PIN keeps the screen open, shows the wrong-PIN message and leaves the lock set.
        pin.setText("4321");
        screen.findViewById(R.id.lock_screen_unlock).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.account_settings_lock_pin_wrong),
                ((TextView) screen.findViewById(R.id.lock_screen_message)).getText().toString());
        assertTrue(lock.isLocked());
        pin.setText("1234");
        screen.findViewById(R.id.lock_screen_unlock).performClick();
        // The right PIN finishes the lock screen and clears the lock.
        assertTrue(screen.isFinishing());
        assertFalse(lock.isLocked());
    }
}
