package com.rennotra.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start, with Robolectric as the Android host (README): the Application from the
 * manifest, then the launcher activity from the launcher intent; the game's first calls,
 * initSdk(false) and one event; the loopers and the clock run for -Dseconds (default 40), and the app is left
 * halfway. Not a test: the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        int seconds = Integer.getInteger("seconds", 40);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        LauncherActivity activity = (LauncherActivity) controller.get();
        activity.initSdk(false);
        // The game's first event.
        activity.statEngine("game_start", "open", "PanelLoading", "");
        for (int second = 1; second <= seconds; second++) {
            if (second == seconds / 2) {
                controller.pause().stop().destroy();
            }
            for (int step = 0; step < 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
    }
}
