/*
 * Callbacks each taking an int button code; MainActivity implements them to switch fragments.
 */
package com.garlerio.singkaraokesimulator;

public interface OnSelectedButtonListener {

    void onStartFragmentSelected(int button);

    void onSelectedFragment(int button);

    void onGameFragment(int button);

    void onDialogSelected(int button);

    void onEndClickButton(int button);

}
