package com.meltarix.portal;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.meltarix.android.pgp.PgpModule;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.injection.ComponentProvider;

public class MailApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
        JobManager.create(this).addJobCreator(new PacsRequestJob.Creator());
        PgpModule.init(this, new MailPgpModulePlugin(ComponentProvider.getApplicationComponent().getPreferences()));
    }
}
