// Stand-in for the device maker's MultiChoiceView (flyme.support.v7.widget): the custom view of a multi-choice
// action mode, a close button, a title and a "select all" TwoStateTextView.
package flyme.support.v7.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiChoiceView extends LinearLayout {

    private final Button closeView;
    private final TextView titleView;
    private final TwoStateTextView selectAllView;

    public MultiChoiceView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        closeView = new Button(context);
        closeView.setText(android.R.string.cancel);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        selectAllView = new TwoStateTextView(context);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(selectAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getSelectAllView() {
        return selectAllView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnCloseItemClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setOnSelectAllItemClickListener(OnClickListener listener) {
        selectAllView.setOnClickListener(listener);
    }
}
