/*
 * Feeds a RecyclerView from a list of CardInfo kept in compareTo order, using each card's id as
 * its stable item id. The view type packs the card id with a per-id version, so replaceCardAt()
 * forces a new ViewHolder. onCreateViewHolder unpacks the id, looks the card up, has the container
 * prepare it and wraps its root view. Binding and recycling go to the container's bindCardView and
 * pauseAndDetachCard. Single adds, removes and replaces post item-level notifications, while full
 * sorts use notifyDataSetChanged().
 */
package com.meizu.assistant.remote;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {

    private List<CardInfo> cards = new ArrayList<>();        // 卡片列表

    private final CardContainer container;

    /**
     * 记录每个cardId的版本号，卡片更新时更新版本号
     */
    private final SparseIntArray versionCounts = new SparseIntArray();

    public CardAdapter(CardContainer container, RecyclerView rv) {
        this.container = container;
        this.setHasStableIds(true);
    }

    /**
     * 设置全部卡片
     */
    public void setCards(List<CardInfo> cards) {
        // Copies the input, so later changes to the caller's list don't reach the adapter; null
        // yields an empty list. The sort is what makes the binary search in addCard() valid.
        this.cards = cards == null ? new ArrayList<CardInfo>() : new ArrayList<CardInfo>(cards);
        Collections.sort(this.cards);
        notifyDataSetChanged();
    }

    /**
     * 增加"新"卡片，如果卡片之前就存在则忽略
     */
    public boolean addCard(CardInfo card) {
        // A hit means an entry comparing equal in sort order already sits there, so nothing is
        // added and false is returned.
        int index = Collections.binarySearch(cards, card);

        if (index >= 0) {
            return false;
        }

        // The sort order missed but equals() found a match. The entry is swapped through
        // replaceCardAt() using the new card's id, without re-sorting, and true is returned.
        int idIndex = cards.indexOf(card);
        if (idIndex >= 0) {
            Log.e("CardAdapter", "addCard but already exist! idIndex = " + idIndex + ", card = " + card);
            replaceCardAt(card.card.getCardId(), card);
            return true;
        }

        // On a miss binarySearch returns -(insertion point) - 1, so -3 becomes index 2, which
        // keeps the list sorted.
        index = -index - 1;
        Log.i("CardAdapter", "addCard index = " + index + ", card = " + card);
        cards.add(index, card);
        notifyItemInserted(index);
        return true;
    }

    /**
     * 移除卡片１
     */
    public boolean removeCard(CardInfo card) {
        final int index = cards.indexOf(card);
        if (index >= 0) {
            cards.remove(index);
            notifyItemRemoved(index);
        }
        return index >= 0;
    }

    /**
     * 替换(单个)卡片, 如果之前卡片不存在，则替换失败
     * 卡片Id无论是否变化都刷新
     */
    public boolean replaceCardAt(int cardId, CardInfo card) {
        int index = indexOfCardId(cardId);
        if (index >= 0) {
            // Bumps the version of the new card's id, which changes its view type, so RecyclerView
            // builds a new holder instead of rebinding the old one. The list is not re-sorted.
            int versionCount = versionCounts.get(card.card.getCardId());
            versionCounts.put(card.card.getCardId(), versionCount + 1);
            cards.set(index, card);
            notifyItemChanged(index);
        }

        Log.d("CardAdapter", "replace index = " + index + ", new = " + card);

        return index >= 0;
    }

    /**
     * 替换(单个)卡片, 如果之前卡片不存在，则替换失败
     */
    public boolean setCardAt(int cardId, CardInfo card) {
        // Unlike replaceCardAt(), this leaves the version alone. The view type stays the same and
        // the existing holder is rebound.
        int index = indexOfCardId(cardId);
        if (index >= 0) {
            cards.set(index, card);
            notifyItemChanged(index);
        }
        return index >= 0;
    }

    /**
     * 单个卡片权重变化后调用
     */
    public boolean resortCard(CardInfo card) {
        int index = cards.indexOf(card);
        boolean needSort = false;
        // 如果顺序需要变化，重新刷新
        if (index > 0 && cards.get(index - 1).compareByScore(card) > 0) {
            needSort = true;
        }

        // Only the direct neighbours are compared by compareByScore. If both still bracket the
        // card, the list is left as it is and false is returned.
        if (!needSort && index < cards.size() - 1 && cards.get(index + 1).compareByScore(card) < 0) {
            needSort = true;
        }

        if (needSort) {
            Collections.sort(cards);
            notifyDataSetChanged();
        }
        return needSort;
    }

    /**
     * 按位置获取卡片
     */
    public CardInfo getCard(int position) {
        if (position < 0 || position >= cards.size()) {
            return null;
        }
        return cards.get(position);
    }

    /**
     * 按cardId获取卡片
     */
    private CardInfo findCardById(int cardId) {
        for (CardInfo card : cards) {
            if (card.card.getCardId() == cardId) {
                return card;
            }
        }
        return null;
    }

    /**
     * 按cardId获取卡片索引(第一张)，不存在时返回-1
     */
    private int indexOfCardId(int cardId) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).card.getCardId() == cardId) {
                return i;
            }
        }
        return -1;
    }

   @Override
    public long getItemId(int position) {
        CardInfo card = getCard(position);
        // Stable ids are the card ids; an out-of-range position gives 0.
        return card != null ? card.card.getCardId() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        CardInfo card = getCard(position);
        if (card == null) {
            return 0;
        }
        return packViewType(card.card.getCardId());
    }

    /**
     * 获取页面中的热点
     * 我取的是Hotnews中最下面的哪个
     */
    public int findHotNewsIndex() {
        // Scans from the end, so the last HotNewsCardProvider card wins. The next method scans
        // from the start and returns the first match.
        for (int i = cards.size() - 1; i >= 0; i--) {
            CardInfo info = cards.get(i);
            if(info.provider != null && info.provider.contains("HotNewsCardProvider")){
                return i;
            }
        }
        return -1;
    }

    public int findMiGuVideoIndex() {
        for (int i = 0; i < cards.size(); i++) {
            CardInfo info = cards.get(i);
            if(info.provider != null && info.provider.contains("MiGuVideoCardProvider")){
                return i;
            }
        }
        return -1;
    }

    /**
     * 创建卡片ViewHolder
     */
    public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        // Returns null when no current card has the unpacked id.
        int cardId = unpackId(viewType);
        CardInfo card = findCardById(cardId);
        if (card == null) {
            return null;
        }
        // prepareCard runs before the holder is built because the holder wraps whatever
        // getCardView() returns at that moment. A null view gets an empty placeholder.
        container.prepareCard(card);
        return new CardViewHolder(card, parent);
    }

    /**
     * 绑定卡片ViewHolder
     */
    public void bindCardHolder(final CardViewHolder holder, int position) {
        // The position is not used. The holder already carries its card, since each view type maps
        // to one card id.
        CardInfo card = holder.getCard();
        container.bindCardView(card);
    }

    public void onCardDetached(final CardViewHolder holder) {

    }

    /**
     * 卡片回收
     */
    public boolean onCardFailedToRecycle(CardViewHolder holder) {
        return false;
    }

    public void recycleCardHolder(CardViewHolder holder) {

        CardInfo card = holder.getCard();

        container.pauseAndDetachCard(card);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    private int packViewType(int cardId) {
        // 暂时允许8个版本，否则高位溢出
        int version = versionCounts.get(cardId) % (1 << 3);
        return cardId + (version << 28);
    }

    private int unpackId(int viewType) {
        // Drops the version bits, so 268435461 % (1 << 28) gives back 5. A negative cardId, or one
        // of 1 << 28 or more, does not come back intact.
        return viewType % (1 << 28);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardHolder((CardViewHolder) holder, position);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return onCardFailedToRecycle((CardViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onCardDetached((CardViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleCardHolder((CardViewHolder) holder);
    }

    // 每一个卡片拥有一个ViewHolder
    // 卡片的item View为卡片根View
    // 卡片的itemType由cardId和版本号组成
    static class CardViewHolder extends RecyclerView.ViewHolder {
        /**
         * 卡片信息(与item View一一对应)
         */
        private final CardInfo card;

        CardViewHolder(CardInfo card, ViewGroup parent) {
            super(wrapCardView(card.card.getCardView(), parent));
            this.card = card;
        }

        private static View wrapCardView(View view, ViewGroup parent) {
            if (view != null) {
                ViewGroup group = new CardGroupView(view.getContext());
                group.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (!(view.getParent() instanceof ViewGroup)) {

                } else {
                    // A view may have only one parent, so the card's root is removed from any
                    // ViewGroup still holding it before it is added to the new wrapper.
                    ViewGroup viewGroup = (ViewGroup) (view.getParent());
                    viewGroup.removeView(view);
                }
                group.addView(view);
                return group;
            } else {
                // Without a card view, a bare wrapper with the same layout params is returned, so
                // the adapter still gets a holder.
                Log.e("CardAdapter", "wrappeGroupView cardView is null");
                View placeHolder = new CardGroupView(parent.getContext());
                placeHolder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return placeHolder;
            }
        }

        public CardInfo getCard() {
            return card;
        }

        @Override
        public String toString() {
            return super.toString() + "-" + card;
        }
    }

}
