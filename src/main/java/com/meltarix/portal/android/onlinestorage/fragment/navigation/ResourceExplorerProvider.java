package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment;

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
        return new TrashListFragment();
    }

    public String provideTrashExplorerNavigationTag() {
        return TrashListFragment.TAG;
    }
}
