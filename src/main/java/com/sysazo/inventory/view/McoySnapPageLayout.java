/*
 * Stacks two page views vertically, each the full size of this layout, and moves between them by
 * scrolling the layout itself: scrollY 0 shows the top page and scrollY equal to the height shows
 * the bottom one. onInterceptTouchEvent takes a drag from the children only when the page edge
 * check allows, onTouchEvent follows the finger, and on release snapTo animates with a Scroller
 * that computeScroll advances each frame. Without pages set, interception and drag steps do
 * nothing.
 */
package com.sysazo.inventory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-height pages, one above the other. Dragging up while the top page is at its bottom
 * moves to the bottom page; dragging down while the bottom page is at its top moves back. After a
 * drag the layout snaps to one page and tells the listener which: 0 top, 1 bottom.
 */
public class McoySnapPageLayout extends ViewGroup {

    private McoySnapPage topPage, bottomPage;
    private int currentPage = 0;
    private float downY, lastY;
    private int touchSlop;
    private Scroller scroller;
    private PageSnapedListener pageSnapedListener;

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
        this.topPage = topPage;
        this.bottomPage = bottomPage;
        // Earlier children are dropped; the top page becomes child 0 and the bottom child 1, the
        // order onLayout uses to stack them.
        removeAllViews();
        addView(topPage.getRootView());
        addView(bottomPage.getRootView());
    }

    public void setPageSnapListener(PageSnapedListener listener) {
        this.pageSnapedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at i times the height, so the bottom page starts just below the visible
            // area.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (changed) {
            // After a size change the scroll is reset to the current page's offset so that page
            // stays in view.
            scrollTo(0, currentPage * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topPage == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only a drag past the touch slop toward the other page, with the current page at
                // its matching edge, is taken from the children; other moves reach the lists
                // inside.
                if ((currentPage == 0 && dy < -touchSlop && topPage.isAtBottom())
                        || (currentPage == 1 && dy > touchSlop && bottomPage.isAtTop())) {
                    // Restarting lastY here keeps the first drag step in onTouchEvent from jumping
                    // by the slop.
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Stops a running snap so a new drag starts from where the pages are.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (topPage == null || (currentPage == 0 && !topPage.isAtBottom())
                        || (currentPage == 1 && !bottomPage.isAtTop())) {
                    break;
                }
                // A finger moving up gives a negative delta and scrolls toward the bottom page:
                // scrollY 0, lastY 500 and y 440 give 60; the result is clamped to 0..height.
                int target = getScrollY() - (int) (event.getY() - lastY);
                lastY = event.getY();
                scrollTo(0, Math.max(0, Math.min(target, getHeight())));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag of a quarter of the height away from the current page turns it.
                int page = currentPage;
                // With height 1600, page 0 turns at scrollY above 400 and page 1 below 1200.
                if (currentPage == 0 && getScrollY() > getHeight() / 4) {
                    page = 1;
                } else if (currentPage == 1 && getScrollY() < getHeight() * 3 / 4) {
                    page = 0;
                }
                snapTo(page);
                break;
        }
        return true;
    }

    private void snapTo(int page) {
        currentPage = page;
        // Animates the rest of the way to page times height over 300 ms; the listener is told at
        // once, before the animation ends.
        scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY(), 300);
        invalidate();
        if (pageSnapedListener != null) {
            pageSnapedListener.onSnapedCompleted(page);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /** One page: its view, and whether its content is scrolled to its top or bottom. */
    public interface McoySnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }

    public interface PageSnapedListener {
        /** @param derection the page now shown: 0 top, 1 bottom */
        void onSnapedCompleted(int derection);
    }
}
