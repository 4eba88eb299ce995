/*
 * Stand-in for the push-message ad SDK that CoolPhoneService starts. It serves no ads and
 * contacts nothing: it only keeps the channel and key it is given.
 */
package net.mk.blue.ps;

import android.content.Context;

public class SManager {

    private static SManager instance;

    String channelId;

    String key;

    public static synchronized SManager getInstance() {
        if (instance == null) {
            instance = new SManager();
        }
        return instance;
    }

    public void setLChId(Context context, String channelId) {
        this.channelId = channelId;
    }

    public void setLKey(Context context, String key) {
        this.key = key;
    }

    public void requestMessage(Context context) {
        // no ad server here: nothing is requested
    }
}
