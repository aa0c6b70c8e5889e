package com.meltarix.portal.injection;

import android.content.Context;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand;
import com.meltarix.portal.ui.HostActivity;

/**
 * The app-wide objects and the injection of the classes Android creates.
 */
public interface ApplicationComponent {

    void inject(HostActivity hostActivity);

    // mail
    void inject(PacsRequestJob pacsRequestJob);

    void inject(RegisterNewsPushCommand command);

    void inject(UnregisterNewsPushCommand command);

    CocosCommandProvider getCocosCommandProvider();

    FeatureManager getFeatureManager();

    Context getApplicationContext();

    MailProviderClient getMailProviderClient();

    AttachmentProviderClient getAttachmentProviderClient();

    MailApplication getMailApplication();

    Preferences getPreferences();
}
