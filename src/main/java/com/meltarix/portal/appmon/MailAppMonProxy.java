package com.meltarix.portal.appmon;

import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent;
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName;
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.Collections;

import javax.inject.Inject;

/**
 * The mail app's events to AppMon, through the app's one AppMon (AppMonModule, held by the
 * application component), whose store of unsent events is one database.
 */
public class MailAppMonProxy {
    private final AppMon appMon;

    @Inject
    public MailAppMonProxy() {
        this(null);
    }

    /**
     * Sends through the given AppMon; null means the app's.
     */
    public MailAppMonProxy(AppMon appMon) {
        this.appMon = appMon;
    }

    public void sendEvent(MonitoringEventName event) {
        appMon().sendEvent(event);
    }

    public void sendEvent(ErrorEventName error, String message) {
        appMon().sendEvent(new AppMonEvent.Error(error, Collections.singletonMap("message", message)));
    }

    private AppMon appMon() {
        return appMon != null ? appMon : ComponentProvider.getApplicationComponent().getAppMon();
    }
}
