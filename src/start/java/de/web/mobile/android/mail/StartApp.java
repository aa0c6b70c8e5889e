package de.web.mobile.android.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.meltarix.portal.commands.login.AccountSetupCommand;

import stubs.providers.CalendarProviderStandIn;
import stubs.servers.StandInServers;

/**
 * The start command: starts the stand-in servers on 127.0.0.1 (README), Robolectric creates the
 * Application of the manifest, the demo user signs in, then this starts the launcher Activity through its lifecycle as Android would, prints what the screen holds and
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
        // Android's calendar provider, which Robolectric lacks, for the calendar sync
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        // signs in as a user would: the sign-in stand-in knows demo@example.com with the password demo
        System.out.println("Signed in: " + new AccountSetupCommand("demo@example.com", "demo").doCommand().getEmail());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest declares no launcher Activity");
        }
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();

        System.out.println("Started " + context.getClass().getName() + ", showing " + activity.getClass().getName() + ":");
        print(screen, "  ");
        System.out.println("Screenshot: " + screenshot(screen, new File("target/start/screen.png")).getAbsolutePath());

        // Mail 2: the user opens the navigation drawer (its folders from the mail database)
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("Opened the navigation drawer:");
        print(activity.findViewById(R.id.drawer_container), "  ");
        System.out.println("Screenshot: " + screenshot(screen, new File("target/start/drawer.png")).getAbsolutePath());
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
