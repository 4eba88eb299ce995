package net.oblerex.coolphone.view;

/**
 * After a release short of the end, moves the dragged button back to its own end by slideStep
 * every holdDelay ms, then ends the drag.
 */
class SnapRunnable implements Runnable {

    private final SliderRelativeLayout layout;

    SnapRunnable(SliderRelativeLayout layout) {
        this.layout = layout;
    }

    public void run() {
        boolean home;
        if (layout.dragState == 0) {
            layout.answerX = Math.max(layout.answerX - SliderRelativeLayout.slideStep, 0);
            home = layout.answerX == 0;
        } else {
            layout.declineX = Math.min(layout.declineX + SliderRelativeLayout.slideStep, layout.screenWidth);
            home = layout.declineX == layout.screenWidth;
        }
        if (home) {
            layout.dragState = -1;
        } else {
            layout.handler.postDelayed(this, SliderRelativeLayout.holdDelay);
        }
        layout.invalidate();
    }
}
