/*
 * Robolectric tests for the call-screen service. A phone-state or outgoing-call broadcast goes
 * through the receiver, and the service that receiver starts is built from the recorded intent.
 * Call-state changes made through the shadow TelephonyManager then make it add or remove windows
 * in WindowManager. The Telecom shadow records each answer or end request in a static list that
 * setUp clears. The tests check screen text, the buttons, glow pad, slider and sliding tab,
 * location text per number, and the launch counter kept in shared preferences.
 */
package net.oblerex.coolphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.oblerex.coolphone.PicturesTest;
import net.oblerex.coolphone.R;
import net.oblerex.coolphone.TestHost;
import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.CallerDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CallTest.Telecom.class, CallTest.Telephony.class })
public class CallTest {

    /** The phone's telecom service, noting what the app asked of it. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Static, because Robolectric creates the shadow instances; the list is cleared in setUp
         * so each test sees only its own requests.
         */
        static final List<String> asked = new ArrayList<String>();

        @Implementation
        protected void acceptRingingCall() {
            // Records the request instead of acting on a call.
            asked.add("answer");
        }

        @Implementation
        public boolean endCall() {
            asked.add("end");
            return true;
        }
    }

    /** The phone's TelephonyManager refuses a null listener, as Robolectric's does not. */
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {
        @Implementation
        protected void listen(PhoneStateListener listener, int events) {
            if (listener == null) throw new IllegalStateException("telephony service is null.");
            super.listen(listener, events);
        }
    }

    // The application, used as the phone's context for broadcasts, system services and
    // preferences.
    Application phone;

    @Before
    public void setUp() {
        // Storage and contacts come first, so the database below is a fresh one; contact 1 is the
        // only contact.
        TestHost.storage(100);
        TestHost.contacts("Anna");
        Telecom.asked.clear();
        phone = RuntimeEnvironment.getApplication();
        CallerDatabase.getInstance(phone).initialize();
    }

    /** The broadcast reaches PhoneStateReceiver, and the service it starts is run. */
    CoolPhoneService broadcast(Intent intent) {
        // The broadcast is only queued until the main looper idles and runs the receiver. Its
        // startService is recorded, and that intent builds a new service instance, taken through
        // create and startCommand(flags 0, startId 1).
        phone.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(phone).getNextStartedService();
        return Robolectric.buildService(CoolPhoneService.class, start).create().startCommand(0, 1).get();
    }

    // The broadcast starts the service; the call state set afterwards notifies its listener, which
    // is what puts the screen up, as the RINGING-only step in the first test shows.
    CoolPhoneService ringing(String number) {
        CoolPhoneService srv = broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        callState(TelephonyManager.CALL_STATE_RINGING, number);
        return srv;
    }

    void callState(int state, String number) {
        // setCallState notifies registered listeners; idling runs any work they posted.
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<View> screens() {
        // Each call screen is one view added to WindowManager, so this list is what the user would
        // see.
        return ((ShadowWindowManagerImpl) shadowOf(phone.getSystemService(WindowManager.class))).getViews();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Exact measure specs, then layout at the origin, so touch coordinates map onto known pixels.
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    // Down time and event time are the same, with no meta state.
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void incomingCallShowsTheSavedScreenAndDeclineEndsIt() throws Exception {
        // The row stores "/x/pic1.jpg" while the file is written under the picture folder. Only
        // the file name matches, yet a bitmap background is expected.
        PicturesTest.picture(AppPaths.pictureDir + "pic1.jpg", "jpg");
        CallerDatabase.getInstance(phone).saveSettings(new ArrayList<ArrayList<String>>(Arrays.asList(
                new ArrayList<String>(Arrays.asList("1", "/x/pic1.jpg", "", "-16776961", "1", "-1")))));
        // The number ends in 1, so the fake provider resolves it to contact 1.
        ringing("13800138001");

        assertEquals(1, screens().size());
        View screen = screens().get(0);
        assertEquals("Anna", text(screen, R.id.callerInfo));
        // Place, carrier and network type are joined by two spaces.
        assertEquals("广东深圳  移动  2G GSM", text(screen, R.id.callerLocation));
        assertTrue(screen.findViewById(R.id.mainFrame).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.simpleBtnView).getVisibility());

        screen.findViewById(R.id.declineBtn).performClick();
        assertEquals(Arrays.asList("end"), Telecom.asked);
        assertTrue(screens().isEmpty());

        // answered elsewhere: the screen goes too
        callState(TelephonyManager.CALL_STATE_RINGING, "13800138001");
        assertEquals(1, screens().size());
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138001");
        assertTrue(screens().isEmpty());
    }

    @Test
    public void outgoingCallShowsWhileUpAndGoesOnIdle() {
        // "075512345678" does not end in "1", so no contact matches and the number itself is
        // shown; an area code gives the place only.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "075512345678"));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "075512345678");
        assertEquals("075512345678", text(screens().get(0), R.id.callerInfo));
        assertEquals("广东深圳", text(screens().get(0), R.id.callerLocation));
        callState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(screens().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the window is in touch mode, as a phone's is after any touch
    public void glowPadAndAnswerButtonAnswerAndBackTakesTheScreenDown() {
        CoolPhoneService srv = ringing("13800138001");
        View glowPad = screens().get(0).findViewById(R.id.glow_pad_view);
        // The glow pad is 480 px square: the touch goes down at its centre and up 160 px to the
        // left.
        layout(glowPad, 480, 480);
        touch(glowPad, MotionEvent.ACTION_DOWN, 240, 240);
        touch(glowPad, MotionEvent.ACTION_UP, 80, 240);
        assertEquals(Arrays.asList("answer"), Telecom.asked);
        assertTrue(screens().isEmpty());

        // Re-adds the screen on the same service without a new broadcast.
        CoolPhoneService.showCallView(srv);
        screens().get(0).findViewById(R.id.answerBtn).performClick();
        assertEquals(Arrays.asList("answer", "answer"), Telecom.asked);

        CoolPhoneService.showCallView(srv);
        // Idling lets the window attach before the touch-mode check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screens().get(0).isInTouchMode());
        screens().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screens().isEmpty());
        // Back removes the screen without sending any request to telecom, so the count stays at 2.
        assertEquals(2, Telecom.asked.size());
    }

    @Test
    public void slideBarAnswersAtTheEndAndSnapsBackShortOfIt() {
        ringing("13800138001");
        View slider = screens().get(0).findViewById(R.id.sliderLayout);
        // The slider is laid out across the full display width, 64 px high.
        int width = slider.getResources().getDisplayMetrics().widthPixels;
        layout(slider, width, 64);

        // Down near the right end and up at the middle with no move: the drag falls short. The
        // one-second idle lets the snap-back finish, leaving dragState at -1 and the screen up.
        touch(slider, MotionEvent.ACTION_DOWN, width - 20, 30);
        touch(slider, MotionEvent.ACTION_UP, width / 2, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-1, (int) ReflectionHelpers.getField(slider, "dragState"));
        assertEquals(1, screens().size());

        // Down at the left, then move and up 5 px from the right end: this drag counts as reaching
        // the end, so the call is answered.
        touch(slider, MotionEvent.ACTION_DOWN, 20, 30);
        touch(slider, MotionEvent.ACTION_MOVE, width - 5, 30);
        touch(slider, MotionEvent.ACTION_UP, width - 5, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("answer"), Telecom.asked);
        assertTrue(screens().isEmpty());
    }

    @Test
    public void slidingTabOnTheOlderLayoutDeclines() {
        // the phone gives a service its own base context whose outer context is the service, so
        // the views it inflates have the service as their context
        ServiceController<CoolPhoneService> controller = Robolectric.buildService(CoolPhoneService.class);
        // Done before create(), so onCreate already sees this base and the inflater and window
        // manager it sets up belong to the service.
        Context base = phone.getBaseContext().createConfigurationContext(phone.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, controller.get()));
        ReflectionHelpers.setField(controller.get(), "mBase", base);
        CoolPhoneService srv = controller.create().get();

        // Inflates the older layout by hand, then adds it to both the window manager and
        // viewStack, so the service's dismissal takes it down as it would its own screen.
        View lower = srv.layoutInflater.inflate(R.layout.incall_screen_lower, null);
        srv.windowManager.addView(lower, new WindowManager.LayoutParams());
        srv.viewStack.add(lower);
        View tabs = lower.findViewById(R.id.incomingCallWidget);
        layout(tabs, 480, 64);
        // On a 480 px widget the drag runs from x = 448 leftward to x = 100, and the test expects
        // it to end the call.
        touch(tabs, MotionEvent.ACTION_DOWN, 448, 32);
        touch(tabs, MotionEvent.ACTION_MOVE, 100, 32);
        assertEquals(Arrays.asList("end"), Telecom.asked);
        assertTrue(screens().isEmpty());
    }

    @Test
    public void placeAndCarrierFollowTheNumber() {
        CoolPhoneService srv = ringing("13800138001");
        // Each case pairs a number with its expected location text. An unknown prefix, or a number
        // too short to look up, gives empty text.
        String[][] cases = {
            { "+8618912345678", "上海  电信  3G CDMA2000" },
            { "13312340000", "上海  电信  2G CDMA" },
            { "18607550000", "广东深圳  联通  3G WCDMA" },
            { "01012345678", "北京" },
            { "13999999999", "" },
            { "12", "" },
        };
        for (String[] c : cases) {
            // Changes the number on the same service and redraws, rather than starting a new call.
            srv.phoneNumber = c[0];
            CoolPhoneService.showCallView(srv);
            // The number is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], text(srv.callView, R.id.callerLocation));
        }
    }

    @Test
    public void adSdksStartUnlessTheCounterSaysSkipWithinFourHours() {
        SharedPreferences prefs = phone.getSharedPreferences("net.oblerex.coolphone.prefs", 0);
        // The first call records installDateMs. The counter then reads 1, whether it is stored as
        // 1 or missing and read with the default.
        ringing("13800138001");
        assertTrue(prefs.getLong("installDateMs", 0) > 0);
        assertEquals(1, prefs.getInt("psStartCount", 1));

        // A 0 written while the install time is still recent reads 1 after the next call.
        prefs.edit().putInt("psStartCount", 0).commit();
        ringing("13800138001");
        assertEquals(1, prefs.getInt("psStartCount", 1));

        // 5 × 3,600,000 ms puts the install five hours back, past the four-hour window, and the 0
        // is left as it is.
        prefs.edit().putInt("psStartCount", 0).putLong("installDateMs", System.currentTimeMillis() - 5 * 3600000L).commit();
        ringing("13800138001");
        assertEquals(0, prefs.getInt("psStartCount", 1));
    }
}
