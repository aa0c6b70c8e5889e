package com.meltarix.davsync.syncservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * The service through which Android's sync framework reaches the {@link SyncAdapter} for the calendar; {@link ContactsSyncService}
 * does for the contacts.
 */
public class SyncService extends Service
{
    private SyncAdapter syncAdapter;


    @Override
    public void onCreate()
    {
        super.onCreate();
        syncAdapter = new SyncAdapter(getApplicationContext());
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }
}
