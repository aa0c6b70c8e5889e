package com.meltarix.davsync.syncservice;

/**
 * The {@link SyncService} of the contacts: a service names one sync adapter description, and so one authority.
 */
public final class ContactsSyncService extends SyncService
{
}
