/*
 * Starts whatever activity the manifest's launcher intent names and expects it to be the host
 * screen created through MailApplication. It checks that the toolbar sits inside the drawer
 * layout, that the title is the app name, and that the drawer is closed. Every @Inject field
 * declared on HostActivity and its superclasses up to BaseActivity is checked for a value. The
 * injected preferences must be the application component's own instance.
 */
package com.meltarix.portal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.injection.ComponentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void theLauncherIntentStartsTheHostScreenInjectedThroughTheApplicationsComponent() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MailApplication);
        // The launch intent comes from the app's manifest, so this test follows whichever activity
        // is declared as the launcher.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The named class must be an Activity; otherwise asSubclass throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // The cast fails unless the launcher is HostActivity or one of its subclasses.
        HostActivity activity = (HostActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertSame(activity.findViewById(R.id.toolbar), activity.findViewById(R.id.drawer_layout).findViewById(R.id.toolbar));
        assertEquals(application.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertNotNull(drawer.findViewById(R.id.drawer_container));
        assertFalse(activity.isDrawerOpened());
        // The loop climbs from HostActivity through BaseActivity inclusive and stops at
        // BaseActivity's superclass. The field name is the assertion message, so a failure names
        // the field that was not injected.
        for (Class<?> type = HostActivity.class; type != BaseActivity.class.getSuperclass(); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    field.setAccessible(true);
                    assertNotNull(field.getName(), field.get(activity));
                }
            }
        }
        assertSame(ComponentProvider.getApplicationComponent().getPreferences(), activity.preferences);
    }
}
