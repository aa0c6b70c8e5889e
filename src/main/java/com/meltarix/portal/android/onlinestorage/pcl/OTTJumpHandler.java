package com.meltarix.portal.android.onlinestorage.pcl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import timber.log.Timber;

/**
 * Opens an "ottjump:" link, whose scheme-specific part is the target page, for the host's
 * account: the target gets the campaign and the account's login name as its login hint. The page
 * opens at once, so nothing waits in the caller's fragments.
 */
public class OTTJumpHandler {

    private final HostAccount account;

    public OTTJumpHandler(HostAccount account, FragmentManager fragmentManager) {
        this.account = account;
    }

    public void doOTTJump(String uri, String campaign) {
        Uri target = Uri.parse(Uri.parse(uri).getSchemeSpecificPart());
        Uri.Builder jump = target.buildUpon().appendQueryParameter("campaign", campaign);
        if (account != null) {
            jump.appendQueryParameter("login_hint", account.getLoginName());
        }
        Context context = ComponentProvider.getApplicationComponent().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, jump.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No browser for %s", target);
        }
    }
}
