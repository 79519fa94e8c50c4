package app.remote;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Records whether the device is held in portrait or landscape.
 */

public final class OrientationTracker extends OrientationEventListener {

    public final RemoteScreenFragment owner;

    public OrientationTracker(RemoteScreenFragment ownerFragment, Context context) {
        // Orientation angles arrive at UI sensor rate.
        super(context, SensorManager.SENSOR_DELAY_UI);
        owner = ownerFragment;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation < 0) {
            return; // Flat, the orientation is unknown.
        }
        // map the angle to portrait or landscape with a leeway of 45 degrees.
        RemoteScreenFragment fragment = owner;
        // 0–45, 136–225 and 316–359 count as portrait. 46–135 and 226–315 count as landscape.
        if (orientation <= 45) {
            fragment.currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (orientation <= 135) {
            fragment.currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (orientation <= 225) {
            fragment.currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (orientation <= 315) {
            fragment.currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            fragment.currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

    }
}
