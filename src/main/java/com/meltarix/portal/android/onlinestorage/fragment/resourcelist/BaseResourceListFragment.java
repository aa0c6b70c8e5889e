package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.PowerManagerHelper;

/**
 * A list of a folder's resources that the cloud tab's back key walks up.
 */
public abstract class BaseResourceListFragment extends Fragment {

    // Filled through BaseResourceListFragment_MembersInjector
    protected Tracker tracker;
    protected Context context;
    protected TransferQueueHelper transferQueueHelper;
    protected OnlineStorageAccountManager onlineStorageAccountManager;
    protected HostApi hostApi;
    protected RxCommandExecutor rxCommandExecutor;
    protected PowerManagerHelper powerManagerHelper;
    protected DevicePerformanceIndicator devicePerformanceIndicator;
    protected FileHandler fileHandler;

    /**
     * @return false at the list's root, where there is nothing to go up to
     */
    public abstract boolean goUp();
}
