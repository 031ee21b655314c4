/*
 * Backs a settings list whose rows are cards grouped under header rows: a login row (type 6),
 * headers of types 7, 8 and 9, and card rows of other types. Toggling a card's switch posts work
 * to the main thread that flips the card and moves it between the added and unadded sections. That
 * work also keeps addedCount, unaddedCount and the header rows in step, then saves the switch
 * state. Dragging swaps cards in place, a row tap opens a detail screen for result, and both moves
 * and drags end by saving the order of card keys. setData must come before use and release must
 * come last, as it cancels pending posts and drops the context.
 */
package com.meizu.assistant.ui.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.card2.UserPredictManager;
import com.meizu.assistant.ui.listener.DragStateListener;
import com.meizu.assistant.ui.listener.ItemActionListener;
import com.meizu.assistant.ui.listener.ItemMoveListener;
import com.meizu.assistant.ui.module.AccountItem;
import com.meizu.assistant.ui.module.CardItem;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CenterSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    private final LayoutInflater headerInflater, itemInflater;
    /**
     * setData stores the caller's list itself, not a copy, so moveCard and onItemMove change it in
     * place.
     */
    private List<CardItem> items;
    private final DragStateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Counts of cards in each section, given by setData and kept by moveCard; they must match the
     * list, since they decide when a section header is inserted or removed.
     */
    private int addedCount;
    private int unaddedCount;
    /**
     * One AccountItem, handed to the login row on every bind.
     */
    private final AccountItem loginState = new AccountItem();

    public CenterSettingAdapter(Context context, DragStateListener listener) {
        this.context = context;
        this.listener = listener;
        this.itemInflater = LayoutInflater.from(context);
        this.headerInflater = LayoutInflater.from(context);
    }

    public void setData(List<CardItem> items, int addedCount, int unaddedCount) {
        this.items = items;
        this.addedCount = addedCount;
        this.unaddedCount = unaddedCount;
        notifyDataSetChanged();
    }

    /**
     * A negative position gives null and no list gives null; a position past the end throws from
     * List.get.
     */
    public CardItem getItem(int position) {
        if (position < 0) {
            return null;
        }
        return items != null ? items.get(position) : null;
    }

    /**
     * Scans backwards for the type 9 header. With none, it returns the last index, for example 4
     * for five rows, or -1 for an empty list.
     */
    public int findFixedIndex() {
        int last = getItemCount() - 1;
        for (int i = last; i >= 0; i--) {
            if (9 == getItem(i).viewType) {
                return i;
            }
        }
        return last;
    }

    /**
     * Scans from the end and returns -1 when no type 8 header exists.
     */
    public int findUnaddedIndex() {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (8 == getItem(i).viewType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the start for the first type 7 header, or -1.
     */
    public int findAddedIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (7 == getItem(i).viewType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when there is no login row, which makes moveCard insert a new added header at
     * index 0.
     */
    public int findLoginIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (6 == getItem(i).viewType) {
                return i;
            }
        }
        return -1;
    }

    private void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (listener != null) {
            listener.onDragEnded(viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The login holder is kept in a field so release can release it; creating another replaces
        // the reference.
        if (viewType == 6) {
            loginHolder = new AccountLoginHolder(context,headerInflater.inflate(R.layout.item_settings_login, parent, false));
            return loginHolder;
        }

        //add title item
        if (viewType >= 7) {
            // Every view type of 7 or more shares the header layout; the holder keeps the type to
            // choose its text when bound.
            return new CardTitleViewHolder(viewType, headerInflater.inflate(R.layout.center_setting_head_item, parent,
                    false));
        }

        View itemView = itemInflater.inflate(R.layout.center_setting_item, parent, false);
        // viewType is fixed for this holder, and RecyclerView binds a holder only to items of its
        // own type, so the captured value matches the bound card.
        final SettingItemViewHolder itemViewHolder = new SettingItemViewHolder(itemView, viewType);
        itemViewHolder.setupListeners(new ItemActionListener() {
            @Override
            public void onStateChanged(boolean state, int position) {
                CenterSettingAdapter.this.onSwitchChanged(state, position, viewType);
            }

            @Override
            public void onItemClick(View v, int position) {
                openItemDetail(position);
            }

            @Override
            public void onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                startDrag(viewHolder);
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types get nothing bound here.
        if (holder instanceof SettingItemViewHolder) {
            SettingItemViewHolder vh = (SettingItemViewHolder) holder;
            CardItem item = getItem(position);
            if (item != null) {
                vh.bindItem(item);
            }
        }else if(holder instanceof AccountLoginHolder){
            ((AccountLoginHolder)holder).bind(loginState,position);
        }else if(holder instanceof CardTitleViewHolder){
            ((CardTitleViewHolder)holder).bindTitle();
        }
    }

    public void onSwitchChanged(final boolean isChecked, final int position, int itemViewType) {
        final CardItem item = getItem(position);
        // A card without a key, or a state equal to the stored one, is ignored, so a repeated
        // report of the same state has no effect.
        if (item == null || item.key == null || item.checked == isChecked) {
            return;
        }
        // The position is captured at click time and used when the post runs. release removes any
        // post still pending.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                item.checked = isChecked;
                UserPredictManager.getInstance().markSwitchClicked(item.key);
                moveCard(item, isChecked, position, itemViewType);
                // Saved after the move, so a card whose type does not move is still saved.
                ServiceLocator.getDataService().funSwitchSetting.setEnabled(item.key, isChecked);
            }
        });
    }

    /**
     * Only types 1 and 3 move. Checking makes the card type 1 in the added section; unchecking
     * makes it type 3 before the fixed header. Counts are read before the update so an empty
     * section gets its header inserted with the card. Example: with 2 added and 1 unadded,
     * checking that one card inserts it at the unadded header's index. The counts become 3 and 0,
     * so the unadded header is then removed. Every branch that inserts the card then drops the
     * header of a section the card left empty.
     */
    private void moveCard(CardItem item, boolean isChecked, int position, int itemViewType) {
        if (!isAddableState(itemViewType)) {
            return;
        }
        boolean addPreviouslyEmpty = addedCount == 0;
        boolean unaddedPreviously = unaddedCount == 0;

        if (isChecked) {
            item.viewType = 1;
            addedCount++;
            unaddedCount--;
        } else {
            item.viewType = 3;
            addedCount--;
            unaddedCount++;
        }

        // The card is removed before any target index is searched, so those indexes refer to the
        // list without it.
        items.remove(position);
        notifyItemRemoved(position);

        int target;
        if (addPreviouslyEmpty) {
            target = findLoginIndex() + 1;
            items.add(target, CardItem.ofType(7));
            items.add(target + 1, item);
            notifyItemRangeInserted(target, 2);
            removeUnaddedHeader();
        } else if (unaddedPreviously) {
            // Example: 1 added and 0 unadded, then unchecking; a type 8 header and the card go in
            // at the fixed header's index. The counts become 0 and 1, so the added header is
            // removed.
            target = findFixedIndex();
            items.add(target, CardItem.ofType(8));
            items.add(target + 1, item);
            notifyItemRangeInserted(target, 2);
            removeAddedHeader();
        } else {
            // A checked card lands just above the unadded header, at the end of the added section;
            // an unchecked card lands just above the fixed header.
            target = isChecked ? findUnaddedIndex() : findFixedIndex();
            // findUnaddedIndex can give -1, and the insert runs only for an index above 0.
            if (target > 0) {
                items.add(target, item);
                notifyItemInserted(target);
                if (isChecked) {
                    removeUnaddedHeader();
                } else {
                    removeAddedHeader();
                }
            }
        }

        // The order is saved only for types 1 and 3, which reach this line; other types return at
        // the top.
        reportItemKeys();
    }

    /**
     * Only types 1 and 3 move between sections; type 4 and header types stay where they are.
     */
    private boolean isAddableState(int viewType) {
        switch (viewType) {
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private void removeAddedHeader() {
        // The header goes only once its section count is zero or less, and only if one is found.
        if (addedCount <= 0) {
            int index = findAddedIndex();
            if (index != -1) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    private void removeUnaddedHeader() {
        if (unaddedCount <= 0) {
            int index = findUnaddedIndex();
            if (index != -1) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    private void openItemDetail(int position) {
        CardItem item = getItem(position);
        if (item != null && item.action != null) {
            // Every field of the card rides in extras, together with the row position and current
            // switch state. The context must be an Activity, because the result comes back under
            // request code 10.
            final Intent intent = new Intent(item.action);
            intent.putExtra("action.extra.item.titleId", item.titleId);
            intent.putExtra("action.extra.item.summaryId", item.summaryId);
            intent.putExtra("action.extra.item.key", item.key);
            intent.putExtra("action.extra.item.icon", item.iconId);
            intent.putExtra("action.extra.item.examplePic", item.examplePicId);
            intent.putExtra("action.extra.item.title", item.title);
            intent.putExtra("action.extra.item.summary", item.summary);
            intent.putExtra("action_extra_item_icon_url", item.iconUrl);
            intent.putExtra("action_extra_item_example_pic_url", item.examplePicUrl);
            intent.putExtra("action.extra.item.viewType", item.viewType);
            intent.putExtra("action.extra.item.position", position);
            intent.putExtra("action.extra.item.isChecked", item.checked);
            ((Activity) context).startActivityForResult(intent, 10);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CardItem item = getItem(position);
        // A missing item is treated as type 1.
        return item != null ? item.viewType : 1;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (items != null) {
            // Collections.swap exchanges the two entries; for adjacent positions this equals the
            // one-step move reported to the recycler.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Runs when a drag ends; it tells the listener and saves the new card order.
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        if (listener != null) {
            listener.onDragStarted();
        }
        reportItemKeys();
    }

    private void reportItemKeys() {
        if (items == null) {
            return;
        }
        // Keys go in list order; header rows without a key are skipped, and a repeated key keeps
        // only its first place.
        List<String> orderedKeys = new ArrayList<String>();
        for (CardItem item : items) {
            if (item.key != null && !orderedKeys.contains(item.key)) {
                orderedKeys.add(item.key);
            }
        }
        // After release the context is null, so nothing is saved.
        if (context != null) {
            CardControlManager.getInstance((Application) context.getApplicationContext())
                    .saveCardOrder(orderedKeys);
        }
    }

    /**
     * Releases the login holder, drops pending switch posts, and clears the context so later saves
     * are skipped.
     */
    public void release() {
        if(loginHolder!=null) {
            loginHolder.release();
            loginHolder=null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        context = null;
    }

    /**
     * cardState is the header's view type; bindTitle sets text only for 7, 8 and 9 and leaves
     * other types' text as it was.
     */
    public class CardTitleViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        int cardState;

        public CardTitleViewHolder(int cardState,View view) {
            super(view);
            this.cardState = cardState;
            titleText = (TextView)view.findViewById(R.id.title_tv);
        }

        void bindTitle(){
            int strId = 0;
            switch (cardState){
                case 7:
                    strId = R.string.card_added;
                    break;
                case 8:
                    strId = R.string.card_unadded;
                    break;
                case 9:
                    strId = R.string.card_fixed;
                    break;
                default:
                    break;
            }
            if(strId!=0)titleText.setText(strId);
        }
    }

    private AccountLoginHolder loginHolder;
}
