/*
 * Android service that builds the LegacySyncAdapter once, when the service is created, and returns
 * that adapter's binder to every bind request.
 */
package com.meltarix.davsync.syncservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * The sync Service through which Android runs the {@link LegacySyncAdapter}.
 */
public final class LegacySyncService extends Service
{
    private LegacySyncAdapter syncAdapter;


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The application context keeps the adapter from holding on to this service instance.
        syncAdapter = new LegacySyncAdapter(getApplicationContext());
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }
}
