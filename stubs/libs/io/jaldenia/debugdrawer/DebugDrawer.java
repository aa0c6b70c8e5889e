// Stands in for the debug drawer library's DebugDrawer (io.palaima.debugdrawer, renamed io.jaldenia,
// not on Maven Central): a drawer at the right edge of an Activity that hosts the modules' views, one
// under the other, and tells them when it opens or closes and of the Activity's lifecycle.
package io.jaldenia.debugdrawer;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Arrays;
import java.util.List;

import io.jaldenia.debugdrawer.base.DebugModule;

/**
 * Moves the Activity's first content view into a DrawerLayout, adds a 300dp scrolling end-side
 * panel holding every module's view, and passes drawer open and close events and the Activity's
 * start, resume, pause and stop to each module.
 */
public final class DebugDrawer {

    private DebugDrawer(Activity activity, List<DebugModule> modules) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        DrawerLayout drawer = new DrawerLayout(activity);
        drawer.addView(screen, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (DebugModule module : modules) {
            panel.addView(module.onCreateView(LayoutInflater.from(activity), panel));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(panel);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (300 * activity.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        drawer.addView(scroll, params);
        content.addView(drawer);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                modules.forEach(DebugModule::onOpened);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                modules.forEach(DebugModule::onClosed);
            }
        });
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity started) {
                modules.forEach(DebugModule::onStart);
            }

            @Override
            public void onActivityResumed(@NonNull Activity resumed) {
                modules.forEach(DebugModule::onResume);
            }

            @Override
            public void onActivityPaused(@NonNull Activity paused) {
                modules.forEach(DebugModule::onPause);
            }

            @Override
            public void onActivityStopped(@NonNull Activity stopped) {
                modules.forEach(DebugModule::onStop);
            }

            @Override
            public void onActivityCreated(@NonNull Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity saved, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity destroyed) {
            }
        });
    }

    public static final class Builder {
        private final Activity activity;
        private List<DebugModule> modules = List.of();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder modules(DebugModule... modules) {
            this.modules = Arrays.asList(modules);
            return this;
        }

        public DebugDrawer build() {
            return new DebugDrawer(activity, modules);
        }
    }
}
