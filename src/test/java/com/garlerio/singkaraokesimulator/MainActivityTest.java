/*
 * Checks MainActivity itself: the start screen and ad setup at launch, that recreation keeps a
 * single fragment, that the start button puts the game on the back stack after an interstitial,
 * that the link button opens a web page, and that a touch plays the hit sound on the activity's
 * SoundPool.
 */
package com.garlerio.singkaraokesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.ads.UnityAds;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsStartScreen() {
        assertTrue(fragment("start_fragment").isVisible());
        // The start screen sits outside the back stack, so pressing back there leaves the app.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, logged("interstitial loaded"));
        assertTrue(UnityAds.isInitialized());

        // A rotation brings back the saved start screen and adds no second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void startButtonOpensGameAfterInterstitial() {
        touch(R.id.imageViewStart);

        assertTrue(fragment("game_fragment").isVisible());
        assertTrue(((GameFragment) fragment("game_fragment")).mLock1);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, logged("interstitial shown"));
        // Closing the interstitial asks for the next one.
        assertEquals(2, logged("interstitial loaded"));
    }

    @Test
    public void linkButtonOpensMakersPage() {
        touch(R.id.imageViewLink);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.garlerio), intent.getDataString());
    }

    @Test
    public void buttonPlaysHitSound() {
        // Sounds played during launch are cleared so only the link touch counts.
        shadowOf(activity.soundPool).clearPlayed();

        touch(R.id.imageViewLink);

        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.hit));
    }
}
