/*
 * Shows the start screen's two image buttons and hands the user's choice to the hosting activity.
 * onCreateView inflates the layout, keeps both ImageViews and registers this fragment as their
 * touch listener. onTouch then dims the touched button to 0.7 alpha on press, and on release
 * restores full opacity before reporting.
 */
package com.garlerio.singkaraokesimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Start screen. Start reports 1 and the link button 2 to onStartFragmentSelected on release.
 */
public class StartFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewStart, imageViewLink;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);
        imageViewStart = rootView.findViewById(R.id.imageViewStart);
        imageViewLink = rootView.findViewById(R.id.imageViewLink);

        imageViewStart.setOnTouchListener(this);
        imageViewLink.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The cast runs on every event, press included, so a host activity that does not implement
        // OnSelectedButtonListener throws ClassCastException on the first touch.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // Masking strips the pointer-index bits, and only DOWN and UP are acted on.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.imageViewStart:
                        imageViewStart.setAlpha(0.7f);
                        break;
                    case R.id.imageViewLink:
                        imageViewLink.setAlpha(0.7f);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.imageViewStart:
                        imageViewStart.setAlpha(1f);
                        listener.onStartFragmentSelected(1);
                        break;
                    case R.id.imageViewLink:
                        imageViewLink.setAlpha(1f);
                        listener.onStartFragmentSelected(2);
                        break;
                }
                break;
        }
        // Returning true consumes each event, so the view keeps receiving the gesture through to
        // UP whatever its own clickability.
        return true;
    }
}
