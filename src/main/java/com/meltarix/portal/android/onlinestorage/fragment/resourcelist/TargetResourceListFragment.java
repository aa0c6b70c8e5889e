package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

/**
 * A folder list without the options menu, where a copy or move picks its target folder.
 */
public class TargetResourceListFragment extends ResourceListWithOptionsMenuFragment {
}
