// Stand-in for the RollViewPager library's RollPagerView (not served here): own code written from the
// app's callers. A banner that loops its pages and moves on by itself until paused.
package rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import rollviewpager.adapter.LoopPagerAdapter;

/**
 * 循环轮播：每 3 秒翻到下一页，pause() 后只能手动翻页
 */
public class RollPagerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    public interface OnPageChangedListener {
        /**
         * position 为真实页序号 0..getRealCount()-1
         */
        void onChanged(int position);
    }

    /**
     * The delay is fixed at three seconds here, whereas the library's RollPagerView lets callers
     * change it with setPlayDelay.
     */
    private static final int DELAY = 3000;
    private final ViewPager viewPager;
    private LoopPagerAdapter adapter;
    private OnPageChangedListener listener;
    private boolean paused;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            postDelayed(this, DELAY);
        }
    };

    /**
     * This stub ignores attrs and adds no page-dot hint view, unlike the library's RollPagerView,
     * which reads XML attributes such as the play delay and shows a hint view.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.addOnPageChangeListener(this);
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        toMiddle();
    }

    /**
     * 停止自动翻页
     */
    public void pause() {
        paused = true;
        removeCallbacks(next);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 从中间一轮的第一页开始，两个方向都能循环
     */
    public void toMiddle() {
        if (adapter == null) {
            return;
        }
        int realCount = adapter.getRealCount();
        viewPager.setCurrentItem(adapter.getCount() / 2 / Math.max(realCount, 1) * realCount, false);
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null && adapter != null && adapter.getRealCount() > 0) {
            listener.onChanged(position % adapter.getRealCount());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!paused) {
            postDelayed(next, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
