package com.meltarix.portal;

import android.app.Application;

import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.modules.MailHostApi;
import com.meltarix.portal.modules.Modules;

public class MailApplication extends Application {

    private MailHostApi hostApi;

    private Modules modules;

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
        hostApi = new MailHostApi(this, ComponentProvider.getApplicationComponent().getPreferences());
        modules = Modules.start(this, hostApi);
    }

    public MailHostApi getHostApi() {
        return hostApi;
    }

    public Modules getModules() {
        return modules;
    }
}
