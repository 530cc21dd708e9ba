/*
 * Lays its children out as full-size pages side by side and moves between them by scrolling this
 * view. trackTouch follows the gesture, handleSwipeTouch turns a horizontal move into a live
 * scroll, and snapToPage hands the rest to a Scroller that settle steps each frame. currentPage
 * changes only when a snap to another page finishes, so until then it names the page the gesture
 * started on.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each the size of this view. A horizontal move past touchSlop scrolls them
 * with the finger; on release they snap to the next or previous page.
 */
public abstract class PagedView extends ViewGroup {

    private static final int SNAP_DURATION = 300;

    /** 0 at rest, 1 while the pages follow the finger. */
    protected int touchState = 0;
    /** The page a snap is settling on, or -1. */
    protected int nextPage = -1;
    protected int currentPage = 0;
    protected int activePointerId = -1;
    protected float downMotionX;
    protected float downMotionY;
    protected int touchSlop;
    protected boolean allowLongPress;

    private final Scroller scroller;
    /**
     * Runs once per animation frame until the scroller stops, then commits the page the snap was
     * heading to.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (nextPage != -1) {
                currentPage = nextPage;
                nextPage = -1;
            }
        }
    };

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pageWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans widths i to i+1; e.g. at 1080 px wide, page 2 is laid out from 2160 to
            // 3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        // Skipped while a snap runs, so a layout in mid-animation does not make the pages jump.
        if (scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Children get the down and the early moves; once a move passes touchSlop, this view takes
        // the gesture and the child gets a cancel.
        return touchState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Always true, so a down that no child consumes still brings this view the rest of the
        // gesture.
        return true;
    }

    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotionX = ev.getX();
                downMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                allowLongPress = true;
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                handleSwipeTouch(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the direction decides: any swipe past touchSlop moves one page, and a swipe
                // past either end settles back on the current page.
                if (touchState == 1) {
                    float deltaX = ev.getX(ev.findPointerIndex(activePointerId)) - downMotionX;
                    if (deltaX < 0 && currentPage < getChildCount() - 1) {
                        snapToPage(currentPage + 1);
                    } else if (deltaX > 0 && currentPage > 0) {
                        snapToPage(currentPage - 1);
                    } else {
                        snapToPage(currentPage);
                    }
                }
                touchState = 0;
                break;
        }
    }

    protected void handleSwipeTouch(MotionEvent ev) {
        float x = ev.getX(ev.findPointerIndex(activePointerId));
        // Only horizontal distance counts, so a vertical move never starts a swipe here.
        if (touchState == 0 && Math.abs(x - downMotionX) > touchSlop) {
            touchState = 1;
            allowLongPress = false;
        }
        if (touchState == 1) {
            // The pages follow the finger; e.g. on page 0, a down at 1070 and a move to 540 scroll
            // to 530.
            scrollTo(currentPage * getWidth() + (int) (downMotionX - x), 0);
        }
    }

    private void snapToPage(int page) {
        if (page != currentPage) {
            // nextPage stays -1 for a snap back, so settle leaves currentPage alone.
            nextPage = page;
        }
        // Starts from wherever the finger left the scroll; e.g. going from 530 to page 1 at width
        // 1080 scrolls by 550.
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_DURATION);
        postOnAnimation(settle);
    }
}
