package net.oblerex.coolphone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import java.util.HashMap;

/**
 * The phone's side of a call: the contacts behind a number, and answering or ending the call.
 */
public final class CallResponder {

    private CallResponder() {
    }

    /** The contact's display name, or "" when there is no such contact. */
    public static String getContactName(Context context, String contactId) {
        String name = "";
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
        }
        return name;
    }

    /** The contacts that have this number: contact id to display name. */
    public static HashMap<String, String> findContact(Context context, String number) {
        HashMap<String, String> contacts = new HashMap<String, String>();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                contacts.put(c.getString(0), c.getString(1));
            }
            c.close();
        }
        return contacts;
    }

    /** 0 answers the ringing call, 1 ends the call. */
    public static void respond(Context context, int action) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (action == 0) {
            telecom.acceptRingingCall();
        } else if (action == 1) {
            telecom.endCall();
        }
    }
}
