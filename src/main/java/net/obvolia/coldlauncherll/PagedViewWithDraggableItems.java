/*
 * Detects when a touch on one of the pager's items should become a drag instead of a page swipe.
 * Item views report their touches through onTouch and their long clicks through onLongClick. The
 * pager sees the same gesture through its intercept and touch handlers. The flags touchActive,
 * dragging and touchedView tie these paths together and are cleared on each ACTION_DOWN and on
 * detach. A drag starts from a long click or from a steep vertical move, and once it starts, page
 * swiping is suppressed for the rest of the gesture.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class PagedViewWithDraggableItems extends PagedView implements View.OnLongClickListener,
        View.OnTouchListener {

    private Launcher launcher;
    private boolean touchActive;
    private boolean dragging;
    /**
     * Stays 0 until setDragSlopeThreshold is called, and with 0 any vertical movement beyond the
     * touch slop counts as steep enough.
     */
    private float dragSlopeThreshold;
    private View touchedView;

    public PagedViewWithDraggableItems(Context context) {
        this(context, null);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The context must be a Launcher; any other context makes this cast throw.
        launcher = (Launcher) context;
    }

    /**
     * Returns true only on the first call within a gesture; later calls keep dragging set and
     * return false until resetTouchState clears it.
     */
    protected boolean beginDrag(View v) {
        boolean first = !dragging;
        dragging = true;
        return first;
    }

    protected void resetTouchState() {
        dragging = false;
        touchedView = null;
        touchActive = false;
    }

    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The pager's intercept runs before the touched child's onTouch, so this reset
                // clears the previous touchedView before the child records itself again.
                resetTouchState();
                touchActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slope is checked only while a touch is live, no drag has started and
                // touchState is not 1.
                if (touchState != 1 && !dragging && touchActive) {
                    checkDragSlope(ev);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        touchActive = true;
        // Returning false leaves the event unconsumed, so the item still gets its own press and
        // long-press handling.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Return early if this is not initiated from a touch
        if (!v.isInTouchMode()) return false;

        // Only start a drag while no page change is pending and the launcher allows it
        if (nextPage == -1) {
            if (launcher.isDraggingEnabled() && !launcher.getWorkspace().isSwitchingState()
                    && launcher.isAppsViewVisible()) {
                // The long click counts as handled only when it starts a new drag.
                return beginDrag(v);
            }
        }
        return false;
    }

    @Override
    protected void handleSwipeTouch(MotionEvent ev) {
        // Once a drag has begun, page swiping is skipped until the next ACTION_DOWN or a detach
        // resets the flag.
        if (dragging) {
            return;
        }

        super.handleSwipeTouch(ev);
    }

    protected void checkDragSlope(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        int xDiff = (int) Math.abs(x - downMotionX);
        int yDiff = (int) Math.abs(y - downMotionY);
        boolean movedVertically = yDiff > touchSlop;
        // Example: a down at (100, 200) and a current point of (110, 260) give xDiff 10 and yDiff
        // 60, a slope of 6, so with a threshold of 2 and yDiff above touchSlop the drag begins.
        // When xDiff is 0 the float division yields Infinity, so a purely vertical move passes the
        // slope test.
        boolean steepEnough = (float) yDiff / xDiff > dragSlopeThreshold;

        if (steepEnough && movedVertically && touchedView != null) {
            beginDrag(touchedView);
            // Clearing allowLongPress and cancelling the long press on the current page view keeps
            // a long press from also firing later in this gesture.
            if (allowLongPress) {
                allowLongPress = false;
                View currentListenedToView = getPageAt(currentPage);
                if (currentListenedToView != null) {
                    currentListenedToView.cancelLongPress();
                }
            }
        }
    }

    public void setDragSlopeThreshold(float dragSlopeThreshold) {
        this.dragSlopeThreshold = dragSlopeThreshold;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the gesture state so a view that is attached again later does not resume
        // mid-drag.
        resetTouchState();
        super.onDetachedFromWindow();
    }
}
