package com.camera.simplemjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A surface view whose frames come from an MjpegInputStream through an MjpegThread that setSource
 * starts.
 */
public final class MjpegView extends SurfaceView
    implements SurfaceHolder.Callback {
    /**
     * the stream that will generate the content.
     */
    MjpegInputStream stream = null;
    /**
     * a flag indicating that the view is paused.
     */
    boolean paused = false;
    /**
     * a flag stating whether the streaming thread is running.
     */
    boolean running = false;
    /**
     * a flag stating whether the surface has been created.
     */
    boolean surfaceReady = false;
    /**
     * perform a restart if true.
     */
    private boolean restartPending = false;
    /**
     * the bitmap used for the frames.
     */
    Bitmap frame = null;
    /**
     * the width of the display.
     */
    public int displayWidth = 640;
    /**
     * the height of the display.
     */
    public int displayHeight = 480;
    /**
     * the holder of the surface.
     */
    SurfaceHolder holder = getHolder();
    /**
     * the context to remember.
     */
    Context context;
    /**
     * the thread that handle the streaming and the display.
     */
    private MjpegThread thread;
    /**
     * the mode for drawing frames.
     */
    int frameMode;
    /**
     * the width of the drawing area.
     */
    int width;
    /**
     * the height of the drawing area.
     */
    int height;
    /**
     * the paint class for the task.
     */
    Paint paint;
    /**
     * the color to use, by default, white
     * to display the text overlay.
     */
    int textColor;
    /**
     * the background color of the text overlay,
     * by default, black.
     */
    int backgroundColor;
    /**
     * the text size of the text overlay.
     */
    int textSize;

    /**
     * creates a mjpeg view.
     *
     * @param ctx the activity context
     */
    public MjpegView(final Context ctx) {
        super(ctx);
        context = ctx;
        holder.addCallback(this);
        thread = new MjpegThread(this, holder);
        setFocusable(true);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(12);
        paint.setTypeface(Typeface.DEFAULT);
        textColor = Color.WHITE;
        backgroundColor = Color.BLACK;
        textSize = 6;
        frameMode = 1;
        // getWidth and getHeight return 0 until the view has been laid out, so these start at 0
        // here.
        width = getWidth();
        height = getHeight();
    }

    /**
     * stops the thread that displays the mjpeg stream.
     */
    public void stopThread() {
        // A thread that was running is marked for a restart, so the next non-null source starts a
        // fresh one.
        if (running) {
            restartPending = true;
        }
        running = false;
        if (thread != null) {
            boolean retry = true;
            // The join is retried after each interrupt until the thread has ended.
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            // Cleared so setSource and surfaceChanged see that no thread exists.
            thread = null;
        }

        if (stream != null) {
            try {
                // Close errors are ignored; the stream is dropped either way.
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }

    /**
     * sets the size of the display.
     *
     * @param w the width of the display
     * @param h the height of the display
     */
    public void setDisplaySize(final int w, final int h) {
        displayWidth = w;
        displayHeight = h;
    }

    /**
     * sets the stream to retrieve content from.
     *
     * @param source the stream that will provide the
     *        content to display
     */
    public void setSource(final MjpegInputStream source) {
        stream = source;
        //start a new thread if the stream was stopped while running
        if (restartPending) {
            // A Java thread cannot be started twice, so a restart always creates a new thread.
            // With a null source nothing starts and the flag stays set.
            if ((stream != null)  && restartPending) {
                running = true;
                SurfaceHolder h = getHolder();
                h.addCallback(this);
                thread = new MjpegThread(this, h);
                thread.start();
                restartPending = false;
            }
        } else {
            if (stream != null && !running) {
                running = true;
                // Reuses the thread made in the constructor while it has not been cleared by
                // stopThread.
                if (thread == null) {
                    thread = new MjpegThread(this, holder);
                }
                thread.start();
            }
        }
    }

    /**
     * passes the new surface size to the thread.
     *
     * @see android.view.SurfaceHolder.Callback#surfaceChanged
     * (android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder,
                               final int format,
                               final int w, final int h) {
        // After stopThread the thread is null and the new size is not kept.
        if (thread != null) {
            thread.setSurfaceSize(w, h);
        }
    }

    /**
     * sets the surface ready flag.
     *
     * @see android.view.SurfaceHolder.Callback#surfaceCreated
     * (android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceReady = true;
    }

    /**
     * clears the surface ready flag and stops the thread.
     *
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed
     * (android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        surfaceReady = false;
        // Destroying the surface ends the thread and closes the stream; a later setSource restarts
        // them.
        stopThread();
    }

    /**
     * frees the memory used by the camera.
     */
    public void freeMemory() {
        // Does nothing until a source has been set.
        if (this.stream != null) {
            stream.freeCameraMemory();
        }
    }

    /**
     * sets the frame mode used for drawing frames.
     */
    public void setFrameMode() {
        frameMode = 8;
    }
}
