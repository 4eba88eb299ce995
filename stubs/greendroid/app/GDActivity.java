/*
 * Stand-in for GreenDroid's GDActivity, which no registry here serves: an Activity whose
 * setActionBarContentView(int) makes that layout its content. It draws no action bar.
 */
package greendroid.app;

import android.app.Activity;

public class GDActivity extends Activity {

    public void setActionBarContentView(int layoutResId) {
        setContentView(layoutResId);
    }
}
