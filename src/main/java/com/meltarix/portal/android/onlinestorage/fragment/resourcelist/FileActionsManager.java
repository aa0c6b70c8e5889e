package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

/**
 * The folder moves of a resource list: into a tapped folder and back up, each listed anew; the
 * list's dialogs come from its UiManager.
 */
public class FileActionsManager {

    private final NavigationManager navigationManager;
    private final UiManager uiManager;
    private final ContentManager contentManager;

    public FileActionsManager(NavigationManager navigationManager, UiManager uiManager, ContentManager contentManager) {
        this.navigationManager = navigationManager;
        this.uiManager = uiManager;
        this.contentManager = contentManager;
    }

    void openFolder(Resource folder) {
        navigationManager.goDown(new NavigationSegment(folder));
        contentManager.load();
    }

    boolean goUp() {
        boolean wentUp = navigationManager.goUp();
        if (wentUp) {
            contentManager.load();
        }
        return wentUp;
    }
}
