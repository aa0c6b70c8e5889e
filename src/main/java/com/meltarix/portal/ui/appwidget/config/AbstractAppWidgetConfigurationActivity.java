package com.meltarix.portal.ui.appwidget.config;

import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.ui.BaseActivity;

import javax.inject.Inject;

/**
 * Base of the home screen widgets' configuration screens, with what their injector fills.
 */
public abstract class AbstractAppWidgetConfigurationActivity extends BaseActivity {

    @Inject
    FolderProviderClient folderProviderClient;
    @Inject
    MailRefresherProvider mailRefresherProvider;
}
