/*
 * Stand-in for GreenDroid's QuickActionWidget and its click listener, as Edit declares and
 * implements them. Nothing builds one here.
 */
package greendroid.widget;

public class QuickActionWidget {

    public interface OnQuickActionClickListener {

        void onQuickActionClicked(QuickActionWidget widget, int position);
    }
}
