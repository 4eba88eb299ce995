package net.oblerex.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF player that shows each frame in turn as another view's background, looping.
 */
public class GifView {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View target = null;
    private GifDecoder decoder = null;

    private final Runnable nextFrameRunnable = new Runnable() {
        public void run() {
            showNextFrame();
        }
    };

    public GifView(Context context) {
        this.context = context;
    }

    /**
     * Sets the view whose background shows the frames.
     */
    public final void attachTo(View target) {
        this.target = target;
    }

    /**
     * Reads and closes the stream, shows the first frame at once and then plays the rest. A null
     * stream does nothing.
     */
    public void load(InputStream in) {
        if (in == null) {
            return;
        }
        byte[] data;
        try {
            data = readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        stop();
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            public void release(Bitmap bitmap) {
            }
        });
        decoder.read(data);
        // Nothing is shown when no frame could be decoded.
        if (decoder.getFrameCount() == 0) {
            return;
        }
        showNextFrame();
    }

    /**
     * Removes the pending frames, so playback stops on the current one.
     */
    public void stop() {
        handler.removeCallbacks(nextFrameRunnable);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Shows the decoder's current frame and schedules the next one, after this frame's delay.
     */
    private void showNextFrame() {
        // After read the decoder is on frame 0; advance moves on once the frame is shown.
        Bitmap frame = decoder.getNextFrame();
        if (frame != null && target != null) {
            // The decoder may reuse its bitmap, so the background gets a copy.
            Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, false);
            target.setBackgroundDrawable(new BitmapDrawable(context.getResources(), copy));
        }
        // A still GIF has nothing more to play.
        if (decoder.getFrameCount() > 1) {
            // A frame without a delay shows for 100 ms, as GIF players do.
            int delay = Math.max(decoder.getNextDelay(), 100);
            decoder.advance();
            handler.postDelayed(nextFrameRunnable, delay);
        }
    }
}
