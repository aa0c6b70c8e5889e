/*
 * Checks that SetupServiceIntents gives an explicit intent only for a sync authority that both has
 * the app's account type and has a service answering the setup filter. The shadow resolver is
 * given three sync adapter types and the shadow package manager gets one service. That service's
 * filter must match the action, the account-type category, the content scheme with the authority,
 * and the data type.
 */
package com.meltarix.davsync.syncservice.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class SetupServiceIntentsTest
{
    @Test
    public void onlyAuthoritiesOfTheAppsAccountTypeWithAResolvedSetupServiceGiveAnExplicitIntent() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        String accountType = context.getString(com.meltarix.davsync.R$string.account_type);
        // Calendar and contacts use the app's account type and notes uses another one; only
        // calendar gets a matching service below.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("com.android.calendar", accountType, true, true),
                new SyncAdapterType("com.android.contacts", accountType, true, true),
                new SyncAdapterType("com.example.notes", "com.example.account", true, true) });
        ComponentName setup = new ComponentName(context, "com.example.CalendarSetupService");
        IntentFilter filter = new IntentFilter("com.meltarix.action.SYNC_SETUP");
        filter.addCategory("com.meltarix.category.account." + accountType);
        filter.addDataScheme("content");
        filter.addDataAuthority("com.android.calendar", null);
        filter.addDataType("vnd.com.meltarix/vnd.authority");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(setup);
        shadowOf(context.getPackageManager()).addIntentFilterForService(setup, filter);

        List<Intent> intents = new ArrayList<>();
        // The object is iterated directly, and each element is one intent.
        for (Intent intent : new SetupServiceIntents(context))
        {
            intents.add(intent);
        }

        assertEquals(1, intents.size());
        assertEquals("content://com.android.calendar", intents.get(0).getData().toString());
        assertEquals(setup, intents.get(0).getComponent());
    }
}
