// Stand-in for the device maker's ItemTouchHelper under its short name (flyme.support.v7.widget.b.a):
// a(recyclerView) = attachToRecyclerView, b(holder) = startDrag.
package flyme.support.v7.widget.b;

import android.support.v7.widget.RecyclerView;

import flyme.support.v7.widget.helper.ItemTouchHelper;

public class a extends ItemTouchHelper {

    public a(Callback callback) {
        super(callback);
    }

    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    public void b(RecyclerView.ViewHolder holder) {
        startDrag(holder);
    }
}
