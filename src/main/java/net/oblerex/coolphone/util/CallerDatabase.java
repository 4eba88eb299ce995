package net.oblerex.coolphone.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import net.oblerex.coolphone.model.SettingInfo;

/**
 * The app's SQLite store: each contact's saved call screen, and the place of a number's mobile
 * prefix or area code, loaded once from assets/locations.txt.
 */
public class CallerDatabase extends SQLiteOpenHelper {

    private static CallerDatabase instance;

    private final Context context;

    private CallerDatabase(Context context) {
        super(context, "coolphone.db", null, 1);
        this.context = context;
    }

    public static synchronized CallerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (contact_id INTEGER PRIMARY KEY, image_name TEXT, thumb_name TEXT,"
                + " background_color INTEGER, style_mode INTEGER, default_slot INTEGER)");
        db.execSQL("CREATE TABLE location (prefix TEXT, type INTEGER, place TEXT, PRIMARY KEY (prefix, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Makes the tables and, the first time, loads the location data: lines of "prefix,type,place",
     * type 0 a mobile number's first seven digits and 1 an area code without its 0.
     */
    public final synchronized void initialize() {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "location") > 0) {
            return;
        }
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("locations.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields.length == 3) {
                    db.execSQL("INSERT OR REPLACE INTO location VALUES (?, ?, ?)", fields);
                }
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("ObleRex.COOLPHONE", "location data not loaded", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each row [contactId, imageName, thumbName, backgroundColor, styleMode, defaultSlot]
     * in place of that contact's earlier one.
     */
    public final void saveSettings(ArrayList<ArrayList<String>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ArrayList<String> row : rows) {
                db.execSQL("INSERT OR REPLACE INTO settings VALUES (?, ?, ?, ?, ?, ?)", row.toArray());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every saved row by contact id. */
    public final HashMap<Integer, SettingInfo> loadSettings() {
        HashMap<Integer, SettingInfo> infos = new HashMap<Integer, SettingInfo>();
        Cursor c = getReadableDatabase().rawQuery("SELECT contact_id, image_name, thumb_name,"
                + " background_color, style_mode, default_slot FROM settings", null);
        while (c.moveToNext()) {
            SettingInfo info = new SettingInfo();
            info.contactId = c.getInt(0);
            info.imageName = c.getString(1);
            info.thumbName = c.getString(2);
            info.backgroundColor = c.getInt(3);
            info.styleMode = c.getInt(4);
            info.defaultSlot = c.getInt(5);
            infos.put(info.contactId, info);
        }
        c.close();
        return infos;
    }

    /**
     * The call screen's view of a contact's row: imageUrl, colorStyle, widgetStyle and filterStyle
     * as strings; empty when nothing is saved.
     */
    public final HashMap<String, String> getContactStyle(String contactId) {
        HashMap<String, String> style = new HashMap<String, String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT image_name, background_color, style_mode, default_slot"
                + " FROM settings WHERE contact_id = ?", new String[] { contactId });
        if (c.moveToFirst()) {
            style.put("imageUrl", c.getString(0));
            style.put("colorStyle", c.getString(1));
            style.put("widgetStyle", c.getString(2));
            style.put("filterStyle", c.getString(3));
        }
        c.close();
        return style;
    }

    /**
     * The place for a prefix: type 0 a mobile number's first seven digits, 1 an area code without
     * its 0; null when unknown. getInstance must have been called first.
     */
    public static String queryLocation(String prefix, int type) {
        Cursor c = instance.getReadableDatabase().rawQuery("SELECT place FROM location WHERE prefix = ? AND type = ?",
                new String[] { prefix, String.valueOf(type) });
        String place = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return place;
    }
}
