// Stand-in for the device maker's OverScroller under its short name (flyme.support.v7.c.g): the framework's
// OverScroller; a(6 args) = springBack, e() = computeScrollOffset, c() = getCurrY, f() = abortAnimation.
package flyme.support.v7.c;

import android.content.Context;
import android.widget.OverScroller;

public class g extends OverScroller {

    public g(Context context) {
        super(context);
    }

    public boolean a(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        return springBack(startX, startY, minX, maxX, minY, maxY);
    }

    public boolean e() {
        return computeScrollOffset();
    }

    public int c() {
        return getCurrY();
    }

    public void f() {
        abortAnimation();
    }
}
