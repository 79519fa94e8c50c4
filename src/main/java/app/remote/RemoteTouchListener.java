/*
 * Turns single-finger touches on the screen view into remote gesture packets and passes any event
 * with two or more pointers to the fragment's scale detector. A down event stores the time and the
 * position in remote pixels. An up event maps the position again and sends a tap, a long press or
 * a swipe. Move events only update lastX and lastY, and every event is consumed by returning true.
 */
package app.remote;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class RemoteTouchListener implements View.OnTouchListener {

    public int lastX;

    public int lastY;

    public final RemoteScreenFragment fragment;

    public RemoteTouchListener(RemoteScreenFragment remoteScreenFragment) {
        this.fragment = remoteScreenFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Recorded for every event, multi-pointer ones included, before the pointer count is
        // checked.
        this.lastX = (int) motionEvent.getX();
        this.lastY = (int) motionEvent.getY();
        int pointerCount = motionEvent.getPointerCount();
        RemoteScreenFragment remoteScreenFragment = this.fragment;
        if (pointerCount > 1) {
            remoteScreenFragment.scaleDetector.onTouchEvent(motionEvent);
            return true;
        }
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Finger down: remember the position mapped to remote screen coordinates.
            int x = this.lastX;
            int y = this.lastY;
            // A zero view size skips the mapping and avoids dividing by zero. The down time is
            // stored only when the view size is known.
            if (remoteScreenFragment.viewWidth != 0 && remoteScreenFragment.viewHeight != 0) {
                remoteScreenFragment.touchDownTime = System.currentTimeMillis();
                int remoteWidth = remoteScreenFragment.remoteWidth;
                // Scaling uses integer division: with a 1080x1920 view and a 720x1280 remote
                // screen, a touch at (540, 960) maps to (360, 640).
                int remoteX = x * remoteWidth / remoteScreenFragment.viewWidth;
                int remoteHeight = remoteScreenFragment.remoteHeight;
                int remoteY = y * remoteHeight / remoteScreenFragment.viewHeight;
                // A point outside the remote screen leaves touchX and touchY unchanged but keeps
                // the new down time, so a later up compares against the previous start point.
                if (remoteX >= 0 && remoteY >= 0 && remoteX < remoteWidth && remoteY < remoteHeight) {
                    remoteScreenFragment.touchX = remoteX;
                    remoteScreenFragment.touchY = remoteY;
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Finger up: send a tap (6), a long press (7) or a swipe from the down position (25).
            int x = this.lastX;
            int y = this.lastY;
            int viewWidth = remoteScreenFragment.viewWidth;
            if (viewWidth != 0) {
                int viewHeight = remoteScreenFragment.viewHeight;
                if (viewHeight != 0) {
                    int remoteX = x * remoteScreenFragment.remoteWidth / viewWidth;
                    int remoteY = y * remoteScreenFragment.remoteHeight / viewHeight;
                    int duration = (int) (System.currentTimeMillis() - remoteScreenFragment.touchDownTime);
                    if (remoteX >= 0 && remoteY >= 0 && remoteX < remoteScreenFragment.remoteWidth && remoteY < remoteScreenFragment.remoteHeight) {
                        int startX = remoteScreenFragment.touchX;
                        int dx = startX - remoteX;
                        // An up within 8 remote pixels of the start on both axes counts as a
                        // press. Example: down at (100, 200) and up at (105, 195) is a press; up
                        // at (130, 205) gives dx of -30 and a swipe.
                        if (dx <= 8 && dx >= -8) {
                            int dy = remoteScreenFragment.touchY - remoteY;
                            if (dy <= 8 && dy >= -8) {
                                remoteScreenFragment.touchX = remoteX;
                                remoteScreenFragment.touchY = remoteY;
                                // A long press needs strictly more than the system long-press
                                // timeout; anything shorter sends packet 6 as a tap.
                                if (duration > ViewConfiguration.getLongPressTimeout()) {
                                    remoteScreenFragment.sendPacket(7, remoteX, remoteY, "", 0, 0, duration);
                                    return true;
                                }
                                remoteScreenFragment.sendPacket(6, remoteX, remoteY, "", 0, 0, duration);
                                return true;
                            }
                        }
                        // The swipe packet carries the start point, the end point as the fifth and
                        // sixth arguments, and the duration. An up outside the remote screen sends
                        // nothing.
                        remoteScreenFragment.sendPacket(25, startX, remoteScreenFragment.touchY, "", remoteX, remoteY, duration);
                    }
                }
            }
        }
        return true;
    }
}
