// Stand-in for the device maker's DiffUtil under its short name (flyme.support.v7.c.c): the served DiffUtil does the
// work; a(callback) = calculateDiff, a_2 = Callback, b = DiffResult (a(adapter) = dispatchUpdatesTo).
package flyme.support.v7.c;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public class c {

    public static b a(a_2 callback) {
        return new b(DiffUtil.calculateDiff(callback));
    }

    public abstract static class a_2 extends DiffUtil.Callback {
    }

    public static class b {
        private final DiffUtil.DiffResult result;

        b(DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void a(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }
    }
}
