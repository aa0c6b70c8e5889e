package de.web.mobile.android.mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.meltarix.davsync.syncservice.ContactsSyncService;
import com.meltarix.davsync.syncservice.LegacySyncService;
import com.meltarix.davsync.syncservice.SyncService;
import com.meltarix.portal.commands.login.AccountSetupCommand;

import stubs.providers.CalendarProviderStandIn;
import stubs.providers.ContactsProviderStandIn;
import stubs.servers.StandInServers;

/**
 * The start command: starts the stand-in servers on 127.0.0.1 (README), Robolectric creates the
 * Application of the manifest, the demo user signs in, Android's sync framework runs the calendar and contacts sync of the account
 * the sign-in set up, then this starts the launcher Activity through its lifecycle as Android would, prints what the screen holds and
 * writes a screenshot to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers.main(new String[0]);
        Context context = RuntimeEnvironment.getApplication();
        // Android's calendar and contacts providers, which Robolectric lacks, for the calendar and contacts sync
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(ContactsContract.AUTHORITY);
        // signs in as a user would: the sign-in stand-in knows demo@brand1.example with the password demo
        System.out.println("Signed in: " + new AccountSetupCommand("demo@brand1.example", "demo").doCommand().getEmail());
        syncAsAndroidWould(context);
        // Mail sync: the job manager's run of the mail sync MailApplication scheduled (Robolectric runs no jobs)
        System.out.println("Scheduled: " + com.evernote.android.job.JobManager.instance()
                .getAllJobRequestsForTag(com.meltarix.portal.evernotejob.MailSyncJob.TAG));
        new com.meltarix.portal.evernotejob.MailSyncJob().syncAccounts();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest declares no launcher Activity");
        }
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();

        System.out.println("Started " + context.getClass().getName() + ", showing " + activity.getClass().getName() + ":");
        print(screen, "  ");
        System.out.println("Screenshot: " + screenshot(screen, new File("target/start/screen.png")).getAbsolutePath());

        // The user opens the navigation drawer (its folders from the mail database)
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("Opened the navigation drawer:");
        print(activity.findViewById(R.id.drawer_container), "  ");
        System.out.println("Screenshot: " + screenshot(screen, new File("target/start/drawer.png")).getAbsolutePath());

        // Cloud: the user closes the drawer and taps the bottom navigation's cloud tab (FileModule's SmartDriveFragment)
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
        activity.findViewById(R.id.tab_cloud).performClick();
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        System.out.println("Opened the cloud tab:");
        print(activity.findViewById(R.id.module_container), "  ");
        System.out.println("Screenshot: " + screenshot(screen, new File("target/start/cloud.png")).getAbsolutePath());
        // Tracking adapter: the tab switch's pixel, with the labels of the app's TrackingModulePlugin
        java.util.List<String> pixels = com.meltarix.portal.android.mail.tracking.Tracker.getSentPixels();
        System.out.println("Tracked: " + pixels.get(pixels.size() - 1));

        // Debug drawer: HostActivity as a debug build (its manifest debuggable) starts it, the user opens it at the right edge
        context.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        Activity debug = Robolectric.buildActivity(activityClass(launch), launch).setup().visible().get();
        View debugScreen = debug.getWindow().getDecorView();
        ((androidx.drawerlayout.widget.DrawerLayout) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0))
                .openDrawer(androidx.core.view.GravityCompat.END, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("Opened the debug drawer:");
        print((View) debug.findViewById(R.id.debug_iba_timeout).getParent(), "  ");
        System.out.println("Screenshot: " + screenshot(debugScreen, new File("target/start/debug.png")).getAbsolutePath());
    }

    /**
     * What Android's sync framework does for the accounts the sign-in made syncable: binds the sync Service of the manifest for the
     * account type and authority and starts one sync through its binder (Robolectric does not run ContentResolver.requestSync).
     */
    private static void syncAsAndroidWould(Context context) throws Exception {
        AccountManager accounts = AccountManager.get(context);
        for (Account account : accounts.getAccountsByType(context.getString(R.string.account_type))) {
            sync(context, SyncService.class, account, CalendarContract.AUTHORITY);
            print(context, CalendarContract.Events.CONTENT_URI.buildUpon()
                            .appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, account.name)
                            .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, account.type).build(),
                    CalendarContract.Events.TITLE, null);
            sync(context, ContactsSyncService.class, account, ContactsContract.AUTHORITY);
            printContacts(context, account);
        }
        for (Account account : accounts.getAccountsByType(context.getString(R.string.legacy_account_type))) {
            sync(context, LegacySyncService.class, account, ContactsContract.AUTHORITY);
            printContacts(context, account);
        }
    }

    private static void sync(Context context, Class<? extends Service> service, Account account, String authority) throws Exception {
        System.out.println("Sync of " + authority + " for " + account.name + " (" + account.type + ") from "
                + AccountManager.get(context).getUserData(account, authority + ".uri") + ", syncable "
                + ContentResolver.getIsSyncable(account, authority) + ", automatic " + ContentResolver.getSyncAutomatically(account, authority));
        Intent bind = new Intent("android.content.SyncAdapter").setClass(context, service);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(service, bind).create().get().onBind(bind));
        BlockingQueue<SyncResult> finished = new LinkedBlockingQueue<>();
        // the adapter takes calls from the system only, as the sync framework makes them
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
                System.out.println("  still syncing");
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, authority, account, new Bundle());
        ShadowBinder.reset();
        // the sync thread's AccountManager calls answer on the main looper, which this thread runs
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
        SyncResult result;
        while ((result = finished.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (result == null) {
            throw new IllegalStateException("the sync of " + authority + " did not finish");
        }
        System.out.println(result.hasError() ? "  failed: " + result.toDebugString() : "  done");
    }

    private static void printContacts(Context context, Account account) {
        Cursor raw = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, account.type}, null);
        try (raw) {
            while (raw.moveToNext()) {
                print(context, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1, ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                        + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", raw.getString(0));
            }
        }
    }

    private static void print(Context context, android.net.Uri uri, String column, String selection, String... arguments) {
        try (Cursor rows = context.getContentResolver().query(uri, new String[]{column}, selection, arguments, null)) {
            while (rows.moveToNext()) {
                System.out.println("  on the device: " + rows.getString(0));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static File screenshot(View screen, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
