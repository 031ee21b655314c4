/*
 * Record item view that ties its drag handle, delete button, player control and focus into one
 * focus-state machine. Focus gain and loss drive states 1 and 0, a drag-handle long press drives
 * state 2, and onFocusStateChanged applies each state's visuals and player clickability. Deleting
 * goes through a one-item dialog that stops playback before telling the delete listener.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.assistant.R;

import flyme.support.v7.app.AlertDialog;

public class RichRecordView extends AbstractRichView {

    public interface RecordDeleteListener {
        void onDelete(View view);
    }

    private RecordRelativeLayout recordLayout;
    private View playerControl;
    private View borderView;
    private View deleteView;
    private View dragView;

    private RecordDeleteListener deleteListener;
    private flyme.support.v7.app.AlertDialog deleteDialog;

    public RichRecordView(@NonNull Context context) {
        super(context);
    }

    public RichRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RichRecordView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup assumes the inflated layout has these ids; a missing one makes the listener
        // setup below throw.
        recordLayout = (RecordRelativeLayout) findViewById(R.id.recordLayout);

        dragView = recordLayout.findViewById(R.id.drag);
        dragView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drag carries no clip data; this view travels as DragInfo local state, and
                // the long press counts as handled.
                DragInfo info = new DragInfo(RichRecordView.this, false);
                startDrag(null, new ItemDragShadowBuilder(RichRecordView.this), info, 0);
                // 2: dragging
                onFocusStateChanged(2);
                return true;
            }
        });

        deleteView = recordLayout.findViewById(R.id.delete);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        playerControl = recordLayout.findViewById(R.id.player_control);

        // Always consumes the long press, even when the play state is nonzero and nothing happens.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only react while the record is not playing
                if (recordLayout.getPlayState() == 0) {
                    requestFocusAndShowKeyboard();
                }

                return true;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes are ignored while dragging, so losing focus mid-drag does not
                // reset to state 0.
                if (focusState == 2) {
                    return;
                }

                if (!hasFocus) {
                    onFocusStateChanged(0);
                } else {
                    onFocusStateChanged(1);
                }
            }
        });

        borderView = findViewById(R.id.border);
    }

    @Override
    public void setIdentifiers(String uuid, String fileName) {
        super.setIdentifiers(uuid, fileName);
        recordLayout.loadRecord(uuid, fileName);
    }

    public void showDeleteDialog() {
        // Built once and reused; dismissDeleteDialog nulls it so the next call builds a fresh one.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getContext())
                    .setItems(new String[]{getResources().getString(R.string.tip_delete_record)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Index 0 is the dialog's only item.
                                    if (which == 0) {
                                        handleDelete();
                                    }
                                }
                            }, true, new ColorStateList[]{
                                    getResources().getColorStateList(R.color.item_warning_color),
                                    getResources().getColorStateList(R.color.item_normal_color)
                            })
                    .create();
        }

        deleteDialog.show();
    }

    public void dismissDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    public void setDeleteListener(RecordDeleteListener listener) {
        deleteListener = listener;
    }

    class ItemDragShadowBuilder extends DragShadowBuilder {

        ItemDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            View view = getView();
            if (view != null) {
                shadowSize.set(view.getWidth(), view.getHeight());
                shadowTouchPoint.set(0, 0);
            }
        }
    }

    @Override
    public void onFocusStateChanged(int state) {
        // Repeated states are ignored, so the animations run only on a real transition.
        if (focusState == state) {
            return;
        }

        focusState = state;

        // In state 1 the player control stops taking clicks while enterDragMode runs its border
        // and delete-button animations; state 0 reverses both.
        switch (state) {
            case 0:
                playerControl.setClickable(true);
                exitDragMode();
                break;

            case 1:
                playerControl.setClickable(false);
                enterDragMode();
                break;

            // Dragging selects the view and hides the delete button without animation; the border
            // is left as it was.
            case 2:
                setSelected(true);
                deleteView.setVisibility(View.INVISIBLE);
                playerControl.setClickable(false);
                break;

            default:
                break;
        }
    }

    private void handleDelete() {
        // Play states 1 and 2 stop the record before the listener is told, and the listener may be
        // unset.
        int state = recordLayout.getPlayState();
        if (state == 1 ||
                state == 2) {
            recordLayout.stop();
        }

        if (deleteListener != null) {
            deleteListener.onDelete(this);
        }
    }

    /**
     * Passes true to the base class's alpha animation on the border background and scale animation
     * on the delete button; exitDragMode passes false.
     */
    private void enterDragMode() {
        animateAlpha(true, borderView.getBackground());
        animateScale(true, deleteView);
    }

    private void exitDragMode() {
        animateAlpha(false, borderView.getBackground());
        animateScale(false, deleteView);
    }
}
