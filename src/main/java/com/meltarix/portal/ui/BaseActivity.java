package com.meltarix.portal.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The app's screens. Each subclass is injected by its own members injector, which fills these
 * fields too.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Inject
    Tracker trackerHelper;
    @Inject
    Preferences preferences;
    @Inject
    LauncherBadge launcherBadge;
    @Inject
    PayMailManager payMailManager;
    @Inject
    BillingUserInventory billingUserInventory;
    @Inject
    RxCommandExecutor rxCommandExecutor;
    @Inject
    ReachTracker reachTracker;
    @Inject
    PinLockManager pinLockManager;
    @Inject
    CrashManager crashManager;
    @Inject
    TGPStatusProvider tgpStatusProvider;

    @Override
    protected void onResume() {
        super.onResume();
        pinLock().onScreenResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pinLock().onScreenPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pinLock().onScreenStopped(this);
    }

    // Not every screen is injected; the lock keeps its state in its own storage.
    private PinLockManager pinLock() {
        if (pinLockManager == null) {
            pinLockManager = new PinLockManager();
        }
        return pinLockManager;
    }

    /**
     * Makes the layout's R.id.toolbar the action bar; call it after setContentView.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The name the screen is tracked under.
     */
    public abstract String getScreenName();
}
