package com.meltarix.portal;

import android.app.Application;

import com.meltarix.portal.injection.ComponentProvider;

public class MailApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
    }
}
