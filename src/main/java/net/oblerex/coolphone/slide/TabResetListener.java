package net.oblerex.coolphone.slide;

import android.view.animation.Animation;

/**
 * Puts both tabs of a SlidingTab back and ends its animating state when an animation finishes.
 */
class TabResetListener implements Animation.AnimationListener {
    private final SlidingTab slider;

    TabResetListener(SlidingTab slider) {
        this.slider = slider;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        slider.resetTabs();
        slider.animating = false;
    }
}
