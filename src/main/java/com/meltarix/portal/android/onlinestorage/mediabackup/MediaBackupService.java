package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs one auto backup scan (MediaUploader) off the main thread and stops when it is done; stopped
 * early when the last cloud account goes.
 */
public class MediaBackupService extends Service {

    public static void stopService(Context context) {
        context.stopService(new Intent(context, MediaBackupService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            new MediaUploader().startMediaBackup(getApplicationContext());
            stopSelf(startId);
        }, "MediaBackupService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
