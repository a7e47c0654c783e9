/*
 * Runs the read-and-draw loop for a view: while view.running is set, it reads frames from
 * view.stream and stores each decoded bitmap in view.frame. When surfaceReady is set and paused is
 * not, it also draws the frame onto the locked canvas. setSurfaceSize and drawing both lock the
 * holder, so the size cannot change in the middle of a draw.
 */
package com.camera.simplemjpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Reads frames from the view's stream while the view is running and draws each one on the
 * surface once the surface exists. Frame mode 8 fills the drawing area; any other mode draws the
 * frame at the display size, centred.
 */
final class MjpegThread extends Thread {
    private final MjpegView view;
    private final SurfaceHolder holder;

    MjpegThread(final MjpegView mjpegView, final SurfaceHolder surfaceHolder) {
        view = mjpegView;
        holder = surfaceHolder;
    }

    /**
     * Updates the size under the same lock that drawing takes, so destination() never sees a new
     * width with an old height.
     */
    void setSurfaceSize(final int w, final int h) {
        synchronized (holder) {
            view.width = w;
            view.height = h;
        }
    }

    /**
     * Example: an 800x600 surface with a 640x480 display size gives left 80 and top 60, so the
     * rect is (80, 60, 720, 540). A display larger than the surface gives negative offsets, which
     * crops the frame evenly.
     */
    private Rect destination() {
        if (view.frameMode == 8) {
            return new Rect(0, 0, view.width, view.height);
        }
        int left = (view.width - view.displayWidth) / 2;
        int top = (view.height - view.displayHeight) / 2;
        return new Rect(left, top, left + view.displayWidth, top + view.displayHeight);
    }

    @Override
    public void run() {
        while (view.running) {
            MjpegInputStream in = view.stream;
            if (in == null) {
                break;
            }
            try {
                Bitmap bitmap = in.readMjpegFrame();
                // A null here is a skipped frame or bytes that did not decode, so the loop reads
                // the next frame.
                if (bitmap == null) {
                    continue;
                }
                view.frame = bitmap;
                if (view.surfaceReady && !view.paused) {
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null) {
                        try {
                            synchronized (holder) {
                                canvas.drawColor(view.backgroundColor);
                                canvas.drawBitmap(bitmap, null, destination(), view.paint);
                            }
                        } finally {
                            // Posting in finally releases the canvas even when drawing throws;
                            // otherwise the surface would stay locked.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("TeslaModbusSCADA", "MjpegThread:" + e.toString());
                // Any read failure ends the thread for good, because the stream is never reopened
                // here.
                break;
            }
        }
    }
}
