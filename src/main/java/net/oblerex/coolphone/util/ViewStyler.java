package net.oblerex.coolphone.util;

import android.view.View;

import net.oblerex.coolphone.R;

/**
 * Shows the answer widget of a style on a call screen and hides the others: 1 the simple buttons,
 * 2 the glow pad (or the sliding tabs where the layout has no glow pad), 3 the slide bar. Any
 * other style, such as -1, leaves the layout as it is.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    public static void applyStyle(View root, int style) {
        if (style < 1 || style > 3) {
            return;
        }
        View pad = root.findViewById(R.id.glow_pad_view);
        if (pad == null) {
            pad = root.findViewById(R.id.inCallTouchUi);
        }
        show(root.findViewById(R.id.simpleBtnView), style == 1);
        show(pad, style == 2);
        show(root.findViewById(R.id.sliderLayout), style == 3);
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
