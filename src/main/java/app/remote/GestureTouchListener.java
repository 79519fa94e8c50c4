/*
 * Dispatches touch events by kind. For kind 0, a two-finger gesture turns the change in finger
 * distance into the fragment's fontScale, using the pinchStartDistance and pinchStartScale
 * recorded when the second finger comes down. For any other kind, a press inside the showing popup
 * posts the PopupHelper's dismissRunnable after 250 ms, and a release removes it. The popup branch
 * never consumes an event.
 */
package app.remote;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import widget.DismissRunnable;
import widget.PopupHelper;

/**
 * Touch listener shared by the fragment and the popup helper; {@code kind} selects the target.
 * For the fragment, a two-finger pinch changes the size of the info text.
 */

public final class GestureTouchListener implements View.OnTouchListener {

    public final int kind;

    public final Object target;

    public GestureTouchListener(int type, Object object) {
        kind = type;
        target = object;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean returnValue = true; // success: event consumed.
        switch(kind)
        {
            case 0:
                RemoteScreenFragment fragment = (RemoteScreenFragment) this.target;
                if (event.getPointerCount() == 2) {
                    // The second finger coming down records the starting distance and scale; later
                    // two-finger events are measured against them.
                    if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {
                        fragment.pinchStartDistance = RemoteScreenFragment.pinchDistance(fragment, event);
                        fragment.pinchStartScale = fragment.fontScale;
                    } else {
                        // The scale doubles for every 200 units the distance grows beyond the
                        // start, and halves for every 200 it shrinks. For example, a start of 300
                        // and a current 500 give ratio 2, so start scale 3 becomes 6. The result
                        // is clamped to 0.1..1024, and 13 is added for the text size.
                        float ratio = (float) Math.pow(2.0, (RemoteScreenFragment.pinchDistance(fragment, event) - fragment.pinchStartDistance) / 200.0f);
                        fragment.fontScale = Math.min(1024.0f, Math.max(0.1f, fragment.pinchStartScale * ratio));
                        fragment.infoText.setTextSize(fragment.fontScale + 13.0f);
                    }
                }
                break;
            default:
                PopupHelper popupHelper = (PopupHelper) this.target;
                DismissRunnable runnable = popupHelper.dismissRunnable;
                Handler handler = popupHelper.handler;
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                // A touch starting inside the showing popup schedules the runnable; release cancels it.
                if (action == MotionEvent.ACTION_DOWN) {
                    PopupWindow popupWindow = popupHelper.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popupHelper.popupWindow.getWidth()
                            && y >= 0 && y < popupHelper.popupWindow.getHeight()) {
                        // Returns false so the press still reaches other handlers while the
                        // runnable waits 250 ms.
                        handler.postDelayed(runnable, 250L);
                        return false;
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(runnable);
                }
                // A press outside the popup, or any other action, is left unconsumed.
                returnValue = false;
                break;
        }

        return returnValue;
    }

}
