// Stand-in for the device maker's TwoStateTextView (flyme.support.v7.widget): the "select all" text of the
// multi-choice bar, which reads "select all" until every item is selected and "select none" then.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwoStateTextView extends TextView {

    private int totalCount;
    private int selectedCount;

    public TwoStateTextView(Context context) {
        this(context, null);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        refresh();
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        refresh();
    }

    private void refresh() {
        boolean all = totalCount > 0 && selectedCount >= totalCount;
        setSelected(all);
        setText(all ? android.R.string.cancel : android.R.string.selectAll);
    }
}
