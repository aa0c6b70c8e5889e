/*
 * Builds its screen in code from the extras that ShowTooManyDeletesProc put into the tap intent.
 * Each of the three buttons ends in done, which cancels the notification under the same id the
 * procedure used and closes the screen. The two sync choices first request a manual sync that
 * carries the matching deletion extra.
 */
package com.meltarix.davsync.syncservice.utils;

import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltarix.davsync.R$string;


/**
 * Asks what to do with the deletes that stopped a sync: delete them on the server too (the sync runs again, overriding the guard),
 * undo them (the sync runs again, discarding them, and the contacts come back from the server) or nothing for now.
 */
public final class TooManyDeletesActivity extends Activity
{
    final static String EXTRA_ACCOUNT = "account";
    final static String EXTRA_AUTHORITY = "authority";
    final static String EXTRA_COUNT = "count";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Account account = getIntent().getParcelableExtra(EXTRA_ACCOUNT);
        String authority = getIntent().getStringExtra(EXTRA_AUTHORITY);
        // A missing count shows as 0.
        int count = getIntent().getIntExtra(EXTRA_COUNT, 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(this);
        description.setText(getString(R$string.sync_too_many_deletes_desc, count, label(authority), account.name));
        layout.addView(description);
        // With this extra, the next sync goes ahead with the local deletes despite the deletion
        // limit.
        layout.addView(button(R$string.sync_really_delete, () -> sync(account, authority, ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS)));
        // With this extra, the next sync drops the local deletes.
        layout.addView(button(R$string.sync_undo_deletes, () -> sync(account, authority, ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS)));
        // Only dismisses: the deletes stay, and the next sync stops at them again.
        layout.addView(button(R$string.sync_do_nothing, () -> done(account, authority)));
        setContentView(layout);
    }


    private Button button(int text, Runnable action)
    {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(view -> action.run());
        return button;
    }


    private void sync(Account account, String authority, String extra)
    {
        Bundle extras = new Bundle();
        extras.putBoolean(extra, true);
        // A manual sync ignores backoff and the auto-sync setting, so it starts soon after the
        // choice is made.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, authority, extras);
        // Cancels the notification after the request, so the choice cannot be made twice from it.
        done(account, authority);
    }


    private void done(Account account, String authority)
    {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId(account, authority));
        finish();
    }


    static int notificationId(Account account, String authority)
    {
        // Account name, type and authority are joined with "/" and hashed, giving the same number
        // each time for the same triple; different triples can share a value.
        return (account.name + "/" + account.type + "/" + authority).hashCode();
    }


    /**
     * What the items of an authority are called in the texts.
     */
    static String label(String authority)
    {
        // The contacts authority reads as "contacts"; any other authority is shown as its raw
        // name.
        return ContactsContract.AUTHORITY.equals(authority) ? "contacts" : authority;
    }
}
