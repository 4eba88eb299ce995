/*
 * Drives the app under Robolectric and saves screenshots of what it shows. The app test builds
 * MainActivity and prints which page its pager has open. The call test mimics the phone announcing
 * a ringing call, starts the service that the app requested, sets the call state and prints
 * whether a window view appeared. Both tests draw their view to a PNG under target/ through
 * picture.
 */
package net.oblerex.coolphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.util.List;

import net.oblerex.coolphone.service.CoolPhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app the way the phone does, with Robolectric as the phone: `app` launches
 * MainActivity, `call` rings the phone from the number in -Dnumber. Each writes a picture of the
 * screen under target/. Only the phone's part is done here; every app class is main's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Indexed by the pager's current item, so the order must match the pager's pages; for example,
     * item 2 prints "Setting".
     */
    private static final String[] PAGES = { "OnlineGallery", "Local", "Setting" };

    @Test
    public void app() throws Exception {
        TestHost.storage(100);
        MainActivity main = TestHost.mainActivity().get();
        System.out.println("Showing page: " + PAGES[main.viewPager.getCurrentItem()]);
        picture(main.getWindow().getDecorView(), "target/main-screen.png");
    }

    @Test
    public void call() throws Exception {
        // Falls back to this number when no -Dnumber property is given.
        String number = System.getProperty("number", "13800138000");
        TestHost.storage(100);
        Application phone = RuntimeEnvironment.getApplication();
        phone.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the broadcast receivers queued on the main looper, so any startService they call is
        // recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(phone).getNextStartedService();
        // Passing the recorded intent gives the service the same extras a real start would carry;
        // startCommand uses flags 0 and start id 1.
        Robolectric.buildService(CoolPhoneService.class, start).create().startCommand(0, 1);
        // Changing the shadow's call state notifies the registered PhoneStateListeners with
        // RINGING and this number.
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Lets the listener callbacks and any window additions they post finish before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(phone.getSystemService(WindowManager.class))).getViews();
        System.out.println("Call screen for " + number + ": " + (views.isEmpty() ? "not shown" : "shown"));
        picture(views.get(0), "target/call-screen.png");
    }

    private static void picture(View view, String path) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + path);
    }
}
