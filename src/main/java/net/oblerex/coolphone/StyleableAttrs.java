package net.oblerex.coolphone;

/**
 * Attribute sets read with obtainStyledAttributes; index 0 of slidingTabStyle is the orientation.
 */
public final class StyleableAttrs {
    public static final int[] slidingTabStyle = { android.R.attr.orientation };
}
