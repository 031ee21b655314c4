// Stand-in for the device maker's LinearLayoutManager (flyme.support.v7.widget): the served layout does the work.
// The maker's GridLayoutManager extends this class (callers test it with instanceof LinearLayoutManager), so this
// is the served GridLayoutManager with a single span, which lays rows out as the served LinearLayoutManager does.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
