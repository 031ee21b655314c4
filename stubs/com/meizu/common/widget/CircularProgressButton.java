// Stand-in for the device maker's CircularProgressButton (com.meizu.common.widget): a button with a state (State: IDLE,
// PROGRESS, COMPLETE, ERROR) that shows the text set for that state (setStateText), and in PROGRESS the progress in
// percent.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.EnumMap;
import java.util.Map;

public class CircularProgressButton extends Button {

    public enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    private final Map<State, CharSequence> stateTexts = new EnumMap<>(State.class);
    private State state = State.IDLE;
    private int progress;
    private boolean indeterminateProgressMode;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonState(State state, boolean animate, boolean showText) {
        this.state = state;
        refreshText();
    }

    public void setStateText(State state, CharSequence text) {
        stateTexts.put(state, text);
        refreshText();
    }

    public void setProgressForState(int progress) {
        this.progress = progress;
        refreshText();
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        indeterminateProgressMode = indeterminate;
    }

    /** The plain button shows the progress as text and draws no ring. */
    public void setProgressStrokeWidth(int width) {
    }

    /** The plain button draws no centre icon. */
    public void setShowCenterIcon(boolean show) {
    }

    private void refreshText() {
        if (state == State.PROGRESS && !indeterminateProgressMode) {
            setText(progress + "%");
        } else if (stateTexts.containsKey(state)) {
            setText(stateTexts.get(state));
        }
    }
}
