package net.oblerex.coolphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideBar extends View {

    /**
     * 字母排序
     */
    private char letters[] = null;

    /**
     * 索引touch改变
     */
    private SectionIndexer indexer = null;

    /**
     * ListView
     */
    private ListView listView = null;

    /**
     * 字母间距
     */
    private int letterHeight = 0;

    // text size chosen from the display height
    private int textSize;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
                'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
        setBackgroundColor(0x44FFFFFF); // translucent SideBar background
    }

    /**
     * The adapter must implement SectionIndexer, or the cast throws.
     */
    public final void setListView(ListView lv) {
        listView = lv;
        indexer = (SectionIndexer) lv.getAdapter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xFFAAAAAA);
        paint.setAntiAlias(true);
        Display display = ((WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int h = display.getHeight();

        // Text size is chosen in buckets by display height in pixels; for example, a height of 800
        // gives 22.
        if (h <= 320) {
            textSize = 9;
        } else if (h <= 480) {
            textSize = 14;
        } else if (h <= 800) {
            textSize = 22;
        } else if (h <= 854) {
            textSize = 24;
        } else if (h <= 960) {
            textSize = 26;
        } else if (h <= 1280) {
            textSize = 32;
        } else {
            textSize = 48;
        }

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float widthCenter = getMeasuredWidth() / 2;
        // Each letter gets one slot. Example: height 520 gives letterHeight 20, putting the 'A'
        // baseline at y 20 and the 'Z' baseline at 520.
        letterHeight = getMeasuredHeight() / ('Z' - 'A' + 1);
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(String.valueOf(letters[i]), widthCenter, letterHeight + (i * letterHeight), paint);
        }
        // From the first draw on, the background is an opaque light grey that replaces the
        // translucent colour set in init().
        setBackgroundColor(Color.rgb(238, 238, 238));
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int y =(int) event.getY();
        // letterHeight comes from the last onDraw. Example: y 45 with letterHeight 20 gives idx 2
        // ('C'). Touches above or below the bar clamp to 'A' or 'Z'.
        int idx= y /letterHeight;
        if (idx >= letters.length) {
            idx = letters.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (indexer == null) {
                indexer = (SectionIndexer) listView.getAdapter();
            }
            // The section passed is the letter's char code (for example, 'C' is 67), not idx. A
            // result of -1 leaves the selection unchanged.
            int position = indexer.getPositionForSection(letters[idx]);
            if (position != -1) {
                listView.setSelection(position);
            }
        }
        // Every event is consumed, so the whole gesture keeps arriving here.
        return true;
    }

}
