package net.oblerex.coolphone.slide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import net.oblerex.coolphone.R;
import net.oblerex.coolphone.StyleableAttrs;

/**
 * Two-tab slider. Grabbing one tab dims the other. Dragging the grabbed tab past a threshold calls
 * onTabTriggered once, with 1 for the left tab or 2 for the right.
 */
public class SlidingTab extends ViewGroup {
    // duration of vibrate() on devices with a vibrator
    private static final int VIBRATE_SHORT = 30; // msec

    // duration of vibrate() for unlock
    private static final int VIBRATE_LONG = 40; // msec

    // how far outside the view a move is still tracked
    private static final int TAB_TOUCH_SLOP = 50;

    private static final int HORIZONTAL = 0;

    private SlideListener mListener;

    SlideTab leftTab;
    SlideTab rightTab;

    private float mThreshold; // fraction of the slider length that must be crossed to trigger

    // true while the trigger animation runs
    boolean animating;

    private boolean leftFullSlide = true;

    private boolean rightFullSlide = true;

    private Vibrator vibrator;

    private boolean tracking;

    private boolean triggered = false;

    private SlideTab activeTab;

    private SlideTab otherTab;

    // 0 idle, 1 left tab grabbed, 2 right tab grabbed
    private int state = 0;

    private float density;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.slidingTabStyle);
        // Attribute index 0 selects the orientation. Any value other than 0 is treated as
        // vertical.
        mOrientation = a.getInt(0, HORIZONTAL);
        a.recycle();

        density = getResources().getDisplayMetrics().density;

        leftTab = new SlideTab(this, R.drawable.jog_tab_left_generic, R.drawable.jog_tab_bar_left_generic);
        rightTab = new SlideTab(this, R.drawable.jog_tab_right_generic, R.drawable.jog_tab_bar_right_generic);
    }

    private void setState(int state) {
        // Only a change of state is recorded; setting the same value again does nothing.
        if (state != this.state) {
            this.state = state;
        }
    }

    /**
     * The vibrator service is fetched on first use. The app needs the VIBRATE permission for this
     * call.
     */
    private synchronized void vibrate(long duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(
                    Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    private int mOrientation;

    private boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    /**
     * Reset both tabs to their default state.
     */
    final void resetTabs() {
        leftTab.reset();
        rightTab.reset();
    }

    public final void setupAnswerTab() {
        leftTab.setIcon(R.drawable.ic_jog_dial_answer);
        leftTab.setTarget(R.drawable.jog_tab_target_green);
        leftTab.setBarImage(R.drawable.jog_tab_bar_left_answer);
        leftTab.setTabImage(R.drawable.jog_tab_left_answer);

        leftTab.init();
    }

    public final void setListener(SlideListener l) {
        mListener = l;
    }

    public final void showAnswerHint() {
        // The hint is shown only in horizontal orientation.
        if (isHorizontal()) {
            leftTab.showHint(R.string.slide_to_answer_hint);
        }
    }

    public final void setupDeclineTab() {
        rightTab.setIcon(R.drawable.ic_jog_dial_decline);
        rightTab.setTarget(R.drawable.jog_tab_target_red);
        rightTab.setBarImage(R.drawable.jog_tab_bar_right_decline);
        rightTab.setTabImage(R.drawable.jog_tab_right_decline);

        rightTab.init();
    }

    public final void showDeclineHint() {
        // The hint is shown only in horizontal orientation.
        if (isHorizontal()) {
            rightTab.showHint(R.string.slide_to_decline_hint);
        }
    }

    final Animation.AnimationListener animationListener = new TabResetListener(this);
    private Rect hitRect = new Rect();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        boolean handled = false;

        // Touches are ignored while the trigger animation runs.
        if (!animating) {
            // hitRect is reused, so the left result must be read before the right tab's rect
            // overwrites it.
            leftTab.tabView.getHitRect(hitRect);
            final boolean leftHit = hitRect.contains((int) x, (int) y);
            rightTab.tabView.getHitRect(hitRect);
            final boolean rightHit = hitRect.contains((int) x, (int) y);

            // Returning false lets touches outside both tabs reach the children. Returning true on
            // ACTION_DOWN routes the rest of the gesture to onTouchEvent.
            if (tracking || leftHit || rightHit) {
                handled = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        tracking = true;
                        triggered = false;
                        vibrate(VIBRATE_SHORT);
                        if (leftHit) {
                            activeTab = leftTab;
                            otherTab = rightTab;
                            // Horizontally, the left tab triggers past two thirds of the width.
                            // Vertically, it triggers above one third of the height. The right tab
                            // mirrors both.
                            mThreshold = isHorizontal() ? 0.6666667f : 0.3333333f;
                            setState(1);
                        } else {
                            activeTab = rightTab;
                            otherTab = leftTab;
                            mThreshold = isHorizontal() ? 0.3333333f : 0.6666667f;
                            setState(2);
                        }
                        activeTab.setState(1);
                        activeTab.startGrab();
                        otherTab.dim();
                        break;
                }
            }
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Tabs are placed only when the bounds change. The left tab sits at the bottom and the
        // right tab at the top when vertical.
        if (changed) {
            // alignment codes understood by SlideTab.layout
            leftTab.layout(left, top, right, bottom,
                    isHorizontal() ? SlideTab.ALIGN_LEFT : SlideTab.ALIGN_BOTTOM);
            rightTab.layout(left, top, right, bottom,
                    isHorizontal() ? SlideTab.ALIGN_RIGHT : SlideTab.ALIGN_TOP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wspecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wspecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hspecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hspecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED spec is only logged with a stack trace. Measuring still continues with
        // the given spec size.
        if (wspecMode == MeasureSpec.UNSPECIFIED || hspecMode == MeasureSpec.UNSPECIFIED) {
            Throwable stack = new RuntimeException("SlidingTab" + "stack:");
            Log.e("SlidingTab", "SlidingTab cannot have UNSPECIFIED MeasureSpec"
                    + "(wspec=" + wspecMode + ", hspec=" + hspecMode + ")", stack);
        }

        leftTab.measure();
        rightTab.measure();

        final int leftWidth = leftTab.measuredWidth();
        final int rightWidth = rightTab.measuredWidth();
        final int leftHeight = leftTab.measuredHeight();
        final int rightHeight = rightTab.measuredHeight();

        int width;
        int height;
        if (isHorizontal()) {
            // When horizontal, the view is at least as wide as both tabs side by side and as tall
            // as the taller tab.
            width = Math.max(wspecSize, leftWidth + rightWidth);
            height = Math.max(leftHeight, rightHeight);
        } else {
            width = Math.max(leftWidth, rightWidth);
            height = Math.max(hspecSize, leftHeight + rightHeight);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracking) {
            final int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // A move more than TAB_TOUCH_SLOP (50 px) off the track, across the slide
                    // axis, falls through to the ACTION_UP handling and releases the tab.
                    final boolean withinView = (isHorizontal() && y > -TAB_TOUCH_SLOP && y < getHeight() + TAB_TOUCH_SLOP)
                            || (!isHorizontal() && x > -TAB_TOUCH_SLOP && x < getWidth()
                                    + TAB_TOUCH_SLOP);
                    if (withinView) {
                        moveHandle(x, y);
                        invalidate();
                        if (!isHorizontal()) {
                            x = y; // Use y coords for the threshold check
                        }
                        // left and right are always equal, because mThreshold already holds the
                        // per-tab fraction set on ACTION_DOWN. Example: with width 480, the left
                        // tab triggers past x=320 and the right tab below x=160.
                        float left = mThreshold * (isHorizontal() ? getWidth() : getHeight());
                        float right = mThreshold * (isHorizontal() ? getWidth() : getHeight());
                        boolean thresholdReached;

                        if (isHorizontal()) {
                            if (activeTab == leftTab) {
                                thresholdReached = x > left;
                            } else {
                                thresholdReached = x < right;
                            }
                        } else {
                            if (activeTab == leftTab) {
                                thresholdReached = x < left;
                            } else {
                                thresholdReached = x > right;
                            }
                        }
                        // Clearing tracking here makes the rest of this gesture skip the whole
                        // block, so the listener fires once per drag.
                        if (!triggered && thresholdReached) {
                            triggered = true;
                            tracking = false;
                            activeTab.setState(2);
                            boolean isLeftHandle = (activeTab == leftTab);

                            int whichHandle = isLeftHandle ? 1 : 2;
                            vibrate(VIBRATE_LONG);

                            if (mListener != null) {
                                mListener.onTabTriggered(SlidingTab.this, whichHandle);
                            }

                            boolean animateReset = isLeftHandle ? leftFullSlide : rightFullSlide;
                            animating = true;

                            int dx = 0, dy = 0;
                            final SlideTab tab = activeTab;
                            if (isHorizontal()) {
                                int tabRight = tab.tabView.getRight();
                                int tabWidth = tab.tabView.getWidth();
                                int tabLeft = tab.tabView.getLeft();
                                int holderWidth = getWidth();
                                if (animateReset) {
                                    // With a full slide, the tab's own size is dropped, so the tab
                                    // travels its offset plus the whole holder. Example: holder
                                    // 480 and left tab at tabLeft 0 give dx = 480 + 480 = 960;
                                    // right tab with tabRight 480 gives dx = -960.
                                    tabWidth = 0;
                                }
                                if (tab == rightTab) {
                                    dx = -(tabRight + holderWidth - tabWidth);
                                } else {
                                    dx = holderWidth - tabLeft + holderWidth - tabWidth;
                                }
                            } else {
                                int tabTop = tab.tabView.getTop();
                                int tabBottom = tab.tabView.getBottom();
                                int tabHeight = tab.tabView.getHeight();
                                int holderHeight = getHeight();
                                if (animateReset) {
                                    tabHeight = 0;
                                }
                                if (tab == rightTab) {
                                    dy = tabTop + holderHeight - tabHeight;
                                } else {
                                    dy = -(holderHeight - tabBottom + holderHeight - tabHeight);
                                }
                            }

                            Animation trans1 = new TranslateAnimation(0, dx, 0, dy);
                            trans1.setDuration(250);
                            trans1.setInterpolator(new LinearInterpolator());
                            trans1.setFillAfter(true);
                            Animation trans2 = new TranslateAnimation(0, dx, 0, dy);
                            trans2.setDuration(250);
                            trans2.setInterpolator(new LinearInterpolator());
                            trans2.setFillAfter(true);

                            // Only trans1 carries the end listener, so the end handling runs once
                            // even though two animations play.
                            trans1.setAnimationListener(new SlideEndListener(this,
                                    animateReset, dx, dy));
                            tab.clearAnimation();
                            tab.animate(trans1, trans2);
                            setState(0);
                        }
                        break;
                    }
                    // fall through: outside the tracking area
                }
                case MotionEvent.ACTION_UP:
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // otherTab.restore() undoes the dim applied on ACTION_DOWN. Both tabs must be
                    // handled before the references are nulled.
                    tracking = false;
                    triggered = false;
                    otherTab.restore();
                    activeTab.reset();
                    activeTab.clearAnimation();
                    activeTab = otherTab = null;
                    setState(0);
                    break;
            }
        }
        // After a trigger, tracking is false, so the result comes from super.
        return tracking || super.onTouchEvent(event);
    }

    private void moveHandle(float x, float y) {
        final View handle = activeTab.tabView;
        final View content = activeTab.barView;
        if (isHorizontal()) {
            // Centres the handle on the finger and moves the bar by the same delta. Example:
            // handle left 10, width 60, x 100 gives deltaX = 100 - 10 - 30 = 60.
            int deltaX = (int) x - handle.getLeft() - (handle.getWidth() / 2);
            handle.offsetLeftAndRight(deltaX);
            content.offsetLeftAndRight(deltaX);
        } else {
            int deltaY = (int) y - handle.getTop() - (handle.getHeight() / 2);
            handle.offsetTopAndBottom(deltaY);
            content.offsetTopAndBottom(deltaY);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Clear animations so sliders don't continue to animate when we show
        // the widget again.
        if (visibility != getVisibility() && visibility == View.INVISIBLE) {
            leftTab.reset();
            rightTab.reset();
            animating = false;
        }
        super.setVisibility(visibility);
    }
}
