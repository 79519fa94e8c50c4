package com.mivolix.screenonpcviewer.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for a SurfaceView: Robolectric's own holder gives no canvas, so this one
 * hands out a canvas on a bitmap of the view's size and keeps what was last posted.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private Bitmap drawing;
    private volatile Bitmap posted;

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public Canvas lockCanvas() {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return null;
            }
            drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted = drawing; }
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
        @Override public Surface getSurface() { return null; }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** What the surface shows now: the last posted canvas, or null before the first. */
    public Bitmap getPosted() {
        return posted;
    }
}
