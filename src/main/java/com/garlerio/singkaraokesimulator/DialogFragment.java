/*
 * Shows a yes/no choice as a fragment and reports the pick to the host activity. onCreateView
 * wires one touch listener to the backdrop and to both buttons. onTouch dims a button while it is
 * pressed and, on release, restores it and calls onDialogSelected with 1 for NO or 2 for YES.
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
import android.widget.RelativeLayout;

public class DialogFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewNO, imageViewYES;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        RelativeLayout dialogLayout = rootView.findViewById(R.id.dialogLayout);
        // The backdrop's id matches neither case in onTouch, so touches on it are consumed and do
        // nothing.
        dialogLayout.setOnTouchListener(this);

        imageViewNO = rootView.findViewById(R.id.imageViewNO);
        imageViewYES = rootView.findViewById(R.id.imageViewYES);

        imageViewNO.setOnTouchListener(this);
        imageViewYES.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The host activity must implement OnSelectedButtonListener or this cast throws
        // ClassCastException.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.imageViewNO:
                        imageViewNO.setAlpha(0.7f);
                        break;
                    case R.id.imageViewYES:
                        imageViewYES.setAlpha(0.7f);
                        break;
                }
                break;
            // The choice is sent when the finger lifts, after the press dimmed the button.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.imageViewNO:
                        imageViewNO.setAlpha(1f);
                        listener.onDialogSelected(1);
                        break;
                    case R.id.imageViewYES:
                        imageViewYES.setAlpha(1f);
                        listener.onDialogSelected(2);
                        break;
                }
                break;
        }
        // Returning true for every event, including the first ACTION_DOWN, is what lets the later
        // ACTION_UP of the same gesture reach this listener.
        return true;
    }
}
