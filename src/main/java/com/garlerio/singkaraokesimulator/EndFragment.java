/*
 * Plays back the sung recording, pulses a bar with its loudness, lets the user name the file and
 * reports button presses to the host activity. The EditText keeps the static fileName in step with
 * its text. Play builds a MediaPlayer on DIRECTORY + fileName, attaches a Visualizer whose
 * waveform callback writes intensity, and starts a Handler loop that reads intensity to scale the
 * bar. VK and Share rename the recording at GameFragment.BASE_PATH to the chosen name before
 * notifying the activity, and Back notifies it directly. isPlay is the shared flag: clearing it in
 * onCompletion, onPause or on a second Play press stops the bar loop.
 */
package com.garlerio.singkaraokesimulator;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class EndFragment extends Fragment implements View.OnTouchListener, MediaPlayer.OnCompletionListener {
    ImageView imageViewPlay, imageViewVK, imageViewShare, imageViewBack, imageViewWave;
    boolean isPlay = false;
    MediaPlayer mediaPlayer;
    /**
     * Same folder as GameFragment.BASE_PATH, so with the default fileName "track.mp3" the path
     * DIRECTORY + fileName is exactly the recording's path.
     */
    public static final String DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/KaraokeSimulator/";
    /**
     * Static, so the chosen name outlives this fragment and is shared by every instance.
     */
    public static String fileName = "track.mp3";
    /**
     * Visualizer for audio playback
     */
    private Visualizer audioOutput = null;
    /**
     * Last loudness, from 0 up to just under 1, written by the visualizer callback and read by the
     * bar loop.
     */
    public float intensity = 0;
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_end, container, false);
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.ID_DEVICE)).build();
        mAdView.loadAd(adRequest);

        imageViewVK = rootView.findViewById(R.id.imageViewVK);
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);
        imageViewShare= rootView.findViewById(R.id.imageViewShare);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewWave = rootView.findViewById(R.id.imageViewBar);
        final EditText editText = rootView.findViewById(R.id.textView);
        editText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text falls back to the default name; otherwise ".mp3" is appended, so
                // typing "song" gives "song.mp3".
                if( editText.getText().length()==0) {
                    fileName = "track.mp3";
                }else{
                    fileName = editText.getText().toString()+".mp3";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageViewPlay.setOnTouchListener(this);
        imageViewVK.setOnTouchListener(this);
        imageViewShare.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);
        return rootView;
    }

    private void createVisualizer() {
        int rate = Visualizer.getMaxCaptureRate();
        // This binds to the player's audio session, so the player must already exist. onTouch
        // creates it just before this call. The last player's visualizer is released first.
        if (audioOutput != null) {
            audioOutput.release();
        }
        audioOutput = new Visualizer(mediaPlayer.getAudioSessionId());
        audioOutput.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                                                      byte[] bytes, int samplingRate) {
                        // Only the first sample of each capture is used. Adding 128 shifts the
                        // signed byte from -128..127 to 0..255, and dividing by 256 maps that to
                        // 0..0.996; a byte of 0 gives 0.5 and -128 gives 0.
                        intensity = (bytes[0] + 128) / 256.f;
                        Log.i("3201", String.valueOf(intensity));
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                                                 byte[] bytes, int samplingRate) {
                    }
                }, rate, true, false);
        Log.i("3201", String.valueOf(Visualizer.getMaxCaptureRate()));
        audioOutput.setEnabled(true);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The host activity must implement OnSelectedButtonListener or this cast throws.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    // Play toggles on ACTION_DOWN, so it reacts to the press itself; the other
                    // buttons only dim here and act on ACTION_UP.
                    case R.id.imageViewPlay:
                        if (isPlay) {
                            isPlay = false;
                            imageViewPlay.setImageResource(R.drawable.btn_play);
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                        } else {
                            try {
                                isPlay = true;
                                imageViewPlay.setImageResource(R.drawable.btn_play2);
                                // A new player is built on every start and reads DIRECTORY +
                                // fileName, so a file must exist under the current name. prepare()
                                // blocks until ready. The last player is released first.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(DIRECTORY + fileName);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                createVisualizer();
                                runTimer();
                            } catch (IOException io) {
                                io.printStackTrace();
                                isPlay = false;
                                imageViewPlay.setImageResource(R.drawable.btn_play);
                            }
                            // Runs after both the success and the failure path; onCompletion then
                            // resets the button when a track plays to its end.
                            mediaPlayer.setOnCompletionListener(this);
                        }
                        break;
                    case R.id.imageViewVK:
                        imageViewVK.setAlpha(0.7f);
                        break;
                    case R.id.imageViewShare:
                        imageViewShare.setAlpha(0.7f);
                        break;
                    case R.id.imageViewBack:
                        imageViewBack.setAlpha(0.7f);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Back sends 0, VK sends 1 and Share sends 2.
                switch (view.getId()) {
                    case R.id.imageViewBack:
                        imageViewBack.setAlpha(1f);
                        listener.onEndClickButton(0);
                        break;
                    case R.id.imageViewVK:
                        imageViewVK.setAlpha(1f);
                        // The rename runs before onEndClickButton, so the file already sits at
                        // DIRECTORY + fileName when the activity is told.
                        renameFile();
                        listener.onEndClickButton(1);
                        break;
                    case R.id.imageViewShare:
                        imageViewShare.setAlpha(1f);
                        renameFile();
                        listener.onEndClickButton(2);
                        break;
                }
                break;
        }
        // Returning true keeps the rest of each gesture coming to this listener.
        return true;
    }

    /**
     * This loop reposts itself every 110 ms while isPlay is true, and a new start replaces the
     * last loop. Each tick stretches the bar vertically from 1 to 1 + intensity over 100 ms about
     * its centre; for example, intensity 0.5 gives 1.5x height.
     */
    private void runTimer() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlay) {
                    float size = intensity + 1f;
                    // Only the vertical scale changes. The pivot is the bar's centre in pixels
                    // from int division of its current size; a 40 by 101 view pivots at 20, 50.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, size, imageViewWave.getWidth() / 2, imageViewWave.getHeight() / 2);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    imageViewWave.startAnimation(scaleAnimation);
                    // The 110 ms delay is just past the 100 ms animation, so each tick starts
                    // after the previous animation ends.
                    handler.postDelayed(this, 110);
                }
            }
        });
    }

    /**
     * Returns true when nothing needed moving or the move succeeded, and false when File.renameTo
     * fails, for instance when no recording exists at BASE_PATH. With fileName "song.mp3" the
     * recording moves from .../KaraokeSimulator/track.mp3 to .../KaraokeSimulator/song.mp3.
     */
    public boolean renameFile() {
        boolean flag = true;
        // With the default name the recording already has the target path, so no move is made.
        if (!fileName.equals("track.mp3")) {
            File from = new File(GameFragment.BASE_PATH);
            String newFile = DIRECTORY + fileName;
            File to = new File(newFile);
            if (!from.renameTo(to))
                flag = false;
        }
        return flag;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isPlay also ends the bar animation loop.
        if (isPlay) {
            // The player is stopped but kept; the next Play press releases it before building a
            // new one.
            mediaPlayer.stop();
            isPlay = false;
            imageViewPlay.setImageResource(R.drawable.btn_play);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Clearing isPlay here also ends the bar loop at its next tick.
        isPlay = false;
        imageViewPlay.setImageResource(R.drawable.btn_play);
    }
}
