// Stand-in for the device maker's BannerViewPager (flyme.support.v4.view): a ViewPager showing the views of a banner
// adapter (a_2: a() = count, a(position) = view) that, with auto fling on, moves to the next page every few seconds;
// a() stops and b() restarts the auto fling.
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
        b();
    }

    /** The plain pager moves pages without the maker's layered animation. */
    public void setEnableLayerAni(boolean enable) {
    }

    public void setBannerAdapter(final a_2 bannerAdapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerAdapter.a();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = bannerAdapter.a(position);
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
        b();
    }

    /** Stops the auto fling. */
    public void a() {
        removeCallbacks(flingNext);
    }

    /** Starts the auto fling again. */
    public void b() {
        removeCallbacks(flingNext);
        if (autoFling) {
            postDelayed(flingNext, FLING_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        a();
        super.onDetachedFromWindow();
    }

    /** The banner adapter: a() = number of pages, a(position) = the page's view. */
    public abstract static class a_2 {
        public abstract int a();

        public abstract View a(int position);
    }
}
