/*
 * Builds one sync-setup Intent per authority and keeps only the intents that resolve to a service
 * through the PackageManager, filling in the component of that service. The default authorities
 * are the app's sync adapter authorities for its own account type.
 */
package com.meltarix.davsync.syncservice.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltarix.davsync.R$string;

import java.util.Iterator;

import org.dmfs.iterators.elementary.PresentValues;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;

/**
 * An {@link Iterable} that returns all entry points to the respective sync provider settings.
 */
public final class SetupServiceIntents implements Iterable<Intent> {

    private final Context context;
    private final String accountType;
    private final Iterable<String> authorities;

    public SetupServiceIntents(Context context) {
        // Reads the account type resource twice, once for the field and once to list the sync
        // adapter authorities of that type.
        this(context, context.getString(R$string.account_type), new AppAuthorities(
                context.getString(R$string.account_type)));
    }

    public SetupServiceIntents(Context context, Iterable<String> authorities) {
        this(context, context.getString(R$string.account_type), authorities);
    }

    public SetupServiceIntents(Context context, String accountType, Iterable<String> authorities) {
        // Keeps the application context instead of the caller's context.
        this.context = context.getApplicationContext();
        this.accountType = accountType;
        this.authorities = authorities;
    }

    @Override
    public Iterator<Intent> iterator() {
        // For account type "abc" the category is "com.meltarix.category.account.abc".
        final String category = String.format("com.meltarix.category.account.%s", accountType);
        return new PresentValues<>(new Mapped<>(authority -> {
            Intent intent = new Intent("com.meltarix.action.SYNC_SETUP").addCategory(category).setDataAndType(
                    Uri.parse("content://" + authority), "vnd.com.meltarix/vnd.authority");
            // resolveService returns null when no service matches, so NullSafe yields an absent
            // value and PresentValues skips that authority. Resolution is lazy and runs again on
            // each iteration.
            return new org.dmfs.jems.optional.decorators.Mapped<>(
                    info -> intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)),
                    new NullSafe<>(context.getPackageManager().resolveService(intent, 0)));
        }, authorities.iterator()));
    }
}
