package net.oblerex.coolphone.util;

import android.graphics.BitmapFactory;

/**
 * Chooses how far a picture is scaled down while it is decoded.
 */
public final class BitmapSizing {

    private BitmapSizing() {
    }

    /**
     * The power-of-two inSampleSize that brings outWidth x outHeight to at most maxPixels; for
     * example 2000 x 1500 into 480 x 800 (384000) gives 4 (500 x 375).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int maxPixels) {
        int sampleSize = 1;
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
