/*
 * Hosts MessageComposeFragment for the mail id passed in the intent. The activity gives callers
 * access to that fragment through its container id.
 */
package com.meltarix.portal.ui.compose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.web.mobile.android.mail.R;

/**
 * The compose screen of an answer; its compose fragment shows the mail answered, decrypted first
 * when it is PGP encrypted (DecryptMailTaskFragment).
 */
public class MailComposeActivity extends AppCompatActivity {
    private static final String EXTRA_MAIL_ID = "mail_id";

    public static Intent getIntent(Context context, long mailId) {
        return new Intent(context, MailComposeActivity.class).putExtra(EXTRA_MAIL_ID, mailId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailsync_compose);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.compose_container, MessageComposeFragment.newInstance(getIntent().getLongExtra(EXTRA_MAIL_ID, -1)))
                    .commitNow();
        }
    }

    /**
     * Null when no fragment is in the container; a different fragment there makes the cast throw.
     */
    public MessageComposeFragment getMessageComposeFragment() {
        return (MessageComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_container);
    }
}
