package com.meltarix.portal.appmon;

import android.content.Context;

import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.android.lib.appmon.AppMonConfiguration;
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent;
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName;
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName;
import com.meltarix.portal.injection.ComponentProvider;

import java.net.URI;
import java.util.Collections;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;
import okhttp3.OkHttpClient;

/**
 * The mail app's events to AppMon (R.string.appmon_base_url). One AppMon per process, as its
 * store of unsent events is one database.
 */
public class MailAppMonProxy {
    private static AppMon appMon;

    @Inject
    public MailAppMonProxy() {
    }

    public void sendEvent(MonitoringEventName event) {
        appMon().sendEvent(event);
    }

    public void sendEvent(ErrorEventName error, String message) {
        appMon().sendEvent(new AppMonEvent.Error(error, Collections.singletonMap("message", message)));
    }

    private static synchronized AppMon appMon() {
        if (appMon == null) {
            Context context = ComponentProvider.getApplicationComponent().getMailApplication();
            appMon = new AppMon.Builder().build(context, new AppMonConfiguration(URI.create(context.getString(R.string.appmon_base_url)),
                    "app-events", "app-errors", "app-performance", "appmon-mail", Collections.emptyMap()),
                    new OkHttpClient());
        }
        return appMon;
    }
}
