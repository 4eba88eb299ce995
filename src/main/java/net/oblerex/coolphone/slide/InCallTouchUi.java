package net.oblerex.coolphone.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import net.oblerex.coolphone.R;
import net.oblerex.coolphone.service.CoolPhoneService;
import net.oblerex.coolphone.util.CallResponder;

/**
 * Incoming-call slider. Handle 1 is the left tab and answers; handle 2 is the right tab and
 * declines. These match the numbers SlidingTab passes to onTabTriggered.
 */
public class InCallTouchUi extends FrameLayout implements View.OnClickListener,
        SlideListener {

    private SlidingTab slidingTab;

    public InCallTouchUi(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.incall_touch_ui, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs after the constructor has inflated the layout, so the incomingCallWidget child
        // already exists here.
        slidingTab = (SlidingTab) findViewById(R.id.incomingCallWidget);
        slidingTab.setupAnswerTab();
        slidingTab.setupDeclineTab();
        slidingTab.showAnswerHint();
        slidingTab.showDeclineHint();
        slidingTab.setListener(this);
    }

    public void onClick(View v) {

    }

    public final void onTabTriggered(View v, int whichHandle) {
        switch (whichHandle) {
            case 1: {
                // left tab: answer the call
                CallResponder.respond(v.getContext(), 0);
                Context ctx = v.getContext();
                // The call views are removed only when this view's context is the
                // CoolPhoneService. In any other context the call is still answered, but the views
                // stay.
                if (ctx instanceof CoolPhoneService) {
                    ((CoolPhoneService) ctx).removeCallViewsDelayed();
                }
                break;
            }
            case 2: {
                // right tab: decline the call
                CallResponder.respond(v.getContext(), 1);
                Context ctx = v.getContext();
                if (ctx instanceof CoolPhoneService) {
                    ((CoolPhoneService) ctx).removeCallViewsDelayed();
                }
                break;
            }
        }
    }
}
