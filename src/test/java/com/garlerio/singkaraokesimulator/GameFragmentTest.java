/*
 * Checks the game screen opened by the start button. It covers choosing tracks and the locked
 * second track, looped playback, recording to GameFragment.BASE_PATH and its release on pause, the
 * OK gate to the end screen, the unlock dialog with its rewarded video, and the chain of back
 * steps. The tests read GameFragment fields directly and judge views by text colour or by the
 * drawable resource Robolectric records for a background.
 */
package com.garlerio.singkaraokesimulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class GameFragmentTest extends AppTest {
    GameFragment game;

    @Before
    public void openGame() {
        touch(R.id.imageViewStart);
        game = (GameFragment) fragment("game_fragment");
    }

    private int textColor(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenTrackTurnsRedAndLockedTrackOpensDialog() {
        click(R.id.imageViewTrack1);
        assertEquals(Color.RED, textColor(R.id.imageViewTrack1));
        assertEquals(Color.WHITE, textColor(R.id.imageViewTrack2));

        // Track 2 is locked at first, so the click opens the dialog and the chosen track stays 1.
        click(R.id.imageViewTrack2);
        assertTrue(fragment("dialog_fragment").isVisible());
        assertEquals(Color.RED, textColor(R.id.imageViewTrack1));
        assertEquals(1, game.mTrack);
    }

    @Test
    public void playLoopsChosenTrack() {
        click(R.id.imageViewPlay);
        // No track is chosen at launch, so play only warns with a toast.
        assertEquals(activity.getString(R.string.track), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isPlay);

        // The raw resource URI the fragment plays must be registered, or ShadowMediaPlayer rejects
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://"
                + activity.getPackageName() + "/" + R.raw.track1)), new ShadowMediaPlayer.MediaInfo());
        click(R.id.imageViewTrack1);
        click(R.id.imageViewPlay);
        MediaPlayer player = game.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        click(R.id.imageViewPlay);
        assertFalse(player.isPlaying());
    }

    @Test
    public void recordWritesTakeAndPauseStopsIt() {
        click(R.id.imageViewRec);
        // The shadow records the state and output path the fragment gave the recorder.
        ShadowMediaRecorder recorder = shadowOf(game.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(GameFragment.BASE_PATH, recorder.getOutputPath());
        assertTrue(new File(GameFragment.BASE_PATH).exists());

        // Pausing must release the recorder and clear the field, and resume brings the screen back
        // so OK can be tried on the shortened take.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(game.mediaRecorder);
        controller.resume();

        touch(R.id.imageViewOK);
        assertTrue(fragment("end_fragment").isVisible());
    }

    @Test
    public void recordShowsToastWhenFileCannotBeMade() throws Exception {
        // The take's folder is swapped for a plain file of the same name so the recorder's output
        // cannot be created. Parents are made first so createNewFile can succeed, and earlier
        // takes are deleted because a folder with files in it will not delete.
        File folder = new File(GameFragment.BASE_PATH).getParentFile();
        folder.getParentFile().mkdirs();
        File[] takes = folder.listFiles();
        if (takes != null) {
            for (File take : takes) {
                take.delete();
            }
        }
        folder.delete();
        assertTrue(folder.createNewFile());
        try {
            click(R.id.imageViewRec);
            assertEquals(activity.getString(R.string.no_save), ShadowToast.getTextOfLatestToast());
        } finally {
            folder.delete();
        }
    }

    @Test
    public void okOpensEndScreenOnlyAfterRecording() {
        touch(R.id.imageViewOK);
        assertEquals(activity.getString(R.string.rec), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("end_fragment"));

        click(R.id.imageViewRec);
        click(R.id.imageViewRec);
        touch(R.id.imageViewOK);
        assertTrue(fragment("end_fragment").isVisible());
        // One interstitial was shown when start opened this screen and one when OK opened the end
        // screen.
        assertEquals(2, logged("interstitial shown"));
    }

    @Test
    public void dialogNoClosesAndYesUnlocksTrackTwo() {
        click(R.id.imageViewTrack2);
        touch(R.id.imageViewNO);
        assertNull(fragment("dialog_fragment"));
        // NO leaves the track locked, so its background is still btn_track.
        assertEquals(R.drawable.btn_track, background(R.id.imageViewTrack2));

        click(R.id.imageViewTrack2);
        touch(R.id.imageViewYES);
        assertEquals(1, logged("rewarded video shown"));
        assertNull(fragment("dialog_fragment"));
        // YES unlocks track 2: it gets the new background, and a click now chooses it instead of
        // reopening the dialog.
        assertEquals(R.drawable.btn_track_2, background(R.id.imageViewTrack2));
        click(R.id.imageViewTrack2);
        assertEquals(Color.RED, textColor(R.id.imageViewTrack2));

        // Back removes this game fragment and start opens it again, and track 2 staying unlocked
        // shows the unlock outlives the fragment.
        touch(R.id.imageViewBack);
        touch(R.id.imageViewStart);
        assertEquals(R.drawable.btn_track_2, background(R.id.imageViewTrack2));
        click(R.id.imageViewTrack2);
        assertNull(fragment("dialog_fragment"));
        assertEquals(Color.RED, textColor(R.id.imageViewTrack2));
    }

    @Test
    public void backClosesDialogThenReturnsToStartThenLeaves() {
        click(R.id.imageViewTrack2);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(fragment("dialog_fragment"));
        assertTrue(fragment("game_fragment").isVisible());

        touch(R.id.imageViewBack);
        assertTrue(fragment("start_fragment").isVisible());
        assertNull(fragment("game_fragment"));

        // With the back stack empty again, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
