/*
 * Inflates one layout and wires each entry in ENTRIES to onEntryClicked, using its array index as
 * the screen type. A click passes that type to the host's current main screen when that screen is
 * a SmartDriveFragment. setSelection mirrors the screen on show, and showCloudNotSupportedView
 * swaps the entries for a not-supported notice; both do nothing before the view exists.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The cloud tab's drawer: all files, trash, shares and photos, in SmartDriveFragment's type order.
 */
public class NavigationDrawerFragment extends Fragment {

    public static final String TAG = "OnlineStorageNavigationDrawerFragment";

    /**
     * Each array index is the type passed to switchFragment and setSelection, so reordering the
     * array changes which screen each entry opens.
     */
    private static final int[] ENTRIES = {R.id.drawer_all_files, R.id.drawer_trash, R.id.drawer_shares, R.id.drawer_photos};

    private View entries;
    private View cloudNotSupported;

    public static NavigationDrawerFragment newInstance(Bundle fragmentState) {
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        // The passed state is copied into a new Bundle, so later changes to the caller's bundle do
        // not reach the arguments.
        fragment.setArguments(new Bundle(fragmentState));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment_navigation_drawer, container, false);
        entries = view.findViewById(R.id.drawer_entries);
        cloudNotSupported = view.findViewById(R.id.drawer_cloud_not_supported);
        for (int type = 0; type < ENTRIES.length; type++) {
            // The loop index is copied into an effectively final local so the lambda can capture
            // it; for example, the trash entry gets type 1.
            int selectedType = type;
            view.findViewById(ENTRIES[type]).setOnClickListener(v -> onEntryClicked(selectedType));
        }
        return view;
    }

    private void onEntryClicked(int type) {
        // In any other host activity, a click does nothing and the drawer stays open.
        if (getActivity() instanceof HostActivityApi) {
            HostActivityApi host = (HostActivityApi) getActivity();
            // When the main screen is not a SmartDriveFragment, the drawer only closes.
            if (host.getCurrentMainFragment() instanceof SmartDriveFragment) {
                ((SmartDriveFragment) host.getCurrentMainFragment()).switchFragment(type);
            }
            host.closeDrawer();
        }
    }

    /**
     * Marks the entry of the screen on show; the type indices are SmartDriveFragment's.
     */
    public void setSelection(int type) {
        if (getView() != null) {
            for (int i = 0; i < ENTRIES.length; i++) {
                // Only the entry at the given index is selected; a type outside 0 to 3 clears
                // every entry.
                getView().findViewById(ENTRIES[i]).setSelected(i == type);
            }
        }
    }

    public void showCloudNotSupportedView(boolean show) {
        // entries is null until onCreateView has run, so an earlier call is dropped.
        if (entries != null) {
            entries.setVisibility(show ? View.GONE : View.VISIBLE);
            cloudNotSupported.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
