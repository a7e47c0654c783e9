package com.camera.simplemjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JPEG frames of a multipart (MJPEG) HTTP body one by one. Each part starts with text
 * headers; the frame begins at the start-of-image marker and is Content-Length bytes long, or, when
 * the part names no length, runs to the end-of-image marker.
 */
public final class MjpegInputStream extends DataInputStream {
    /**
     * only every skip-th frame is decoded.
     */
    private int skip = 1;
    /**
     * frames read since the last decoded one.
     */
    private int count = 0;
    /**
     * the bytes of the last frame read.
     */
    byte[] frameData;

    public MjpegInputStream(final InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * sets how many frames make one decoded frame (1 decodes every frame).
     */
    public void setSkip(final int s) {
        skip = s;
    }

    /**
     * reads the next frame; returns null for a skipped frame or bytes that do not decode.
     *
     * @throws IOException when the stream ends or fails
     */
    public Bitmap readMjpegFrame() throws IOException {
        // Everything before the start-of-image marker is the part header.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = readUnsignedByte();
        int current = readUnsignedByte();
        while (!(previous == 0xFF && current == 0xD8)) {
            header.write(previous);
            previous = current;
            current = readUnsignedByte();
        }
        int length = parseContentLength(header.toString("US-ASCII"));
        if (length > 2) {
            frameData = new byte[length];
            readFully(frameData, 2, length - 2);
        } else {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0xFF);
            frame.write(0xD8);
            previous = 0;
            do {
                current = readUnsignedByte();
                frame.write(current);
                if (previous == 0xFF && current == 0xD9) {
                    break;
                }
                previous = current;
            } while (true);
            frameData = frame.toByteArray();
        }
        frameData[0] = (byte) 0xFF;
        frameData[1] = (byte) 0xD8;
        count++;
        if (count < skip) {
            return null;
        }
        count = 0;
        return BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
    }

    /**
     * the value of the Content-Length header, or -1 when there is none or it does not parse.
     */
    private static int parseContentLength(final String header) {
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * drops the buffer of the last frame.
     */
    public void freeCameraMemory() {
        frameData = null;
    }
}
