package net.oblerex.coolphone.slide;

import android.view.View;

/**
 * Told when a tab of a SlidingTab has been dragged past its threshold.
 */
public interface SlideListener {
    /**
     * @param v the SlidingTab
     * @param whichHandle 1 for the left tab, 2 for the right tab
     */
    void onTabTriggered(View v, int whichHandle);
}
