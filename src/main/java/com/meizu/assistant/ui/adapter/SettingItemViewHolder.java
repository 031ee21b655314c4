/*
 * Holds one card row of the settings list, and its behaviour is set by the view type given at
 * construction. setupListeners looks up every view and wires touches, so it must run before
 * bindItem. Type 1 rows show a drag handle and start a drag on long press, and type 4 rows drop
 * the divider, backgrounds and row click and redraw their switch at once. Other types get a row
 * click. A switch tap flips the local checked flag and reports it with the layout position.
 */
package com.meizu.assistant.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.listener.ItemActionListener;
import com.meizu.assistant.ui.listener.LongPressTouchListener;
import com.meizu.assistant.ui.module.CardItem;
import com.meizu.assistant.ui.view.AutoLoadImageView;
import com.meizu.assistant.ui.view.DragMoveHapticLinearLayout;

import flyme.support.v7.widget.RecyclerView;

public class SettingItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    AutoLoadImageView cardIcon;
    ImageView switchWidget;
    LinearLayout clickArea;
    DragMoveHapticLinearLayout dragLayout;
    private ImageView  dragImg;
    /**
     * Mirrors the switch: bindItem sets it from the card for switch types, and a tap flips it
     * before reporting.
     */
    private boolean checked;
    private ItemActionListener listener;
    /**
     * Fixed per holder; it decides drag support, row clicks and how the switch redraws.
     */
    private final int viewType;

    public SettingItemViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    /**
     * bindItem uses titleView, cardIcon and switchWidget, which are assigned only here.
     */
    public void setupListeners(ItemActionListener listener) {
        this.listener = listener;
        dragLayout = (DragMoveHapticLinearLayout) itemView.findViewById(R.id.item_layout);
        clickArea = (LinearLayout) itemView.findViewById(R.id.clickArea);
        cardIcon = (AutoLoadImageView) itemView.findViewById(R.id.cardIcon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        dragImg = (ImageView)itemView.findViewById(R.id.dragImg);
        final boolean isAddedRow = viewType == 4;
        // Only type 1 can be dragged; other rows keep the handle's space but hide it.
        boolean canDrag = viewType == 1;
        dragImg.setVisibility(canDrag ? View.VISIBLE : View.INVISIBLE);
        if(canDrag){
            clickArea.setOnTouchListener(new LongPressTouchListener(true) {
                @Override
                protected void onLongPress(View view) {
                    // The drag layout's hook is on only while the long-click callback runs.
                    dragLayout.setHook(true);
                    if (SettingItemViewHolder.this.listener != null) {
                        SettingItemViewHolder.this.listener.onItemLongClick(view, SettingItemViewHolder.this, getLayoutPosition());
                    }
                    dragLayout.setHook(false);
                }
            });
        }
        else{
            clickArea.setOnTouchListener(null);
        }
        switchWidget = (ImageView) itemView.findViewById(R.id.switchWidget);
        switchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 4 rows redraw the switch here; other types keep the old icon until
                // bindItem runs again.
                checked = !checked;
                if (isAddedRow) {
                    updateSwitchIcon();
                }
                SettingItemViewHolder.this.listener.onStateChanged(checked, getLayoutPosition());
            }
        });
        // Type 4 rows drop the divider, clear both backgrounds to transparent and take no row
        // click.
        if (isAddedRow) {
            itemView.findViewById(R.id.div).setVisibility(View.GONE);
            titleView.setBackgroundColor(0);
            clickArea.setBackgroundColor(0);
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemViewHolder.this.listener.onItemClick(v, getLayoutPosition());
                }
            });

        }
    }

    public void bindItem(CardItem item) {
        // A title resource wins over plain text, and an icon resource wins over an icon URL.
        if (item.titleId != 0) {
            titleView.setText(item.titleId);
        } else {
            titleView.setText(item.title);
        }
        if (item.iconId != 0) {
            cardIcon.setImageResource(item.iconId);
        }else if(!TextUtils.isEmpty(item.iconUrl)){
            cardIcon.setImageURI(Uri.parse(item.iconUrl));
        }
        if (isSwitchType(item.viewType)) {
            setChecked(item.checked);
        }
    }

    private void setChecked(boolean checked) {
        this.checked = checked;
        updateSwitchIcon();
    }

    private void updateSwitchIcon() {
        switchWidget.setImageResource(checked ? R.drawable.setting_item_unselect : R.drawable.setting_item_select);
    }

    /**
     * Types 1, 3 and 4 have a switch; bindItem leaves checked alone for any other type.
     */
    private boolean isSwitchType(int viewType) {
        switch (viewType) {
            case 1:
            case 3:
            case 4:
                return true;
            default:
                return false;

        }
    }
}
