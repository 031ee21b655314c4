// Stand-in for the device maker's ViewPager (flyme.support.v4.view): the served one does the work;
// f is OnPageChangeListener under its short name.
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setOnPageChangeListener */
    public void a(f listener) {
        setOnPageChangeListener(listener);
    }

    /** setCurrentItem */
    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** removeOnPageChangeListener */
    public void b(f listener) {
        removeOnPageChangeListener(listener);
    }

    /**
     * OnPageChangeListener under its short name: a(3 args) = onPageScrolled, a(int) = onPageSelected,
     * b = onPageScrollStateChanged.
     */
    public interface f extends OnPageChangeListener {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);

        @Override
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            a(position, positionOffset, positionOffsetPixels);
        }

        @Override
        default void onPageSelected(int position) {
            a(position);
        }

        @Override
        default void onPageScrollStateChanged(int state) {
            b(state);
        }
    }
}
