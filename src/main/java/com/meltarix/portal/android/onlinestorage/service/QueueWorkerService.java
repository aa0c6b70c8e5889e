/*
 * Runs RestFS operations one intent at a time on the IntentService worker thread, optionally as a
 * foreground service. onHandleIntent chooses the action by extras: a single
 * AbstractRestFSOperation, a CompoundOperation, or a stop request, checked in that order. Both
 * onOperation overloads look up the operation's account. They post a network error event when the
 * operation needs a missing connection, and otherwise run it under a partial wake lock. Each posts
 * either an OperationFinishedEvent or the SmartDriveException on the default EventBus.
 */
package com.meltarix.portal.android.onlinestorage.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractOptimisticOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CompoundOperation;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * A service that can perform asynchronous operations without user interaction.
 * An intent carries either a single operation to be performed in the background
 * or a stop request; background starts run the service in the foreground.
 */
public class QueueWorkerService extends IntentService {

    /**
     * Extra set by stopService; onHandleIntent stops the service when an intent carries it and no
     * operation.
     */
    private static final String KEY_STOP = "key_stop";

    @Inject
    NetworkUtils networkUtils;

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;

    @Inject
    FileNotificationManager fileNotificationManager;

    public QueueWorkerService() {
        super("QueueWorkerService");
        // Injection runs in the constructor, so the fields are set before onCreate and
        // onHandleIntent run.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * An unknown account ends the call without posting any event. The wake lock is created before
     * the network check but acquired only after it, so the early return leaves nothing to release.
     */
    protected void onOperation(AbstractRestFSOperation operation) {
        OnlineStorageAccount account = onlineStorageAccountManager.getAccount(operation.getAccountId());
        if (account != null) {
            SmartDriveCommunicator smartDriveCommunicator = account.getRestFsClient().getSmartDriveCommunicator();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "onlinestorage:QueueWorkerServiceLock");

            if (operation.requiresNetwork() && !networkUtils.hasActiveNetworkConnection()) {
                EventBus.getDefault().post(
                        new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR));
                return;
            }

            try {
                // Held for at most 10 minutes (600000 ms) even if the request hangs. The finally
                // block releases it both on success and on SmartDriveException.
                wakeLock.acquire(TimeUnit.MINUTES.toMillis(10));
                // Optimistic operations take their own request path on the communicator; all other
                // operations go through performOperation.
                if (operation instanceof AbstractOptimisticOperation) {
                    smartDriveCommunicator.performOptimisticOperationRequest(
                            (AbstractOptimisticOperation) operation);
                } else {
                    smartDriveCommunicator.performOperation(operation);
                }

                // Success is posted only when no SmartDriveException was thrown. Any other
                // exception skips both events but still releases the wake lock.
                EventBus.getDefault().post(OperationFinishedEvent.createSuccess(operation));
            } catch (SmartDriveException smartDriveException) {
                Timber.w(smartDriveException, "Could not perform operation %s", operation);
                EventBus.getDefault().post(smartDriveException);
            } finally {
                wakeLock.release();
            }
        }
    }

    /**
     * Same flow as the single-operation overload, except that the compound operation runs its own
     * requests against the communicator.
     */
    protected void onOperation(CompoundOperation operation) {
        OnlineStorageAccount account = onlineStorageAccountManager.getAccount(operation.getAccountId());
        if (account != null) {
            SmartDriveCommunicator smartDriveCommunicator = account.getRestFsClient().getSmartDriveCommunicator();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "onlinestorage:QueueWorkerServiceLock");

            if (operation.requiresNetwork() && !networkUtils.hasActiveNetworkConnection()) {
                EventBus.getDefault().post(
                        new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR));
                return;
            }

            try {
                wakeLock.acquire(TimeUnit.MINUTES.toMillis(10));
                operation.performRequest(smartDriveCommunicator);
                EventBus.getDefault().post(OperationFinishedEvent.createSuccess(operation));
            } catch (SmartDriveException smartDriveException) {
                Timber.w(smartDriveException, "Could not perform operation %s", operation);
                EventBus.getDefault().post(smartDriveException);
            } finally {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Timber.e("handled intent is NULL");
            return;
        }

        // Only intents flagged IS_BACKGROUND enter the foreground, under notification id 2339. The
        // stopForeground call at the end runs for every non-null intent.
        boolean isBackgroundService = intent.getBooleanExtra("IS_BACKGROUND", false);
        if (isBackgroundService) {
            String title = getString(R.string.cloud_queue_worker_service_notification_title);
            String text = getString(R.string.cloud_queue_worker_service_notification_text);
            Notification notification = fileNotificationManager.buildBackgroundInfoNotification(title, text);

            startForeground(2339, notification);
        }

        // The extras are checked in order, so an intent that holds both operation kinds runs only
        // the RestFS one.
        if (intent.hasExtra("com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION")) {
            onOperation((AbstractRestFSOperation) intent.getParcelableExtra("com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION"));
        } else if (intent.hasExtra("com.meltarix.portal.android.onlinestorage.KEY_COMPOUND_OPERATION")) {
            onOperation((CompoundOperation) intent.getParcelableExtra("com.meltarix.portal.android.onlinestorage.KEY_COMPOUND_OPERATION"));
        } else if (intent.hasExtra(KEY_STOP)) {
            stopSelf();
        }

        stopForeground(true);
    }

    /**
     * Builds an intent naming this class with KEY_STOP set and passes it to Context.stopService.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, QueueWorkerService.class);
        intent.putExtra(KEY_STOP, true);

        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.v("called onCreate");
    }

    @Override
    public void onDestroy() {
        Timber.v("called onDestroy");
        super.onDestroy();
    }
}
