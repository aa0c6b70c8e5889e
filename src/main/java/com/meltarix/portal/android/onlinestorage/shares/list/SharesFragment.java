/*
 * Hosts the shares screen: a two-page ViewPager with tabs, one page for shares the user created
 * and one for shares made with them, and it updates the host toolbar and sends a tracking event
 * for the page being shown. onCreate injects the tracker and keeps the activity as HostActivityApi
 * when it implements it. onCreateView builds the pager, and onResume then sets up the toolbar and
 * the page tracking. Page selections are passed on to registered PageChangeListeners, and the
 * pager adapter reuses the same position constants as the tracking code.
 */
package com.meltarix.portal.android.onlinestorage.shares.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.onlinestorage.fragment.HostTabSelectionListener;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.HostHelper;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class SharesFragment extends Fragment implements HostTabSelectionListener, Tagable {

    public static final String TAG = "SharesFragment";

    /**
     * Pager positions shared by the adapter, the page titles and trackSelectedTab, so they must
     * stay 0 and 1 to match getCount.
     */
    public static final int SHARED_BY_ME_TAB = 0;

    public static final int SHARED_WITH_ME_TAB = 1;

    @Inject
    Tracker tracker;

    @Inject
    ExceptionHelper exceptionHelper;

    /**
     * A set, so registering the same listener twice gives one callback per page change, in no set
     * order.
     */
    private final Set<PageChangeListener> pageChangeListeners = new HashSet<>();

    private HostActivityApi hostActivityApi;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Tracking listener for the current view's pager; it stays null until the first onResume after
     * onCreateView.
     */
    private ViewPager.OnPageChangeListener listener;

    public void addPageChangeListener(PageChangeListener toAdd) {
        pageChangeListeners.add(toAdd);
    }

    public void removePageChangeListener(PageChangeListener toRemove) {
        pageChangeListeners.remove(toRemove);
    }

    /**
     * The host calls this when it switches to this fragment's tab, so the toolbar is reset without
     * waiting for onResume.
     */
    @CallSuper
    @Override
    public void onThisTabSelected() {
        setupActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, because tracking uses the injected tracker.
        ComponentProvider.getApplicationComponent().inject(this);

        // If the activity is not a HostActivityApi, the field stays null and is passed to
        // HostHelper.isCloudTabSelected as null.
        if (getActivity() instanceof HostActivityApi) {
            hostActivityApi = (HostActivityApi) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment_shares, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        setupViewPager();
        // A new view has a new pager, so clearing this makes the next onResume register the
        // tracking listener on that pager.
        listener = null;

        return view;
    }

    private void setupViewPager() {
        viewPager.setAdapter(new SharesPagerAdapter(getChildFragmentManager(), getContext()));
        // This listener stays registered for the fragment's lifetime and only fans the selection
        // out to pageChangeListeners; tracking is added separately.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyPageSelected();
            }
        });

        // Runs after setAdapter so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void notifyPageSelected() {
        for (PageChangeListener pageChangeListener : pageChangeListeners) {
            pageChangeListener.onPageChanged();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        setupPixelTracking();
    }

    /**
     * On the first resume after a view is built, this only registers the listener, since the first
     * page is tracked from instantiateItem. On later resumes the listener already exists, so the
     * page showing again is tracked at once, for example page 1 if the user left on "shared with
     * me".
     */
    private void setupPixelTracking() {
        if (listener == null) {
            listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackSelectedTab(position);
                }
            };
            viewPager.addOnPageChangeListener(listener);
        } else {
            trackSelectedTab(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions other than 0 and 1 send nothing.
     */
    private void trackSelectedTab(int position) {
        if (position == SHARED_BY_ME_TAB) {
            tracker.callTracker(TrackerSection.PI_SHARE_SHARED_BY_ME);
        } else if (SHARED_WITH_ME_TAB == position) {
            tracker.callTracker(TrackerSection.PI_SHARE_SHARED_WITH_ME);
        }
    }

    private void setupActionBar() {
        if (HostHelper.isCloudTabSelected(hostActivityApi)) {
            hostActivityApi.updateToolbarTitle(getActivity().getString(R.string.cloud_drawer_menu_shares));
            // Elevation is set to 0 when the host is not in all-in-one mode; in that mode it is
            // set only while this fragment is visible.
            if (!ComponentProvider.getApplicationComponent().getHostApi().isAllInOne() || isVisible()) {
                hostActivityApi.setToolbarElevation(0f);
            }
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Removes both the notifier and the tracking listener from the pager.
        viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    private class SharesPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixed page count, so the pager only asks getItem for positions 0 and 1.
         */
        private static final int NUM_ITEMS = 2;

        private final String sharedByMeTabTitle;
        private final String sharedWithMeTabTitle;

        SharesPagerAdapter(FragmentManager fragmentManager, @NonNull Context context) {
            super(fragmentManager);

            sharedByMeTabTitle = context.getResources().getString(R.string.cloud_shares_tab_shared_by_me);
            sharedWithMeTabTitle = context.getResources().getString(R.string.cloud_shares_tab_shared_with_me);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager sends no page-selected event for the page it starts on, so the first page
            // is tracked here each time the adapter instantiates it.
            if (position == SHARED_BY_ME_TAB) {
                trackSelectedTab(position);
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case SHARED_BY_ME_TAB:
                    return InternalSharesFragment.newInstance();
                case SHARED_WITH_ME_TAB:
                    return ExternalSharesFragment.newInstance();
                // Unreachable while getCount returns 2, and it fails fast if a position is added
                // without a page.
                default:
                    throw new RuntimeException("Tab is not defined");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == SHARED_BY_ME_TAB) {
                return sharedByMeTabTitle;
            } else if (position == SHARED_WITH_ME_TAB) {
                return sharedWithMeTabTitle;
            } else {
                return "";
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }

    @Override
    public String getNavigationTag() {
        return TAG;
    }

    public interface PageChangeListener {
        void onPageChanged();
    }
}
