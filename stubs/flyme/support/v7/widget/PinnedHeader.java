// Stand-in for the device maker's PinnedHeader (flyme.support.v7.widget): holds the adapter type whose rows are
// grouped under headers (same header id = same group).
package flyme.support.v7.widget;

import android.view.ViewGroup;

public class PinnedHeader {

    public interface RecyclerPinnedHeaderAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder> {
        long getHeaderId(int position);

        VH onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(VH holder, int position);
    }
}
