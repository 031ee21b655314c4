/*
 * Shows a horizontal, snapping carousel of game cards that is configured entirely through remote
 * view calls. setXmlResourceId supplies the layout and view ids. setRemoteAdapter supplies the
 * card list plus the style, place and package values, then GameAdapter inflates and binds rows
 * from the shared items list. From four games on, one trailing "more" row is added after the
 * games. Taps go to launchGame and each bind goes to exposeGame; both build a bundle through
 * MiniAppUtil and pass it to NativeBridgeConnection. setXmlResourceId must run before rows are
 * created, because view holders read the id fields when they inflate and look up views.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.RemoteCardBean;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.remote.util.MiniAppUtil;
import com.meizu.assistant.remote.util.Reporter;

import flyme.support.v7.widget.GallerySnapHelper;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@RemoteViews.RemoteView
public class MiniGameRecyclerView extends MzRecyclerView {

    private Context context;
    private GameAdapter adapter;
    /**
     * Backing list shared with GameAdapter; setRemoteAdapter clears and refills this same
     * instance, so the adapter never needs a new reference.
     */
    private List<RemoteCardBean> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * These layout and view ids stay 0 until setXmlResourceId runs, and they are read only when a
     * view holder is created.
     */
    private @LayoutRes int itemLayoutResId;
    private @LayoutRes int moreLayoutResId;
    private @IdRes int iconViewId;
    private @IdRes int titleViewId;
    private @IdRes int playerNumViewId;
    private @IdRes int buttonViewId;
    /**
     * Computed once when the class loads, then applied to every icon as its corner radius.
     */
    private static final int cornerRadius = DensityUtils.dpToPx(10.0F);
    private @IdRes int cardBgViewId;
    /**
     * The style, package and place values are copied unchanged into every launch and exposure
     * bundle; skipCenterAction becomes the URL of the synthetic "more" entry.
     */
    private String cardModelStyle;
    private String cardPackageName;
    private long cardPlaceId;
    private String skipCenterAction;

    public MiniGameRecyclerView(Context context) {
        this(context, null);
    }

    public MiniGameRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniGameRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(context);
        // Horizontal list with a 0px leading edge and 4dp between items; the snap helper settles
        // scrolling onto an item, and a tap forwards its adapter position to launchGame.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemSpacingDecoration(0, DensityUtils.dpToPx(4.0F)));
        GallerySnapHelper snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(this);
        adapter = new GameAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                launchGame(position);
            }
        });
    }

    @RemotableViewMethod
    @Keep
    public void setXmlResourceId(Intent data) {
        // Each id falls back to 0 when its extra is absent.
        itemLayoutResId = data.getIntExtra("extra_item_resource_xml_id", 0);
        moreLayoutResId = data.getIntExtra("extra_item_more_xml_id", 0);
        iconViewId = data.getIntExtra("extra_icon_xml_id", 0);
        titleViewId = data.getIntExtra("extra_title_xml_id", 0);
        playerNumViewId = data.getIntExtra("extra_playernum_xml_id", 0);
        buttonViewId = data.getIntExtra("extra_button_xml_id", 0);
        cardBgViewId = data.getIntExtra("extra_card_bg_xml_id", 0);
    }

    @RemotableViewMethod
    @Keep
    public void setRemoteAdapter(Intent data) {
        List<Bundle> newItems = data.getParcelableArrayListExtra("extra_game_item_list");
        skipCenterAction = data.getStringExtra("extra_game_skip_center");
        cardModelStyle = data.getStringExtra("extra_game_card_model_style");
        cardPlaceId  = data.getLongExtra("extra_card_longplaceid", 0);
        cardPackageName = data.getStringExtra("extra_card_packagename");
        Reporter.report("MiniGameRecyclerView","modelPkgName:"+cardPackageName);
        // The whole new list is parsed before items is touched, so the adapter never sees a
        // half-filled list.
        List<RemoteCardBean> beans = new ArrayList<>();
        for (Bundle newItem : newItems) {
            RemoteCardBean bean = parseGameItem(newItem);
            beans.add(bean);
        }
        items.clear();
        items.addAll(beans);
        // Rebinding every row also fires an exposure report for each row that gets bound.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps bundle keys onto RemoteCardBean fields whose names differ: the player count goes to
     * label, the package name to desc, the background colour to extra, and the minimum platform
     * version to count. Missing strings become null, missing ints 0 and missing booleans false.
     */
    private RemoteCardBean parseGameItem(Bundle bundle) {
        RemoteCardBean bean = new RemoteCardBean();
        bean.setTitle(bundle.getString("extra_item_title"));
        bean.setImage(bundle.getString("extra_item_image"));
        bean.setSubtitle(bundle.getString("extra_item_description"));
        bean.setUrl(bundle.getString("extra_item_actionurl"));
        bean.setIcon(bundle.getString("extra_item_large_image"));
        bean.setTag(bundle.getString("extra_item_large_image_skipurl"));

        bean.setLabel(bundle.getString("extra_item_playernum"));
        bean.setAction(bundle.getString("extra_item_button_actionname"));
        bean.setDesc(bundle.getString("extra_item_rpk_packagename"));
        bean.setType(bundle.getInt("extra_item_type"));
        bean.setClicked(bundle.getBoolean("extra_item_isHasReady"));
        bean.setVisible(bundle.getBoolean("extra_item_isExposed"));
        bean.setExtra(bundle.getString("extra_item_bg_color"));
        bean.setCount(bundle.getInt("extra_item_minplatformversion"));
        return bean;
    }

    private class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a game row and type 1 the "more" row; any other type yields null.
            if (viewType == 0) {
                View itemView = inflater.inflate(itemLayoutResId, parent, false);
                return new GameViewHolder(itemView);
            }else if(viewType == 1){
                View itemMore = inflater.inflate(moreLayoutResId, parent, false);
                return new MoreViewHolder(itemMore);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // gameItem stays null for the "more" row, so exposeGame receives a null bean with
            // isMore set to true.
            RemoteCardBean gameItem = null;
            boolean isMore = false;
            if(holder instanceof GameViewHolder){
                gameItem = getGameItem(position);
                // A position with no game bean returns early and reports no exposure.
                if (gameItem == null) return;
                GameViewHolder viewHolder = (GameViewHolder) holder;
                viewHolder.titleView.setText(gameItem.getTitle());
                viewHolder.playerNumView.setText(gameItem.getLabel());
                viewHolder.buttonView.setText(gameItem.getAction());
                // A null icon string clears the image rather than being passed to Uri.parse.
                viewHolder.iconView.setImageURI(gameItem.getIcon() == null ? null : Uri.parse(gameItem.getIcon()));
            }else if(holder instanceof MoreViewHolder){
                isMore = true;
            }

            exposeGame(gameItem,isMore);
        }

        @Override
        public int getItemViewType(int position) {
            // The "more" type applies only at position items.size(), and that slot exists only
            // from four games on. Example: with 5 games the count is 6, position 5 is type 1 and
            // positions 0–4 are type 0.
            if(items == null||items.isEmpty()){
                return 0;
            }
            if(items.size() < 4){
                return 0;
            }
            return items.size() == position ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if(items == null){
                return count;
            }
            // from four games on, one extra slot holds the "more" entry
            if(items.size() < 4){
                count = items.size();
            }else{
                count = items.size() + 1;
            }

            return count;
        }

        /**
         * Returns null for a negative position, and for a position at or past the end of the list
         * once it is 4 or more, which is the "more" slot.
         */
        private RemoteCardBean getGameItem(int position) {
            if (position < 0) return null;
            if(items == null){
                return null;
            }
            return (position >= 4 && items.size() <= position ) ? null: items.get(position);
        }

        private class GameViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView titleView;
            private final RemoteUriImageView iconView;
            private final TextView playerNumView;
            private final TextView buttonView;
            private final ImageView cardBgView;

            GameViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) itemView.findViewById(titleViewId);
                playerNumView = (TextView) itemView.findViewById(playerNumViewId);
                iconView = (RemoteUriImageView) itemView.findViewById(iconViewId);
                // Rounds the icon corners using cornerRadius.
                iconView.setRadiusEnable(true);
                iconView.setRadiusValue(cornerRadius);
                buttonView = (TextView) itemView.findViewById(buttonViewId);
                cardBgView = (ImageView)itemView.findViewById(cardBgViewId);
            }
        }

        private class MoreViewHolder extends RecyclerView.ViewHolder{

            private final View moreView;

            public MoreViewHolder(View itemView) {
                super(itemView);
                moreView = itemView;
            }
        }
    }

    /**
     * Adds spacing only in horizontal layouts; vertical layouts get no offsets.
     */
    private static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int edgeOffset;
        private int itemOffset;

        private ItemSpacingDecoration(int edgeOffset, int itemOffset) {
            this.edgeOffset = edgeOffset;
            this.itemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager lm = (LinearLayoutManager)parent.getLayoutManager();
            if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // The first child gets edgeOffset on the left, the last gets itemOffset on both
                // sides, and the rest get it on the left only. Example: with 4dp, neighbours sit
                // 4dp apart and the last card also keeps 4dp of trailing space.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edgeOffset;
                } else if(parent.getChildAdapterPosition(view) == lm.getItemCount() - 1){
                    outRect.left = itemOffset; outRect.right = itemOffset;
                } else {
                    outRect.left = itemOffset;
                }
            }
        }
    }

    private void launchGame(int position){
        if(items == null){
            return;
        }
        RemoteCardBean targetItem = null;
        boolean isMore = false;
        // Uses the same test as getItemViewType to recognise the "more" slot. That slot launches a
        // synthetic bean with a fixed package name, skipCenterAction as its URL and a fixed title,
        // rather than a game from the list.
        if(position >= 4 && items.size() == position){
            isMore = true;
            targetItem = new RemoteCardBean();
            targetItem.setDesc("com.meizu.flyme.directservice");
            targetItem.setUrl(skipCenterAction);
            targetItem.setTitle("更多");
        }else{
            targetItem = adapter.getGameItem(position);
        }

        // Launch and exposure bundles share the same source key, so both can be traced back to
        // this card.
        Bundle data = MiniAppUtil.buildLaunchBundle(targetItem,isMore,cardModelStyle,cardPlaceId,cardPackageName,"extra_launch_app_from_hot_news_card");
        NativeBridgeConnection.launchQuickApp(data);
    }

    private void exposeGame(RemoteCardBean targetItem,boolean isMore){
        Bundle data = MiniAppUtil.buildLaunchBundle(targetItem,isMore,cardModelStyle,cardPlaceId,cardPackageName,"extra_launch_app_from_hot_news_card");
        NativeBridgeConnection.exposeQuickGameItem(data);
    }
}
