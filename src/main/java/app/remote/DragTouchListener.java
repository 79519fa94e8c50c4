/*
 * Moves the touched view so that it follows the finger, keeping the offset between the finger and
 * the view's position fixed from the moment of touch. A release counts as consumed only when no
 * move happened since the press.
 */
package app.remote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view around with a finger.
 */
public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Offset from the raw screen touch point to the view's position, taken on ACTION_DOWN. For
     * example, view x 100 touched at raw x 130 gives dx -30, so a move to raw x 200 places the
     * view at x 170.
     */
    public float dx = 0;
    public float dy = 0;
    /**
     * 0 after a press and 2 once any move happened. ACTION_UP returns true only while it is still
     * 0, so the release that ends a drag is reported as not consumed.
     */
    public int dragState = 0;
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean state = false;
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                dx = view.getX() - event.getRawX();
                dy = view.getY() - event.getRawY();
                dragState = 0;
                state = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() + dx;
                float y = event.getRawY() + dy;
                view.setX(x);
                view.setY(y);
                dragState = 2;
                state = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragState == 0)
                {
                    state = true;
                }
                else
                {
                    state = false;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                state = false;
                break;
        }
        return state;
    }

}
