package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;

/**
 * The file and trash screens of the cloud tab, and the tags they are told apart by.
 */
public class ResourceExplorerProvider {

    public Fragment provideResourceExplorerFragmentInstance() {
        return ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
    }

    public String provideResourceExplorerNavigationTag() {
        return ExplorerFragment.ExplorerType.EXPLORER.getTag();
    }

    public Fragment provideTrashExplorerFragmentInstance() {
        return ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.TRASH_EXPLORER);
    }

    public String provideTrashExplorerNavigationTag() {
        return ExplorerFragment.ExplorerType.TRASH_EXPLORER.getTag();
    }
}
