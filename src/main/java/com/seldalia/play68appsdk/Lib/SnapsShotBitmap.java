package com.seldalia.play68appsdk.Lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

/**
 * Reads a rectangle of a GLSurfaceView on its GL thread and hands it as a Bitmap to the UI thread.
 */
public class SnapsShotBitmap {
    private Activity mActivity;
    private GLSurfaceView mGLSurfaceView;

    public interface BitmapReadyCallbacks {
        void onBitmapReady(Bitmap bitmap);
    }

    public SnapsShotBitmap(Activity activity, GLSurfaceView glSurfaceView) {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;
    }

    /**
     * x and y are from the top left of the view; GL reads from the bottom left, so the rows are
     * read from the other end and flipped.
     */
    public void captureBitmap(final int x, final int y, final int width, final int height, final BitmapReadyCallbacks callbacks) {
        final int glY = mGLSurfaceView.getHeight() - y - height;
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                int[] pixels = new int[width * height];
                IntBuffer buffer = IntBuffer.wrap(pixels);
                buffer.position(0);
                GLES20.glReadPixels(x, glY, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                final Bitmap bitmap = toBitmap(pixels, width, height);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onBitmapReady(bitmap);
                    }
                });
            }
        });
    }

    /**
     * GL gives RGBA bytes bottom row first (read as little-endian ints: ABGR); a Bitmap takes
     * ARGB ints top row first.
     */
    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int from = row * width;
            int to = (height - 1 - row) * width;
            for (int col = 0; col < width; col++) {
                int p = pixels[from + col];
                argb[to + col] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0x000000ff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
