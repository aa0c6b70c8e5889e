package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import androidx.fragment.app.Fragment;

/**
 * A list of a folder's resources that the cloud tab's back key walks up.
 */
public abstract class BaseResourceListFragment extends Fragment {

    /**
     * @return false at the list's root, where there is nothing to go up to
     */
    public abstract boolean goUp();
}
