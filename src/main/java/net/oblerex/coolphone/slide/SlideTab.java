package net.oblerex.coolphone.slide;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tab of a SlidingTab: a handle, the bar it drags along, a target and a hint, all children
 * of the SlidingTab.
 */
class SlideTab {
    // alignment codes passed by SlidingTab.onLayout
    static final int ALIGN_LEFT = 0;
    static final int ALIGN_RIGHT = 1;
    static final int ALIGN_TOP = 2;
    static final int ALIGN_BOTTOM = 3;

    // duration of the target fade-in and of the dim
    private static final int FADE_DURATION = 250; // msec

    final ImageView tabView;
    final ImageView barView;
    private final ImageView target;
    private final TextView hint;

    // where layout() placed the handle
    private int restLeft;
    private int restTop;

    SlideTab(SlidingTab parent, int tabResId, int barResId) {
        tabView = new ImageView(parent.getContext());
        tabView.setBackgroundResource(tabResId);
        tabView.setScaleType(ImageView.ScaleType.CENTER);

        barView = new ImageView(parent.getContext());
        barView.setBackgroundResource(barResId);

        target = new ImageView(parent.getContext());
        target.setVisibility(View.INVISIBLE);

        hint = new TextView(parent.getContext());
        hint.setVisibility(View.INVISIBLE);

        // the bar goes first so it is drawn under the handle
        parent.addView(barView);
        parent.addView(target);
        parent.addView(hint);
        parent.addView(tabView);
    }

    void setIcon(int iconResId) {
        tabView.setImageResource(iconResId);
    }

    void setTarget(int targetResId) {
        target.setImageResource(targetResId);
    }

    void setBarImage(int barResId) {
        barView.setBackgroundResource(barResId);
    }

    void setTabImage(int tabResId) {
        tabView.setBackgroundResource(tabResId);
    }

    /**
     * Shows the tab in its normal state.
     */
    void init() {
        setState(0);
    }

    /**
     * Moves the handle and bar back to where layout() placed them and shows the normal state.
     */
    void reset() {
        // undo the offsets of SlidingTab.moveHandle
        int dx = restLeft - tabView.getLeft();
        int dy = restTop - tabView.getTop();
        tabView.offsetLeftAndRight(dx);
        tabView.offsetTopAndBottom(dy);
        barView.offsetLeftAndRight(dx);
        barView.offsetTopAndBottom(dy);
        clearAnimation();
        setState(0);
    }

    void showHint(int stringResId) {
        hint.setText(stringResId);
        hint.setVisibility(View.VISIBLE);
    }

    /**
     * Sets 0 normal, 1 grabbed (target shown) or 2 triggered.
     */
    void setState(int state) {
        tabView.setPressed(state == 1);
        barView.setPressed(state == 1);
        tabView.setSelected(state == 2);
        target.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fades the target in when the handle is grabbed.
     */
    void startGrab() {
        target.startAnimation(fade(0.0f, 1.0f));
    }

    /**
     * Keeps the handle and bar half transparent while the other tab is held.
     */
    void dim() {
        tabView.startAnimation(fade(1.0f, 0.5f));
        barView.startAnimation(fade(1.0f, 0.5f));
    }

    /**
     * Undoes dim().
     */
    void restore() {
        tabView.clearAnimation();
        barView.clearAnimation();
    }

    void clearAnimation() {
        tabView.clearAnimation();
        barView.clearAnimation();
        target.clearAnimation();
    }

    void animate(Animation tabAnim, Animation barAnim) {
        tabView.startAnimation(tabAnim);
        barView.startAnimation(barAnim);
    }

    /**
     * Places the views inside the parent's bounds l, t, r, b. The handle sits at the edge given by
     * alignment, the bar reaches from that edge to the handle, the target two thirds of the way
     * across and the hint beside the handle.
     */
    void layout(int l, int t, int r, int b, int alignment) {
        // the bounds are in the grandparent's coordinates; children use the parent's own
        final int width = r - l;
        final int height = b - t;

        final int tabWidth = tabView.getMeasuredWidth();
        final int tabHeight = tabView.getMeasuredHeight();
        final int barWidth = barView.getMeasuredWidth();
        final int barHeight = barView.getMeasuredHeight();
        final int targetWidth = target.getMeasuredWidth();
        final int targetHeight = target.getMeasuredHeight();
        final int hintWidth = hint.getMeasuredWidth();
        final int hintHeight = hint.getMeasuredHeight();

        if (alignment == ALIGN_LEFT || alignment == ALIGN_RIGHT) {
            // horizontal: everything centred vertically; the bar is as long as the slider
            final int tabTop = (height - tabHeight) / 2;
            final int barTop = (height - barHeight) / 2;
            final int targetTop = (height - targetHeight) / 2;
            final int hintTop = (height - hintHeight) / 2;
            if (alignment == ALIGN_LEFT) {
                tabView.layout(0, tabTop, tabWidth, tabTop + tabHeight);
                barView.layout(tabWidth - width, barTop, tabWidth, barTop + barHeight);
                int targetLeft = width * 2 / 3 - targetWidth / 2;
                target.layout(targetLeft, targetTop, targetLeft + targetWidth,
                        targetTop + targetHeight);
                hint.layout(tabWidth, hintTop, tabWidth + hintWidth, hintTop + hintHeight);
            } else {
                tabView.layout(width - tabWidth, tabTop, width, tabTop + tabHeight);
                barView.layout(width - tabWidth, barTop, 2 * width - tabWidth, barTop + barHeight);
                int targetLeft = width / 3 - targetWidth / 2;
                target.layout(targetLeft, targetTop, targetLeft + targetWidth,
                        targetTop + targetHeight);
                hint.layout(width - tabWidth - hintWidth, hintTop, width - tabWidth,
                        hintTop + hintHeight);
            }
        } else {
            // vertical: everything centred horizontally; the bar is as tall as the slider
            final int tabLeft = (width - tabWidth) / 2;
            final int barLeft = (width - barWidth) / 2;
            final int targetLeft = (width - targetWidth) / 2;
            final int hintLeft = (width - hintWidth) / 2;
            if (alignment == ALIGN_TOP) {
                tabView.layout(tabLeft, 0, tabLeft + tabWidth, tabHeight);
                barView.layout(barLeft, tabHeight - height, barLeft + barWidth, tabHeight);
                int targetTop = height * 2 / 3 - targetHeight / 2;
                target.layout(targetLeft, targetTop, targetLeft + targetWidth,
                        targetTop + targetHeight);
                hint.layout(hintLeft, tabHeight, hintLeft + hintWidth, tabHeight + hintHeight);
            } else {
                tabView.layout(tabLeft, height - tabHeight, tabLeft + tabWidth, height);
                barView.layout(barLeft, height - tabHeight, barLeft + barWidth,
                        2 * height - tabHeight);
                int targetTop = height / 3 - targetHeight / 2;
                target.layout(targetLeft, targetTop, targetLeft + targetWidth,
                        targetTop + targetHeight);
                hint.layout(hintLeft, height - tabHeight - hintHeight, hintLeft + hintWidth,
                        height - tabHeight);
            }
        }

        restLeft = tabView.getLeft();
        restTop = tabView.getTop();
    }

    /**
     * Measures every view at its natural size.
     */
    void measure() {
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tabView.measure(unspecified, unspecified);
        barView.measure(unspecified, unspecified);
        target.measure(unspecified, unspecified);
        hint.measure(unspecified, unspecified);
    }

    int measuredWidth() {
        return tabView.getMeasuredWidth();
    }

    int measuredHeight() {
        return tabView.getMeasuredHeight();
    }

    private static Animation fade(float from, float to) {
        Animation fade = new AlphaAnimation(from, to);
        fade.setDuration(FADE_DURATION);
        fade.setFillAfter(true);
        return fade;
    }
}
