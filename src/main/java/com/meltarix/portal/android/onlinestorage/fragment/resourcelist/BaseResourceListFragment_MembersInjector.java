/*
 * Nine static methods each assign one protected field of BaseResourceListFragment on the given
 * instance, with no checks, so a null argument leaves that field null. The class holds no state
 * and cannot be instantiated. It can write those protected fields only because it shares
 * BaseResourceListFragment's package.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import android.content.Context;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.onlinestorage.utils.PowerManagerHelper;
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator;

/**
 * The static field writes of BaseResourceListFragment that its subclasses' members injectors call,
 * as Dagger generates them.
 */
public final class BaseResourceListFragment_MembersInjector {

    /**
     * Private, so only the static methods are used.
     */
    private BaseResourceListFragment_MembersInjector() {
    }

    public static void injectTracker(BaseResourceListFragment instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    /**
     * Sets the fragment's own context field, which is separate from Fragment's getContext().
     */
    public static void injectContext(BaseResourceListFragment instance, Context context) {
        instance.context = context;
    }

    public static void injectTransferQueueHelper(BaseResourceListFragment instance, TransferQueueHelper transferQueueHelper) {
        instance.transferQueueHelper = transferQueueHelper;
    }

    public static void injectOnlineStorageAccountManager(BaseResourceListFragment instance, OnlineStorageAccountManager onlineStorageAccountManager) {
        instance.onlineStorageAccountManager = onlineStorageAccountManager;
    }

    public static void injectHostApi(BaseResourceListFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }

    public static void injectRxCommandExecutor(BaseResourceListFragment instance, RxCommandExecutor rxCommandExecutor) {
        instance.rxCommandExecutor = rxCommandExecutor;
    }

    public static void injectPowerManagerHelper(BaseResourceListFragment instance, PowerManagerHelper powerManagerHelper) {
        instance.powerManagerHelper = powerManagerHelper;
    }

    public static void injectDevicePerformanceIndicator(BaseResourceListFragment instance, DevicePerformanceIndicator devicePerformanceIndicator) {
        instance.devicePerformanceIndicator = devicePerformanceIndicator;
    }

    /**
     * FileHandler lives in this package, so unlike the other eight types it needs no import.
     */
    public static void injectFileHandler(BaseResourceListFragment instance, FileHandler fileHandler) {
        instance.fileHandler = fileHandler;
    }
}
