package net.oblerex.coolphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.oblerex.coolphone.R;

/**
 * Two-button slider. Completing a drag sends message 1 (answer) or 2 (decline) to the handler from
 * setHandler, which must be set before a slide completes.
 */
public class SliderRelativeLayout extends RelativeLayout {

    private Bitmap answerBitmap = null;// 滑动过程中的图片资源
    private Bitmap declineBitmap = null;// 滑动过程中的图片资源
    int answerX = 0;
    int declineX = 0;

    private View answerButton = null;
    View declineButton = null;

    private Context context;
    Handler handler = null;

    int screenWidth;

    static int holdDelay = 3; // 暂停移动的时间
    static int slideStep = 20; // 移动步长

    /**
     * 拖动状态 0左滑动；1右滑动
     */
    int dragState = -1;

    public SliderRelativeLayout(Context context) {
        super(context);
        this.context = context;
        loadBitmaps();
    }

    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        loadBitmaps();
    }

    public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadBitmaps();
    }

    private void loadBitmaps() {
        // Each bitmap is decoded once per instance, from the constructor.
        if (answerBitmap == null) {
            answerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.slidebtn_answer);
        }
        if (declineBitmap == null) {
            declineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.slidebtn_decline);
        }
    }

    /**
     * 判断是否移动完成。
     */
    private boolean checkSlideComplete() {
        // An answer completes once answerX passes screenWidth minus the decline button width; for
        // example, screen 480 and button 100 means past 380. A decline completes once declineX is
        // left of the answer button's width. dragState returns to -1, so each message is sent
        // once.
        if (dragState == 0) {
            if (answerX > screenWidth - declineButton.getWidth()) {
                handler.obtainMessage(1).sendToTarget();
                dragState = -1;
                return true;
            }
        } else if (dragState == 1) {
            if (declineX < answerButton.getWidth()) {
                handler.obtainMessage(2).sendToTarget();
                dragState = -1;
                return true;
            }
        }
        return false;
    }

    public final void setHandler(Handler h) {
        handler = h;
    }

    Runnable snapRunnable = new SnapRunnable(this);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Completion is also checked here, after every ACTION_MOVE invalidate.
        if (dragState == 0) {
            // The bitmap is centred on the finger and clamped to the left edge. The decline bitmap
            // is also clamped to the right edge.
            int left = answerX - answerButton.getWidth() / 2;
            int top = answerButton.getTop();

            if (checkSlideComplete()) {
                return;
            }

            canvas.drawBitmap(answerBitmap, left >= 0 ? left : 0, top, null);
        } else if (dragState == 1) {
            int left = declineX - declineButton.getWidth() / 2;
            int top = declineButton.getTop();

            if (left < 0) {
                left = 0;
            }
            if (left > screenWidth - declineButton.getWidth()) {
                left = screenWidth - declineButton.getWidth();
            }

            if (checkSlideComplete()) { // nothing to draw once the slide has completed
                return;
            }

            canvas.drawBitmap(declineBitmap, left >= 0 ? left : 0, top, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        answerButton = findViewById(R.id.slidebtn_answer);
        declineButton = findViewById(R.id.slidebtn_decline);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // This is the full display width, not this view's width; the completion limits are
        // measured against it.
        screenWidth = dm.widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        switch (event.getAction()) {

            // 落下
            case MotionEvent.ACTION_DOWN:
                answerX = (int) event.getX();
                declineX = (int) event.getX();
                Rect rect = new Rect();
                answerButton.getHitRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    // The grabbed button is hidden because its bitmap is drawn in its place during
                    // the drag.
                    answerButton.setVisibility(View.GONE);
                    declineButton.setVisibility(View.VISIBLE);
                    dragState = 0;
                } else {
                    Rect rect1 = new Rect();
                    declineButton.getHitRect(rect1);
                    if (rect1.contains((int) event.getX(), (int) event.getY())) {
                        answerButton.setVisibility(View.VISIBLE);
                        declineButton.setVisibility(View.GONE);
                        dragState = 1;
                    } else {
                        // A touch that starts outside both buttons is not consumed, so the gesture
                        // is not tracked.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                answerX = currentX;
                declineX = currentX;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A cancelled drag neither completes nor snaps back; it only resets.
                if (event.getAction() == MotionEvent.ACTION_UP && !checkSlideComplete()) {
                    currentX = (int) event.getX();
                    if (dragState == 0) {
                        answerX = currentX;
                        if (answerX >= 0) {
                            // snapRunnable runs holdDelay (3) ms later through the handler.
                            handler.postDelayed(snapRunnable, holdDelay);
                        }
                    } else if (dragState == 1) {
                        declineX = currentX;
                        if (declineX >= 0) {
                            handler.postDelayed(snapRunnable, holdDelay);
                        }
                    }
                }
                // Whether or not the slide completed, both buttons reappear and the positions
                // reset to the two ends: answer at 0, decline at screenWidth.
                answerButton.setVisibility(View.VISIBLE);
                declineButton.setVisibility(View.VISIBLE);
                answerX = 0;
                invalidate();
                declineX = screenWidth;
                invalidate();
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }
}
