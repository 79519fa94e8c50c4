package app.remote;

import android.view.ScaleGestureDetector;

/**
 * When a pinch ends, sends a zoom command at the pinch focus,
 * scaled to the remote screen's coordinates.
 */

public final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final RemoteScreenFragment owner;

    public PinchScaleListener(RemoteScreenFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Only the end of a pinch sends a command. The scale factor at that moment decides zoom in
     * (>1) or out.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        RemoteScreenFragment fragment = owner;
        // Guards the two divisors. Before a frame size is known, no packet is sent.
        if (fragment.scaledWidth != 0 && fragment.scaledHeight != 0) {
            int x = (int) detector.getFocusX();
            int y = (int) detector.getFocusY();
            // Multiplied before dividing to keep integer precision. For example, x 270 with
            // scaledWidth 1080 and fullFrameWidth 540 gives rx 135.
            int rx = x * fragment.fullFrameWidth / fragment.scaledWidth;
            int ry = y * fragment.fullFrameHeight / fragment.scaledHeight;
            if (detector.getScaleFactor() > 1.0f) {
                fragment.sendPacket(17, rx, ry, "", 0, 0, 0);
            } else {
                fragment.sendPacket(18, rx, ry, "", 0, 0, 0);
            }

            super.onScaleEnd(detector);
        } else {
            super.onScaleEnd(detector);
        }
    }
}
