/*
 * Hosts the start, game, end and dialog fragments in one activity and reacts to their button codes
 * through OnSelectedButtonListener, swapping fragments with transactions. Every handled callback
 * except onSelectedFragment first plays a hit sound from a SoundPool, which onCreate builds and
 * onDestroy releases. An interstitial ad is loaded at start and reloaded each time one closes; it
 * is shown before the game or end screen only if loaded. mVideoAD1 is handed to each new
 * GameFragment through setLock and turns false once a rewarded video is shown from the dialog. The
 * end screen's share buttons send the file named by EndFragment.DIRECTORY plus
 * EndFragment.fileName.
 */
package com.garlerio.singkaraokesimulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {

    /**
     * Package name given to shareResult(String), which checks it is installed and then sends the
     * share only to it.
     */
    private static final String APP_VK = "com.facebook.android";

    private InterstitialAd mInterstitialAd;

    /**
     * Starts true and is set false only after a rewarded video is shown, so every GameFragment
     * created afterwards gets setLock(false).
     */
    private boolean mVideoAD1;

    //AUDIO
    public static final int HIT_SOUND_ID = 1;
    public SoundPool soundPool;
    /**
     * Maps HIT_SOUND_ID to the sample ID that SoundPool.load returned; playSound looks it up
     * there.
     */
    public Map<Integer, Integer> soundMap;
    /**
     * Stream volume read once in initializeSoundEffects and used as both left and right volume, so
     * later device volume changes are not picked up.
     */
    public int volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

//  ----------------------BANNER----------------------
        MobileAds.initialize(getApplicationContext(),getString(R.string.AdMob_banner_bottom));
//  ----------------------INTERSTITIAL----------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        // Reloading on close means the next isLoaded check can succeed, since a shown interstitial
        // must be loaded again before it can show again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
//  ----------------------VIDEO----------------------
        UnityAds.initialize(this, getString(R.string.Unity_ID), null);
        // Not stored in the saved state, so a recreated activity starts with true again even after
        // a reward.
        mVideoAD1 = true;
//  ----------------------MUSIC---------------------
        initializeSoundEffects(this);
//  ----------------------START FRAGMENT----------------------
        // A recreated activity gets its fragments back from savedInstanceState.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Added without addToBackStack, so Back on the start screen reaches
            // super.onBackPressed with an empty stack and leaves the activity.
            StartFragment startFragment = new StartFragment();
            fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");

            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    private void requestNewInterstitial() {
        // The emulator and the device ID from resources are marked as test devices and receive
        // test ads.
        AdRequest adRequestI = new AdRequest.Builder().
                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                addTestDevice(getString(R.string.ID_DEVICE)).
                build();
        mInterstitialAd.loadAd(adRequestI);
    }

    //STARTED SOUNDPOOL
    private void initializeSoundEffects(Context context) {
        // At most two streams play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //информация о звуках.
        soundMap = new HashMap<>();
        // load returns the sample ID at once while decoding goes on in the background; key 1 holds
        // it.
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, 1));
    }
    //PLAY SOUND
    private void playSound() {
        if (soundPool != null) {
            // Priority 1, loop 0 plays the sample once, rate 1.0 is normal speed.
            soundPool.play(soundMap.get(HIT_SOUND_ID), volume, volume, 1, 0, 1.0f);
        }
    }

    @Override
    public void onStartFragmentSelected(int button) {
        playSound();
        // Code 1 opens the game, code 2 opens a link; any other code only plays the sound.
        switch (button) {
            case 1: //ACTION GAME FRAGMENT
            {
                //SHOW INTERSTITIAL
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                //---------------------------------------------------------
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                final GameFragment gameFragment = new GameFragment();
                // The lock state at this moment is copied into the new game fragment.
                gameFragment.setLock(mVideoAD1);
                fragmentTransaction.replace(R.id.layout, gameFragment, "game_fragment");
                // On the back stack, so Back returns from the game to the start fragment.
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();
            }
            break;
            case 2: //OPEN LINK
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.garlerio)));
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onSelectedFragment(int button) {
        //stub
    }

    @Override
    public void onGameFragment(int button) {
        playSound();
        // The transaction is begun before the switch; only cases 1 and 2 commit it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (button) {
            case 0: //ACTION BACK
                // Goes through the override below, so an open dialog is closed first instead of
                // leaving the game.
                onBackPressed();
                break;
            case 1: //ACTION END FRAGMENT
            {
                //SHOW INTERSTITIAL
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                //----------------------------------------
                EndFragment endFragment = new EndFragment();
                fragmentTransaction.replace(R.id.layout, endFragment, "end_fragment");
                // Popping this entry brings the game fragment back in place of the end fragment.
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            break;
            case 2: //ACTION DIALOG FRAGMENT
            {
                DialogFragment dialogFragment = new DialogFragment();
                // Added into a separate container on top of the game and kept off the back stack;
                // it is removed only by tag in onDialogSelected or onBackPressed.
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
            }
            fragmentTransaction.commit();
            break;
        }
    }

    @Override
    public void onDialogSelected(int button) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (button) {
            case 1: //ACTION DISMISS DIALOG
            {
                // Tag set when the dialog was added in onGameFragment.
                Fragment dialog_fragment =
                        fragmentManager.findFragmentByTag("dialog_fragment");
                fragmentTransaction.remove(dialog_fragment);
            }
            fragmentTransaction.commit();
            break;
            case 2: //ACTION REWARD
            {
                //STARTED VIDEO
                if ((UnityAds.isInitialized() & UnityAds.isReady())) {
                    UnityAds.show(this);
                    // Cleared before updating the fragment so that both this game and any later
                    // GameFragment see false.
                    mVideoAD1 = false;

                    // Finds the running game by the tag given in onStartFragmentSelected.
                    GameFragment selectedFragment = (GameFragment)
                            fragmentManager.findFragmentByTag("game_fragment");
                    // The lock state is set to false first, then unLock is called on the same game
                    // fragment.
                    selectedFragment.setLock(mVideoAD1);
                    selectedFragment.unLock();

                    Fragment dialog_fragment =
                            fragmentManager.findFragmentByTag("dialog_fragment");
                    fragmentTransaction.remove(dialog_fragment);
                    fragmentTransaction.commit();
                } else {
                    // No video ready: the dialog stays open so the button can be pressed again.
                    Toast.makeText(MainActivity.this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onEndClickButton(int button) {
        playSound();
        // Code 0 goes back, 1 shares only to the APP_VK package, 2 shares to any app that handles
        // the send intent.
        switch (button) {
            case 0: //ACTION BACK
                onBackPressed();
                break;
            case 1: //ACTION SHARE. MUSIC TYPE
                shareResult(APP_VK);
                break;
            case 2: //ACTION SHARE.
                shareResult();
                break;
        }
    }

    private void shareResult() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mpeg");
        Log.i("3201", EndFragment.DIRECTORY + EndFragment.fileName);
        // The path is plain string concatenation, so DIRECTORY must already end with a separator.
        File fileToBeSend = new File(EndFragment.DIRECTORY + EndFragment.fileName);
        // Passes a file: URI to the receiving app as the stream extra.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToBeSend));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
        startActivity(shareIntent);
    }

    private void shareResult(String packageName) {
        // When the package is missing, isAppInstall has already shown a toast and nothing is sent.
        if (isAppInstall(packageName)) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("audio/mpeg");
            Log.i("3201", EndFragment.DIRECTORY + EndFragment.fileName);
            File fileToBeSend = new File(EndFragment.DIRECTORY + EndFragment.fileName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToBeSend));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
            // Restricts the send intent to the one package instead of letting the user pick an
            // app.
            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        }
    }

    private boolean isAppInstall(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installApp;
        try {
            // Flags 0 asks for basic info only; an absent package throws NameNotFoundException,
            // handled below.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installApp = true;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
                installApp = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package and a null result both show the same toast and return false.
            Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
            installApp = false;
        }
        return installApp;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");
        // When the dialog exists but is not visible, Back does nothing at all.
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        } else {
            // No dialog: default handling pops the back stack, or finishes the activity when the
            // stack is empty.
            super.onBackPressed();
        }
    }
}
