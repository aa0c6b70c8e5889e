/*
 * Checks how ExceptionHelper turns failures into snackbars on a plain FrameLayout. A
 * SmartDriveException shows the text of its error type, and a connection error adds a Wi-Fi
 * settings action. A persisted unknown failure adds an OK action, while an interrupted request or
 * a null exception shows nothing. The helper is built through its generated factory from the
 * application and SnackbarHelper's constructor. text() idles the main looper first, so posted
 * snackbar views exist before they are read.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InterruptedIOException;

import de.web.mobile.android.mail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExceptionHelper helper = ExceptionHelper_Factory.create(() -> app, SnackbarHelper::new).get();
    /**
     * Wrapping the app in its theme gives the Material snackbar the styling it needs to inflate
     * into this layout.
     */
    private final FrameLayout screen = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));

    @Test
    public void tellsTheErrorOfAFailedRequestAndOffersTheWifiSettingsWithoutConnection() {
        helper.handleException(screen, new SmartDriveException(ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE));
        assertEquals("Your cloud storage is full.", text(com.google.android.material.R.id.snackbar_text));
        // The full-storage error offers no action, so no visible action button is found.
        assertNull(text(com.google.android.material.R.id.snackbar_action));

        // Cleared so that the next lookup cannot find the first snackbar's views.
        screen.removeAllViews();
        helper.handleException(screen, new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR));
        assertEquals("No connection to the server. Please check your internet connection.", text(com.google.android.material.R.id.snackbar_text));
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void keepsAPersistedMessageUntilConfirmedAndTellsOtherFailuresAsUnknown() {
        // The third argument asks for a persisted message, shown with an OK action; an
        // IllegalStateException is not a SmartDriveException and is told as an unknown failure.
        helper.handleException(screen, new IllegalStateException("bug"), true);
        assertEquals("Something went wrong. Please try again later.", text(com.google.android.material.R.id.snackbar_text));
        assertEquals("OK", text(com.google.android.material.R.id.snackbar_action));
    }

    @Test
    public void staysQuietWhenTheRequestWasInterrupted() {
        // An interrupted cause silences even a connection error, and the null exception on the
        // next line also shows nothing.
        helper.handleException(screen, new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, new InterruptedIOException()));
        helper.handleException(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.getChildCount());
    }

    private String text(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = screen.findViewById(id);
        // Returns null when the view is missing or not visible, so a hidden action counts as
        // absent.
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }
}
