/*
 * Screen where the user picks a backing track, plays it on a loop, records the microphone over it
 * and moves on. onClick handles track choice and the record and play toggles; onTouch handles OK
 * and Back with a press-dim effect; both report to the host activity through
 * OnSelectedButtonListener. mTrack holds the chosen track (0 for none, 1 or 2), mLock1 gates track
 * 2, and isGame turns true once a recording has started and is what lets OK advance. The recording
 * always goes to BASE_PATH, which EndFragment later plays and renames. onPause stops any playback
 * and recording so neither keeps running while the screen is hidden.
 */
package com.garlerio.singkaraokesimulator;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class GameFragment extends Fragment implements View.OnClickListener, View.OnTouchListener  {
    File audioFile;
    /**
     * Fixed path shared with EndFragment; every recording is written to this one file.
     */
    public static final String BASE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()
            +"/"+Environment.DIRECTORY_MUSIC + "/KaraokeSimulator/track.mp3";
    TextView imageViewTrack1, imageViewTrack2;
    ImageView imageViewBack, imageViewOK, imageViewRec, imageViewPlay;
    /**
     * True while track 2 is locked. Changed from outside through setLock, and read by onResume,
     * unLock and the track 2 click.
     */
    public boolean mLock1 = true;
    /**
     * 0 means no track picked yet, which makes Play show a toast instead of starting.
     */
    int mTrack =0;
    boolean isPlay = false;
    boolean isRec = false;
    /**
     * Set once a recording starts or is cut short by onPause, and never cleared in this class, so
     * OK stays enabled for the rest of this fragment's life.
     */
    boolean isGame = false;
    MediaPlayer mediaPlayer;
    MediaRecorder mediaRecorder;
    public void setLock(boolean lock){
       mLock1 = lock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.ID_DEVICE)).build();
        mAdView.loadAd(adRequest);

        imageViewTrack1 = rootView.findViewById(R.id.imageViewTrack1);
        imageViewTrack1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        imageViewTrack2 = rootView.findViewById(R.id.imageViewTrack2);
        imageViewTrack2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewOK = rootView.findViewById(R.id.imageViewOK);

        imageViewRec = rootView.findViewById(R.id.imageViewRec);
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);

        imageViewTrack1.setOnClickListener(this);
        imageViewTrack2.setOnClickListener(this);
        imageViewRec.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        imageViewOK.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies an unlock made while the screen was away; a locked track keeps the image from
        // the layout.
        if(!mLock1){
            imageViewTrack2.setBackgroundResource(R.drawable.btn_track_2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlay) {
            mediaPlayer.stop();
            isPlay = false;
            imageViewPlay.setImageResource(R.drawable.btn_menu2);
        }
        if (isRec) {
            isRec = false;
            imageViewRec.setImageResource(R.drawable.btn_menu1);
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                releaseMediaRecorder();
                // A recording cut off by leaving the screen still counts, so OK works on return.
                isGame = true;
            }
        }
    }
    /**
     * Unlike onResume, this also restores the locked image when mLock1 is true, so it can follow
     * setLock with either value.
     */
    public void unLock(){
        if(!mLock1){
            imageViewTrack2.setBackgroundResource(R.drawable.btn_track_2);
        }else{
            imageViewTrack2.setBackgroundResource(R.drawable.btn_track);
        }
    }
    @Override
    public void onClick(View v) {
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // Sent on every click before the switch, ahead of any code that the specific button sends.
        listener.onGameFragment(-1);
        switch (v.getId()) {
            case R.id.imageViewTrack1:
                imageViewTrack2.setTextColor(Color.WHITE);
                imageViewTrack1.setTextColor(Color.RED);
                mTrack=1;
                break;
            case R.id.imageViewTrack2:
                // A locked track 2 is not selected; the activity gets 2 instead, and mTrack keeps
                // its earlier value.
                if(mLock1){
                    listener.onGameFragment(2);
                }else{
                    imageViewTrack1.setTextColor(Color.WHITE);
                    imageViewTrack2.setTextColor(Color.RED);
                    mTrack =2;
                }
                break;
            case R.id.imageViewRec:
                if (isRec) {
                    isRec = false;
                    imageViewRec.setImageResource(R.drawable.btn_menu1);
                    if (mediaRecorder != null) {
                        // stop() finishes the file at BASE_PATH before the recorder is freed.
                        mediaRecorder.stop();
                        releaseMediaRecorder();
                    }
                } else {
                    startRec();
                    // startRec leaves no recorder when prepare fails.
                    if (mediaRecorder != null) {
                        isRec = true;
                        imageViewRec.setImageResource(R.drawable.btn_menu1_2);
                        // Set only when the recorder actually started, so a failed start never
                        // enables OK.
                        isGame = true;
                    }
                }
                break;
            case R.id.imageViewPlay:
                if (isPlay) {
                    isPlay = false;
                    imageViewPlay.setImageResource(R.drawable.btn_menu2);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } else {
                    // The last player is only stopped, so it is released before a new one.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // Both tracks come from raw resources through MediaPlayer.create, which
                    // returns a prepared player, so start() can follow at once.
                    switch (mTrack){
                        case 0:
                            Toast.makeText(getContext(),R.string.track,Toast.LENGTH_SHORT ).show();
                            break;
                        case 1:
                            isPlay = true;
                            imageViewPlay.setImageResource(R.drawable.btn_menu2_2);
                            mediaPlayer = MediaPlayer.create(getContext(), R.raw.track1);
                            // Looping means the track never reaches an end, so playback stops only
                            // through this button or onPause.
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.start();
                            break;
                        case 2:
                            isPlay = true;
                            imageViewPlay.setImageResource(R.drawable.btn_menu2_2);
                            mediaPlayer = MediaPlayer.create(getContext(), R.raw.track2);
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            break;
                    }

                }
                break;
        }
    }

    public void startRec(){

        try{
            // Makes the folder and an empty file so the recorder has somewhere to write; a failure
            // here only shows a toast, and preparing the recorder is still tried.
            audioFile=new File(BASE_PATH);
            if (!audioFile.getParentFile().exists()) {
                audioFile.getParentFile().mkdirs();
            }
            audioFile.createNewFile();

        }catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_save), Toast.LENGTH_SHORT).show();
        }
        // prepareAudioRecorder already released on failure. releaseMediaRecorder ignores a null
        // recorder, so the second call does nothing.
        if (prepareAudioRecorder()){
            mediaRecorder.start();
        } else{
            releaseMediaRecorder();
        }
    }


    /**
     * Returns true when the recorder is ready to start and left in mediaRecorder; on failure it
     * has already released it and set mediaRecorder to null.
     */
    private boolean prepareAudioRecorder(){
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, then
        // prepare. The output is an MPEG-4 container with AAC audio.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        boolean flag =true;
        try{
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            flag =false;
        }
        return flag;
    }

    private void releaseMediaRecorder(){
        if (mediaRecorder != null) {
            // reset before release returns the recorder to its idle state; the null that follows
            // is what the checks in onClick and onPause rely on.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // OK and Back dim on press and act on release; Back sends 0, and OK sends 1 only when
        // isGame is true, otherwise it shows a toast.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.imageViewOK:
                        imageViewOK.setAlpha(0.7f);
                        break;
                    case R.id.imageViewBack:
                        imageViewBack.setAlpha(0.7f);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.imageViewOK:
                        imageViewOK.setAlpha(1f);
                        if (isGame) {
                            listener.onGameFragment(1);
                        }else{
                            Toast.makeText(getContext(), getString(R.string.rec), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.imageViewBack:
                        imageViewBack.setAlpha(1f);
                        listener.onGameFragment(0);
                        break;
                }
                break;
        }
        // Returning true keeps the gesture's ACTION_UP coming to this listener.
        return true;
    }



}
