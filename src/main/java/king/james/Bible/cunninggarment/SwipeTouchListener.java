/*
 * Turns touches on a view into left, right, up and down swipe hooks. onTouch feeds each event to a
 * GestureDetector whose inner listener classifies a fling by its dominant axis. It fires the
 * matching hook only when both distance and speed exceed 100. The hooks are public, overridable
 * methods.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel in pixels along the dominant axis. The velocity limit below is in pixels per
     * second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This listener receives the raw events, so performClick on ACTION_UP keeps click
        // listeners and accessibility click handling working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        // onDown and onFling return false, so those touches are not marked consumed here and the
        // view still handles them.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement decides the axis. For example, dx=-150 and dy=40 is
                // horizontal, passes 100, and fires onSwipeLeft because dx is negative. A tie goes
                // to the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }

            } catch (Exception exception) {
                // Exceptions thrown by a swipe hook are printed instead of escaping the touch
                // dispatch.
                exception.printStackTrace();
            }
            // The fling is reported as not consumed whichever hook ran.
            return false;
        }

    }
}
