/*
 * Supplies calendar, event and reminder views for one provider client, each wrapped in Synced with
 * the given account; every call builds a new view object.
 */
package com.meltarix.davsync.syncservice.utils;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;

import org.dmfs.android.calendarpal.views.Calendars;
import org.dmfs.android.calendarpal.views.Events;
import org.dmfs.android.calendarpal.views.Reminders;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.views.Synced;

public final class AndroidCalendarSyncViewFactory implements SyncViewFactory {

    private final Account account;
    private final ContentProviderClient providerClient;

    public AndroidCalendarSyncViewFactory(Account account, ContentProviderClient providerClient) {
        super();
        this.account = account;
        this.providerClient = providerClient;
    }

    @Override
    public View<CalendarContract.Calendars> calendars() {
        // The same account wrapping is used for all three views, so they stay consistent with each
        // other.
        return new Synced<>(account, new Calendars(providerClient));
    }

    @Override
    public View<CalendarContract.Events> events() {
        return new Synced<>(account, new Events(providerClient));
    }

    @Override
    public View<CalendarContract.Reminders> reminders() {
        return new Synced<>(account, new Reminders(providerClient));
    }

}
