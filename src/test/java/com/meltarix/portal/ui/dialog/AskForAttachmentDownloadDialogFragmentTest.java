/*
 * Tests AskForAttachmentDownloadDialogFragment in a plain AppCompatActivity. ComposeFragment
 * stands in for a host fragment that implements the dialog's callback interface, and it records
 * each mail id it is asked to download. show creates the dialog for mail id 42 in the given
 * fragment manager, runs the looper, and checks that the dialog cannot be cancelled. A positive
 * answer inside the compose fragment's child manager must download 42 and remove the dialog. A
 * negative answer, or a dialog shown from the activity's own manager, must download nothing.
 */
package com.meltarix.portal.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.web.mobile.android.mail.R;

@RunWith(RobolectricTestRunner.class)
public class AskForAttachmentDownloadDialogFragmentTest {

    /**
     * Declared public static so that the fragment framework can create it through its public
     * no-argument constructor.
     */
    public static class ComposeFragment extends Fragment implements AskForAttachmentDownloadDialogFragment.AskForAttachmentDownloadInterface {
        final List<Long> downloads = new ArrayList<>();

        @Override
        public void downloadMissingAttachments(long mailId) {
            downloads.add(mailId);
        }
    }

    private AppCompatActivity activity;
    private ComposeFragment compose;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, so its views and dialogs are
        // inflated with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        compose = new ComposeFragment();
        // commitNow attaches the fragment at once, so its child fragment manager can be used right
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(compose, "compose").commitNow();
    }

    private AlertDialog show(FragmentManager fragmentManager) {
        AskForAttachmentDownloadDialogFragment dialog = AskForAttachmentDownloadDialogFragment.newInstance(42L, activity);
        dialog.show(fragmentManager, AskForAttachmentDownloadDialogFragment.TAG);
        // show commits asynchronously, and idling the looper runs that commit so that getDialog()
        // returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isCancelable());
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void yesDownloadsTheMailsAttachmentsThroughTheComposeFragment() {
        AlertDialog dialog = show(compose.getChildFragmentManager());
        assertEquals(activity.getString(R.string.message_compose_ask_for_attachment_download_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(42L), compose.downloads);
        assertNull(compose.getChildFragmentManager().findFragmentByTag(AskForAttachmentDownloadDialogFragment.TAG));
    }

    @Test
    public void noAndADialogOutsideAFragmentDownloadNothing() {
        show(compose.getChildFragmentManager()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Shown from the activity's own manager, the dialog has no parent fragment, so even the
        // positive button must lead to no download.
        show(activity.getSupportFragmentManager()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), compose.downloads);
        assertNull(compose.getChildFragmentManager().findFragmentByTag(AskForAttachmentDownloadDialogFragment.TAG));
    }
}
