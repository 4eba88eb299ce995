package net.oblerex.coolphone.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import net.oblerex.coolphone.R;

/**
 * Uses the same layout and tab setup as InCallTouchUi. Its listener ignores triggers, so the
 * slider animates without answering or declining a call.
 */
public class InCallTouchUiPreview extends FrameLayout implements View.OnClickListener,
        SlideListener {

    private SlidingTab slidingTab;

    public InCallTouchUiPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.incall_touch_ui, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        slidingTab = (SlidingTab) findViewById(R.id.incomingCallWidget);
        slidingTab.setupAnswerTab();
        slidingTab.setupDeclineTab();
        slidingTab.showAnswerHint();
        slidingTab.showDeclineHint();
        slidingTab.setListener(this);
    }

    public void onClick(View v) {

    }

    @Override
    public final void onTabTriggered(View v, int whichHandle) {
        // preview only: triggering a tab does nothing
    }
}
