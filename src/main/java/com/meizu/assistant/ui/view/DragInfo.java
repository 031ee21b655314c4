/*
 * Pairs a view with a flag; RichRecordView hands it over as drag local state.
 */
package com.meizu.assistant.ui.view;

import android.view.View;

public class DragInfo {
    private View view;
    private boolean localState;

    public DragInfo(View view, Boolean localState) {
        this.view = view;
        this.localState = localState;
    }
}
