/*
 * Base for the app's Robolectric tests: before each test it opens MainActivity from the package's
 * launcher intent and keeps its controller and activity, and after each test it restores
 * EndFragment's file name. The helpers press, touch and click drive views, and touch and click
 * then idle the main looper so posted work such as fragment transactions finishes before the test
 * asserts. fragment looks screens up by tag, and logged counts ad events.
 */
package com.garlerio.singkaraokesimulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity the way the launcher does and drives its views as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // Both paths are read from the external storage folder, which Robolectric makes anew for
        // each test: load the two classes together so that they name the same folder.
        assertEquals(EndFragment.DIRECTORY + "track.mp3", GameFragment.BASE_PATH);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void resetFileName() {
        // fileName is static, so a rename made in one test would otherwise carry into the next.
        EndFragment.fileName = "track.mp3";
    }

    void press(int id) {
        // Sends DOWN only and runs no looper, for views that act on a press alone.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    void touch(int id) {
        press(id);
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    long logged(String message) {
        // Matched by prefix because interstitial messages end with the ad unit id.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith(message)).count();
    }
}
