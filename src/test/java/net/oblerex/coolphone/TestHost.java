/*
 * Prepares the simulated phone for tests. storage() points external storage at one temporary
 * folder per JVM and wipes it, then reports the requested free space. It also creates the app's
 * folders and resets the CallerDatabase singleton and MainActivity's backPressed flag. contacts()
 * registers a fake contacts provider that answers both id queries and phone lookups.
 * mainActivity() turns off a sandbox flag before building MainActivity. Tests call storage()
 * before CallerDatabase.getInstance, so each test gets a new database.
 */
package net.oblerex.coolphone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.CallerDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part for the tests: storage, the contacts provider and the sdk-sandbox flag that
 * LocalActivityManager needs on SDK 35.
 */
public final class TestHost {

    /**
     * Holds only static helpers; no instances are made.
     */
    private TestHost() {
    }

    /** The phone's storage, under a name like a phone's: one folder for the whole run. */
    private static File sdcard;

    /** Mounted, empty storage with freeMb free, the app's folders, and a fresh database. */
    public static void storage(int freeMb) {
        // Chosen once per JVM. The nanoTime suffix keeps separate runs in separate folders; later
        // calls reuse the folder and wipe it.
        if (sdcard == null) {
            sdcard = new File(System.getProperty("java.io.tmpdir"), "coolphone-test-" + System.nanoTime() + "/sdcard");
        }
        // Removes the folder itself too, so no file from an earlier test survives; mkdirs below
        // recreates the app folders.
        delete(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs uses 4096-byte blocks, so 256 blocks make 1 MiB: freeMb = 100 gives
        // 25,600 blocks, 100 MiB, reported as total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeMb * 256, freeMb * 256, freeMb * 256);
        for (String dir : new String[] { AppPaths.cameraDir, AppPaths.pictureDir, AppPaths.thumbDir }) {
            new File(dir).mkdirs();
        }
        // Closes the previous test's instance before nulling the field, so its connection does not
        // linger; the next getInstance builds a fresh one.
        CallerDatabase old = ReflectionHelpers.getStaticField(CallerDatabase.class, "instance");
        if (old != null) {
            old.close();
        }
        ReflectionHelpers.setStaticField(CallerDatabase.class, "instance", null);
        // Static state would otherwise carry an earlier test's back press into the next one.
        ReflectionHelpers.setStaticField(MainActivity.class, "backPressed", false);
    }

    /**
     * Depth first: children go before their parent, which can only be deleted once empty.
     * listFiles returns null for a plain file or a missing path, which ends the recursion. A
     * failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static ActivityController<MainActivity> mainActivity() {
        // Must run before buildActivity, because setup() creates MainActivity at once and
        // LocalActivityManager reads the flag then.
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
        flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Contacts with ids 1.. in the given order; any phone number finds the contact of that id in lookup. */
    public static void contacts(final String... names) {
        // Registers under the "com.android.contacts" authority. The names go in a static field
        // because Robolectric constructs the provider itself.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contacts.names = names;
    }

    public static class Contacts extends ContentProvider {
        static String[] names;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow whatever projection the caller asked for.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < names.length; i++) {
                String id = String.valueOf(i + 1);
                // For a phone_lookup URI, the last segment (the number) must end with the id:
                // "13800138001" ends in "1" and finds contact 1. Other URIs return every contact
                // when there are no selection args, otherwise only the one whose id equals the
                // first arg.
                boolean match = uri.getPath().startsWith("/phone_lookup/")
                        ? uri.getLastPathSegment().endsWith(id) : args == null || args[0].equals(id);
                if (match) {
                    // A one-column projection gets only the name; otherwise the row is id then
                    // name, so a two-column projection must ask in that order.
                    c.addRow(projection.length == 1 ? new Object[] { names[i] } : new Object[] { id, names[i] });
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is exercised; the rest answer with null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
