// Stand-in for the device maker's BannerItemView (flyme.support.v4.view): a frame holding the content view of one
// banner page.
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BannerItemView extends FrameLayout {

    private View contentChildView;

    public BannerItemView(Context context) {
        super(context);
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentView(View view, boolean matchParent) {
        removeAllViews();
        contentChildView = view;
        if (matchParent) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(view);
        }
    }

    /** Called when the view is bound again; a plain item has no state to clear. */
    public void reset() {
    }

    public View getContentChildView() {
        return contentChildView;
    }
}
