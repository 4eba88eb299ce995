/*
 * Stand-in for the second ad SDK that CoolPhoneService starts. It serves no ads and contacts
 * nothing: it only keeps the key and channel it is given.
 */
package com.apsy.dws;

import android.content.Context;

public class a_2 {

    private static a_2 instance;

    static String appKey;

    static String channel;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public static void a(Context context, String key) {
        appKey = key;
    }

    public static void b(Context context, String channelName) {
        channel = channelName;
    }

    public void c(Context context) {
        // no ad server here: nothing starts
    }
}
