/*
 * Checks the end screen reached after one recorded take. The @Before opens the game, clicks record
 * twice to start and stop a take, confirms with OK and keeps the EndFragment found by tag. The
 * tests then cover playback and the bar that pulses with its visualizer, renaming the take from
 * the name field, sharing to any app or to one package, banner loads and going back. They read
 * fragment fields directly and reach the private visualizer through ReflectionHelpers.
 */
package com.garlerio.singkaraokesimulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class EndFragmentTest extends AppTest {
    EndFragment end;

    @Before
    public void recordTake() {
        // StartFragment acts on raw touch events, which performClick never sends, so the start
        // button needs touch, while the record button is driven by click.
        touch(R.id.imageViewStart);
        click(R.id.imageViewRec);
        // The second click stops the take, and OK only opens this screen once something was
        // recorded.
        click(R.id.imageViewRec);
        touch(R.id.imageViewOK);
        end = (EndFragment) fragment("end_fragment");
    }

    private int image(int id) {
        // Robolectric records the resource a drawable came from, so the play button's state is
        // read from which image it shows.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent share() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("audio/mpeg", intent.getType());
        assertEquals(activity.getString(R.string.share), intent.getStringExtra(Intent.EXTRA_TEXT));
        return intent;
    }

    @Test
    public void playPulsesBarUntilStoppedOrDone() {
        // Without media info for this path, ShadowMediaPlayer rejects the data source the fragment
        // sets.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EndFragment.DIRECTORY + EndFragment.fileName),
                new ShadowMediaPlayer.MediaInfo());
        press(R.id.imageViewPlay);
        assertTrue(end.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play2, image(R.id.imageViewPlay));

        ShadowVisualizer visualizer = shadowOf((Visualizer) ReflectionHelpers.getField(end, "audioOutput"));
        // A device captures a waveform of its own default size; the shadow's default is empty.
        ReflectionHelpers.setField(visualizer, "captureSize", 1);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // A single captured byte of 0, which the fragment must turn into an intensity of
                // 0.5.
                waveform[0] = 0;
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        assertEquals(0.5f, end.intensity, 0f);
        // No frame is drawn, so the pulse is not over before it is seen.
        ShadowChoreographer.setPaused(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.imageViewBar).getAnimation() instanceof ScaleAnimation);

        press(R.id.imageViewPlay);
        assertFalse(end.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, image(R.id.imageViewPlay));

        Visualizer first = ReflectionHelpers.getField(end, "audioOutput");
        press(R.id.imageViewPlay);
        // A new start releases the last start's visualizer.
        assertThrows(IllegalStateException.class, first::getEnabled);
        // Plays the track to its end as the player would, which must reset playback the same way a
        // stop does.
        shadowOf(end.mediaPlayer).invokeCompletionListener();
        assertFalse(end.isPlay);
        assertEquals(R.drawable.btn_play, image(R.id.imageViewPlay));
        // The bar loop ends with playback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void typedNameRenamesTakeBeforeSharing() {
        EditText name = activity.findViewById(R.id.textView);
        // setText notifies the field's watcher at once, so fileName already carries the .mp3
        // suffix.
        name.setText("song");
        assertEquals("song.mp3", EndFragment.fileName);

        touch(R.id.imageViewShare);
        File song = new File(EndFragment.DIRECTORY + "song.mp3");
        assertTrue(song.exists());
        // The take is moved on share, not on typing: the old BASE_PATH file is gone once song.mp3
        // exists.
        assertFalse(new File(GameFragment.BASE_PATH).exists());
        assertEquals(Uri.fromFile(song), share().getParcelableExtra(Intent.EXTRA_STREAM));

        name.setText("");
        assertEquals("track.mp3", EndFragment.fileName);
    }

    @Test
    public void vkSharesOnlyWhenInstalled() {
        touch(R.id.imageViewVK);
        assertEquals(activity.getString(R.string.pack), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo vk = new PackageInfo();
        // Once the shadow package manager lists this package, the button sends to it alone.
        vk.packageName = "com.facebook.android";
        shadowOf(activity.getPackageManager()).installPackage(vk);
        touch(R.id.imageViewVK);
        assertEquals("com.facebook.android", share().getPackage());
    }

    @Test
    public void shareSendsTakeToAnyApp() {
        touch(R.id.imageViewShare);

        Intent intent = share();
        assertNull(intent.getPackage());
        // fileName is back to track.mp3 after every test, so the stream points at the take as it
        // was recorded.
        assertEquals(Uri.fromFile(new File(GameFragment.BASE_PATH)), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void bannersLoadOnGameAndEndScreens() {
        // One loadAd comes from the game screen's banner and one from this screen's.
        assertEquals(2, logged("banner loaded"));
    }

    @Test
    public void backReturnsToGame() {
        touch(R.id.imageViewBack);
        assertTrue(fragment("game_fragment").isVisible());
        assertNull(fragment("end_fragment"));
    }
}
