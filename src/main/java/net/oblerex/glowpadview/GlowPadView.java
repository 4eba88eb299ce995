package net.oblerex.glowpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round answer widget: a centre handle that is dragged onto the answer target (left) or the
 * decline target (right) on a ring around it. Everything is drawn with Paint.
 */
public class GlowPadView extends View {

    /**
     * Called when the handle is released over a target.
     */
    public interface OnTriggerListener {
        void onTrigger(View v, int target);
    }

    public static final int TARGET_ANSWER = 0;
    public static final int TARGET_DECLINE = 1;

    static final int PULSE_STEP = 50; // 脉动刷新间隔 (ms)

    private OnTriggerListener listener = null;

    // Geometry, set by initTargets from the view's size.
    float centerX;
    float centerY;
    float ringRadius;
    float handleRadius;
    float targetRadius;
    final float[] targetX = new float[2];
    final float[] targetY = new float[2];

    // Handle offset from the centre.
    float handleDx = 0;
    float handleDy = 0;
    boolean grabbed = false;
    boolean hintShown = false;

    // Pulse phase from 0 to 1; the pulse runs while animating is set.
    float pulse = 0;
    boolean animating = false;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable pulseRunnable = new Runnable() {
        public void run() {
            if (!animating) {
                return;
            }
            pulse = (pulse + 0.05f) % 1f;
            invalidate();
            postDelayed(this, PULSE_STEP);
        }
    };

    public GlowPadView(Context context) {
        super(context);
        initPaints();
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(Color.WHITE);
        targetPaint.setStyle(Paint.Style.FILL);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
    }

    public final void setOnTriggerListener(OnTriggerListener l) {
        listener = l;
    }

    /**
     * Places the two targets on the ring, from the current view size.
     */
    public void initTargets() {
        int w = getWidth();
        int h = getHeight();
        centerX = w / 2f;
        centerY = h / 2f;
        ringRadius = Math.min(w, h) / 3f;
        handleRadius = Math.min(w, h) / 10f;
        targetRadius = handleRadius;
        // Answer sits at (centerX - ringRadius, centerY), decline at (centerX + ringRadius, centerY).
        targetX[TARGET_ANSWER] = centerX - ringRadius;
        targetY[TARGET_ANSWER] = centerY;
        targetX[TARGET_DECLINE] = centerX + ringRadius;
        targetY[TARGET_DECLINE] = centerY;
    }

    /**
     * Starts the ring's pulse. It stops when the view is detached from its window.
     */
    public void startAnimations() {
        if (animating) {
            return;
        }
        animating = true;
        // Before the view is attached, the post waits in the view's queue until attach.
        postDelayed(pulseRunnable, PULSE_STEP);
    }

    /**
     * Puts the handle back in the centre, not grabbed.
     */
    public void resetState() {
        handleDx = 0;
        handleDy = 0;
        grabbed = false;
        invalidate();
    }

    /**
     * Draws the targets brighter until the handle is next grabbed.
     */
    public void showHint() {
        hintShown = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initTargets();
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        removeCallbacks(pulseRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring's alpha swings between 40 and 120 with the pulse.
        ringPaint.setAlpha(80 + (int) (40 * Math.sin(pulse * 2 * Math.PI)));
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

        int alpha = hintShown ? 255 : 140;
        targetPaint.setColor(Color.GREEN);
        targetPaint.setAlpha(alpha);
        canvas.drawCircle(targetX[TARGET_ANSWER], targetY[TARGET_ANSWER], targetRadius, targetPaint);
        targetPaint.setColor(Color.RED);
        targetPaint.setAlpha(alpha);
        canvas.drawCircle(targetX[TARGET_DECLINE], targetY[TARGET_DECLINE], targetRadius, targetPaint);

        canvas.drawCircle(centerX + handleDx, centerY + handleDy, handleRadius, handlePaint);
    }

    /**
     * Moves the handle to the touch point, kept within the ring.
     */
    private void moveHandle(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float d = (float) Math.hypot(dx, dy);
        if (d > ringRadius) {
            dx = dx * ringRadius / d;
            dy = dy * ringRadius / d;
        }
        handleDx = dx;
        handleDy = dy;
        invalidate();
    }

    /**
     * Returns the target under the handle's centre, or -1 for none.
     */
    private int targetUnderHandle() {
        for (int i = 0; i < targetX.length; i++) {
            float d = (float) Math.hypot(centerX + handleDx - targetX[i], centerY + handleDy - targetY[i]);
            if (d <= targetRadius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                float d = (float) Math.hypot(event.getX() - centerX - handleDx, event.getY() - centerY - handleDy);
                if (d > handleRadius) {
                    return false;
                }
                grabbed = true;
                hintShown = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed) {
                    moveHandle(event.getX(), event.getY());
                }
                return grabbed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveHandle(event.getX(), event.getY());
                }
                int target = targetUnderHandle();
                if (target != -1 && listener != null) {
                    listener.onTrigger(this, target);
                }
                // resetState clears grabbed, so each release triggers at most once.
                resetState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
