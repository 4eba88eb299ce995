/*
 * Robolectric tests of the main screen, built through TestHost.mainActivity(): its three pages and
 * tab taps, the background load of the location table, the storage alerts, the two-press back exit
 * and the options menu. Storage is set before each activity is built, because the check shows its
 * alert as soon as the activity starts.
 */
package net.oblerex.coolphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import net.oblerex.coolphone.util.CallerDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // At 100, no alert appears, as the background-load test asserts; the low-storage test
        // drops it to 10 before building its activity.
        TestHost.storage(100);
    }

    @Test
    public void startShowsThreePagesAndHeaderTapShowsItsPage() {
        MainActivity main = TestHost.mainActivity().get();
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertTrue(main.activityManager.getActivity("OnlineGallery") instanceof OnlineGallery);
        assertTrue(main.activityManager.getActivity("Local") instanceof Local);
        assertTrue(main.activityManager.getActivity("Setting") instanceof Setting);
        assertEquals(0, main.viewPager.getCurrentItem());
        // The third tab maps to the zero-based page 2, and the tap also updates pageIndex and
        // starts an animation on the cursor image.
        main.findViewById(R.id.rlTab3).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(2, main.pageIndex);
        assertNotNull(main.cursorImage.getAnimation());
    }

    @Test
    public void enoughStorageLoadsTheDatabaseInTheBackground() throws Exception {
        MainActivity main = TestHost.mainActivity().get();
        // The table is filled away from the test thread, so this polls up to 100 times with 50 ms
        // naps, about 5 s at most, idling the main looper each round so posted work runs. Prefix
        // 755 with type 1 is an area code given without its 0.
        for (int i = 0; i < 100 && CallerDatabase.queryLocation("755", 1) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("广东深圳", CallerDatabase.queryLocation("755", 1));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void lowOrMissingStorageShowsTheAlertWhoseOkCloses() {
        TestHost.storage(10);
        MainActivity main = TestHost.mainActivity().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到SD卡空间不足20MB，请先清理SD卡！", shadowOf(alert).getMessage().toString());
        // Tapping OK posts its handling to the main looper, which the idle call runs before the
        // finish check.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // The amount is still 10 here, yet the message is the unavailable one, so an unusable card
        // is reported ahead of low space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        TestHost.mainActivity();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到SD卡不可用，请检查手机设置！", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = TestHost.mainActivity().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2300);
        // the first press works again after the 2 s, and again after a second wait
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        Thread.sleep(2300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        // Sent straight after the previous press, well inside two seconds, this one counts as the
        // second and closes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuOpensAboutAndExitCloses() {
        MainActivity main = TestHost.mainActivity().get();
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertEquals("关于", menu.getItem(0).getTitle());
        main.onOptionsItemSelected(menu.getItem(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());
        // The About intent is built into a real activity to check the name and version text it
        // shows.
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        assertEquals("酷电 1.0", ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
        main.onOptionsItemSelected(menu.getItem(1));
        assertTrue(main.isFinishing());
    }
}
