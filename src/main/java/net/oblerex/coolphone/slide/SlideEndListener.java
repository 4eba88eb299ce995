package net.oblerex.coolphone.slide;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Brings the tabs back when the trigger animation ends, fading them in first if asked to.
 */
class SlideEndListener implements Animation.AnimationListener {
    // duration of the fade-in of both tabs
    private static final int FADE_DURATION = 250; // msec

    private final SlidingTab slider;

    private final boolean doAnimate;

    // dx and dy are not needed: SlideTab.reset() puts the moved tab back by itself.
    SlideEndListener(SlidingTab slider, boolean doAnimate, int dx, int dy) {
        this.slider = slider;
        this.doAnimate = doAnimate;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // put both tabs back where they were laid out
        slider.resetTabs();
        if (doAnimate) {
            // fade both tabs in; the left handle's fade ends the animating state
            Animation fade = fadeIn();
            fade.setAnimationListener(slider.animationListener);
            slider.leftTab.animate(fade, fadeIn());
            slider.rightTab.animate(fadeIn(), fadeIn());
        } else {
            slider.animating = false;
        }
    }

    private static Animation fadeIn() {
        Animation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(FADE_DURATION);
        return fade;
    }
}
