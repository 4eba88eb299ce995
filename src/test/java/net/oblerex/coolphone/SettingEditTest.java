/*
 * Robolectric tests for the contact-setting screens and the settings store. Each test starts from
 * freshly wiped, mounted storage, three fake contacts (ids 1 to 3) and a newly initialized
 * CallerDatabase. The tests then drive the Setting screen inside MainActivity, an Edit built
 * straight from an intent, or CallerDatabase alone. Settings rows are six strings: contact id,
 * image path, thumbnail path, colour, widget style and filter, as the getContactStyle asserts
 * show.
 */
package net.oblerex.coolphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.oblerex.coolphone.model.SettingInfo;
import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.CallerDatabase;
import net.oblerex.coolphone.util.FileNames;
import net.oblerex.coolphone.view.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingEditTest {

    /**
     * Set anew in each setUp, after TestHost.storage has dropped the previous singleton, so every
     * test talks to a database on emptied storage.
     */
    CallerDatabase db;

    @Before
    public void setUp() {
        // Must come before getInstance: it clears the storage folder and nulls the CallerDatabase
        // singleton, so the call below builds a new instance.
        TestHost.storage(100);
        TestHost.contacts("Anna", "Bob", "Carl");
        db = CallerDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.initialize();
    }

    /**
     * Wraps the fields in a mutable ArrayList, the row type saveSettings takes inside its outer
     * list.
     */
    static ArrayList<String> row(String... fields) {
        return new ArrayList<String>(Arrays.asList(fields));
    }

    /**
     * setup() takes Edit through create, start and resume. The list goes under "settingInfos", the
     * same extra the Setting screen's edit button fills, as the first test asserts.
     */
    static Edit edit(SettingInfo... infos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Edit.class);
        intent.putExtra("settingInfos", new ArrayList<SettingInfo>(Arrays.asList(infos)));
        return Robolectric.buildActivity(Edit.class, intent).setup().get();
    }

    /**
     * Only contactId and imageName are set; every other field keeps its SettingInfo default.
     */
    static SettingInfo info(int contactId, String imageName) {
        SettingInfo info = new SettingInfo();
        info.contactId = contactId;
        info.imageName = imageName;
        return info;
    }

    @Test
    public void settingListsContactsWithThumbnailsAndOpensEditForTheChosen() throws Exception {
        // Writes a real 64x64 JPEG, so contact 2's row points at a thumbnail that can be decoded;
        // contact 1 has no row yet.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100,
                new FileOutputStream(AppPaths.thumbDir + "thumb2"));
        db.saveSettings(new ArrayList<ArrayList<String>>(Arrays.asList(row("2", "/x/pic2", "/x/thumb2", "-1", "3", "-1"))));
        ActivityController<MainActivity> controller = TestHost.mainActivity();
        MainActivity main = controller.get();
        Setting setting = (Setting) main.activityManager.getActivity("Setting");
        ListView list = (ListView) setting.findViewById(R.id.contactList);
        // List position 0 is contact 1, which has no saved row and so no left drawable; position 1
        // is contact 2, which gets the thumbnail.
        assertEquals(3, list.getAdapter().getCount());
        assertNull(((TextView) list.getAdapter().getView(0, null, list)).getCompoundDrawables()[0]);
        assertNotNull(((TextView) list.getAdapter().getView(1, null, list)).getCompoundDrawables()[0]);

        // what Edit saves shows once MainActivity is back
        controller.pause();
        // Saved while MainActivity is paused, as Edit would save it, and pointing at the existing
        // thumb2 file. Position 0 can only gain a drawable after resume if the list is reloaded
        // then.
        db.saveSettings(new ArrayList<ArrayList<String>>(Arrays.asList(row("1", "/x/pic1", "/x/thumb2", "-1", "1", "-1"))));
        controller.resume();
        assertNotNull(((TextView) list.getAdapter().getView(0, null, list)).getCompoundDrawables()[0]);

        // the side bar's 'C' (third of 26 letters) jumps to Carl; on a display over 1920 pixels
        // high its letters are drawn at the largest size
        SideBar sideBar = (SideBar) setting.findViewById(R.id.sideBar);
        // 520 px over 26 letters gives 20 px per letter, so the touch at y = 45 lands at index 45
        // / 20 = 2, the 'C' band.
        sideBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY));
        sideBar.layout(0, 0, 30, 520);
        // Applied after layout but before draw, so the draw pass sees the tall screen. At the
        // default density, 2000dp is 2000 px.
        RuntimeEnvironment.setQualifiers("+h2000dp");
        Canvas canvas = new Canvas(Bitmap.createBitmap(30, 520, Bitmap.Config.ARGB_8888));
        sideBar.draw(canvas);
        // Looks only at the first drawn text event; all letters share one size.
        assertEquals(48f, shadowOf(canvas).getDrawnTextEvent(0).paint.getTextSize(), 0f);
        long now = SystemClock.uptimeMillis();
        sideBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 45, 0));
        // The list is laid out only 40 px high. Position 2 can then be first visible only if the
        // side-bar touch moved the selection to the third contact.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 40);
        assertEquals(2, list.getFirstVisiblePosition());

        // Checks contacts 1 and 2. The infos come out in list order: contact 1 carries pic1 from
        // the row saved while paused, and contact 2 carries thumb2 and style 3 from the first row.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        setting.findViewById(R.id.edit_btn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Edit.class.getName(), started.getComponent().getClassName());
        ArrayList<SettingInfo> infos = (ArrayList<SettingInfo>) started.getSerializableExtra("settingInfos");
        assertEquals(2, infos.size());
        assertEquals(1, infos.get(0).contactId);
        assertEquals("/x/pic1", infos.get(0).imageName);
        assertEquals("/x/thumb2", infos.get(1).thumbName);
        assertEquals(3, infos.get(1).styleMode);
    }

    @Test
    public void editConfirmSavesThePickedPictureForEveryChosenContact() throws Exception {
        // With two contacts chosen, the caller label shows the first contact's name followed by
        // the count.
        Edit edit = edit(info(1, null), info(2, null));
        assertEquals("Anna 等...(2人)", ((TextView) edit.findViewById(R.id.callerInfo)).getText().toString());
        edit.findViewById(R.id.set_image_btn).performClick();
        // Captures the picker intent so receiveResult can answer that same request with a file URI
        // for a real JPEG.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File jpg = PicturesTest.picture(AppPaths.cameraDir + "/picked.jpg", "jpg");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        edit.findViewById(R.id.confirm_btn).performClick();

        assertTrue(edit.isFinishing());
        HashMap<Integer, SettingInfo> saved = db.loadSettings();
        // Both contacts get the same picture. Style 2 is the mode Edit starts in, as
        // styleButtonCyclesOneTwoThree shows.
        assertEquals(saved.get(1).imageName, saved.get(2).imageName);
        assertEquals(2, saved.get(1).styleMode);
        // The stored paths are resolved by file name under the picture and thumbnail folders;
        // non-empty files mean confirm copied the picture and wrote a thumbnail.
        assertTrue(new File(AppPaths.pictureDir + FileNames.getFileName(saved.get(1).imageName)).length() > 0);
        assertTrue(new File(AppPaths.thumbDir + FileNames.getFileName(saved.get(2).thumbName)).length() > 0);
    }

    @Test
    public void styleButtonCyclesOneTwoThree() {
        Edit edit = edit(info(1, null));
        View glowPad = edit.findViewById(R.id.glow_pad_view);
        assertEquals(2, edit.styleMode);
        assertEquals(View.VISIBLE, glowPad.getVisibility());
        // From the starting mode 2, each click steps 2 → 3 → 1 → 2. The glow pad is visible only
        // while the mode is 2.
        int[] modes = { 3, 1, 2 };
        for (int mode : modes) {
            edit.findViewById(R.id.set_style_btn).performClick();
            assertEquals(mode, edit.styleMode);
            assertEquals(mode == 2 ? View.VISIBLE : View.GONE, glowPad.getVisibility());
        }
    }

    @Test
    public void backgroundFallsBackToDefaultJpgThenGifThenBg() throws Exception {
        // The image path names no file and no default picture exists yet, so the background comes
        // from R.drawable.bg.
        View root = edit(info(1, "/x/missing.jpg")).findViewById(R.id.mainFrame);
        assertEquals(R.drawable.bg, shadowOf(root.getBackground()).getCreatedFromResId());

        PicturesTest.picture(AppPaths.pictureDir + "default.gif", "gif");
        // With only default.gif present, the missing image falls back to it and mediaType is 1.
        assertEquals(1, edit(info(1, "/x/missing.jpg")).mediaType);

        // Now default.gif and default.jpg both exist, and the JPEG wins: mediaType 0.
        PicturesTest.picture(AppPaths.pictureDir + "default.jpg", "jpg");
        Edit edit = edit(info(1, null));
        assertEquals(0, edit.mediaType);
        // -1 means the drawable was not created from a resource id, so the background came from
        // the file.
        assertEquals(-1, shadowOf(edit.findViewById(R.id.mainFrame).getBackground()).getCreatedFromResId());
    }

    @Test
    public void saveSettingsReplacesTheRowAndLocationsAreFoundByType() {
        // Two saves for contact 1. The second replaces the first row rather than adding a new one.
        db.saveSettings(new ArrayList<ArrayList<String>>(Arrays.asList(row("1", "a", "ta", "-1", "1", "-1"))));
        db.saveSettings(new ArrayList<ArrayList<String>>(Arrays.asList(row("1", "b.gif", "tb", "255", "3", "2"))));
        assertEquals(1, db.loadSettings().size());
        HashMap<String, String> style = db.getContactStyle("1");
        assertEquals("b.gif", style.get("imageUrl"));
        assertEquals("255", style.get("colorStyle"));
        assertEquals("3", style.get("widgetStyle"));
        assertEquals("2", style.get("filterStyle"));
        // An unknown contact yields an empty map, not null.
        assertTrue(db.getContactStyle("7").isEmpty());

        // Type 0 resolves the seven-digit prefix "1380013" and type 1 resolves the area code "10".
        // The same code under the other type, or an unknown code, yields null.
        assertEquals("广东深圳", CallerDatabase.queryLocation("1380013", 0));
        assertEquals("北京", CallerDatabase.queryLocation("10", 1));
        assertNull(CallerDatabase.queryLocation("10", 0));
        assertNull(CallerDatabase.queryLocation("999", 1));
    }
}
