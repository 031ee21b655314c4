// Stand-in for the device maker's BannerViewPager (flyme.support.v4.view): a ViewPager showing the views of a banner
// adapter (BannerPagerAdapter) that, with auto fling on, moves to the next page every few seconds;
// stopAutoFling() stops and startAutoFling() restarts it.
package flyme.support.v4.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BannerViewPager extends ViewPager {

    private static final long FLING_INTERVAL_MS = 4000;

    private boolean autoFling;

    private final Runnable flingNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (autoFling && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
                postDelayed(this, FLING_INTERVAL_MS);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFling(boolean autoFling) {
        this.autoFling = autoFling;
        startAutoFling();
    }

    /** The plain pager moves pages without the maker's layered animation. */
    public void setEnableLayerAni(boolean enable) {
    }

    public void setBannerAdapter(final BannerPagerAdapter bannerAdapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = bannerAdapter.getView(position);
                if (view != null) {
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        startAutoFling();
    }

    /** Stops the auto fling. */
    public void stopAutoFling() {
        removeCallbacks(flingNext);
    }

    /** Starts the auto fling again. */
    public void startAutoFling() {
        removeCallbacks(flingNext);
        if (autoFling) {
            postDelayed(flingNext, FLING_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoFling();
        super.onDetachedFromWindow();
    }

    /** The banner adapter: the number of pages and each page's view. */
    public abstract static class BannerPagerAdapter {
        public abstract int getCount();

        public abstract View getView(int position);
    }
}
