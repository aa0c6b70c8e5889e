/*
 * Starts an upsell flow from one of three entry points, each of which reads its own URI and
 * campaign name from string resources. `startUpselling` routes on the URI scheme. An "ottjump" URI
 * goes to an `OTTJumpHandler` built for the host's currently selected account and the activity's
 * fragment manager. Any other URI opens through the custom-tabs launcher.
 */
package com.meltarix.portal.android.onlinestorage.upselling;

import androidx.fragment.app.FragmentActivity;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.pcl.OTTJumpHandler;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import java.net.URI;

import javax.inject.Inject;

public class UpsellingPerformer {

    @Inject
    CustomTabsLauncher customTabsLauncher;
    @Inject
    HostApi hostApi;

    public UpsellingPerformer() {
        // Fills both `@Inject` fields from the application component; they stay null until this
        // runs, so the component must already exist when this class is constructed.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public void startUpsellingFromInfoScreen(FragmentActivity activity) {
        startUpselling(activity, activity.getString(R.string.cloud_account_info_upselling_uri),
                activity.getString(R.string.cloud_ott_upsell_campaign_account_info));
    }

    public void startUpsellingFromUploadQueue(FragmentActivity activity) {
        startUpselling(activity, activity.getString(R.string.cloud_upload_queue_upselling_uri),
                activity.getString(R.string.cloud_ott_upsell_campaign_upload_queue));
    }

    public void startUpsellingFromNotification(FragmentActivity activity) {
        startUpselling(activity, activity.getString(R.string.cloud_notification_upselling_uri),
                activity.getString(R.string.cloud_ott_upsell_campaign_notifications));
    }

    private void startUpselling(FragmentActivity activity, String uriStr, String campaign) {
        // A null URI string skips the scheme check and is passed on to the custom-tab launcher.
        // `URI.create` throws `IllegalArgumentException` for a string that is not a valid URI.
        if (uriStr != null && "ottjump".equals(URI.create(uriStr).getScheme())) {
            new OTTJumpHandler(
                    hostApi.getCurrentSelectedAccount(),
                    activity.getSupportFragmentManager())
                    .doOTTJump(uriStr, campaign);
        } else {
            customTabsLauncher.launch(uriStr, activity);
        }
    }
}
