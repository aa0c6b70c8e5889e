package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

/**
 * The cloud tab's main file list: back at its root leaves the app.
 */
public abstract class ResourceListFragment extends BaseResourceListFragment {
}
