package com.meltarix.portal.ui.maildetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.web.mobile.android.mail.R;

/**
 * The mail view of one mail of the mail list; its fragment shows the mail, the attachment preview
 * takes its place until back is pressed.
 */
public class MailViewActivity extends AppCompatActivity {
    private static final String EXTRA_MAIL_ID = "mail_id";

    public static Intent getIntent(Context context, long mailId) {
        return new Intent(context, MailViewActivity.class).putExtra(EXTRA_MAIL_ID, mailId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_view);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mail_view_container, MailViewFragment.newInstance(getIntent().getLongExtra(EXTRA_MAIL_ID, -1)))
                    .commitNow();
        }
    }
}
