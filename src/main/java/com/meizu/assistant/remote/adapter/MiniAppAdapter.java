/*
 * Shows a five-slot grid of quick apps in one of two modes chosen by an Intent flag. History mode
 * lists up to five recent apps and turns the last slot into a "more" tile when there are more than
 * five. The other mode always reports five slots and turns slot 4 into a switch tile once four or
 * more apps exist. loadIntentExtras must run before holders are created, because holder
 * construction and binding read its arrays. Clicks launch the app through MiniAppUtil and notify
 * the assistant service, and long clicks on history tiles open an options menu whose choice goes
 * to NativeBridgeConnection.
 */
package com.meizu.assistant.remote.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.remote.CardContainer;
import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.RemoteMiniAppBean;
import com.meizu.assistant.remote.util.MiniAppUtil;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.remote.util.WindowManagerUtil;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MiniAppAdapter extends RecyclerView.Adapter<MiniAppAdapter.MiniAppViewHolder> implements MiniAppUtil.OptionSelectListener {

    /**
     * Used to launch apps, show the options popup and start the click-report service.
     */
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * These sized defaults are replaced wholesale by the arrays read in loadIntentExtras.
     */
    private String[] menuStrings = new String[1];
    private int[] xmlIds = new int[4];
    /**
     * Enter and exit animation ids; onItemClick overrides the transition only when both are
     * non-zero.
     */
    private int[] jumpAnimResIds = new int[2];

    /**
     * Index 0 titles the history "more" tile (type 1) and index 1 titles the switch tile (type 2);
     * moreIconResIds pairs with these by index.
     */
    private String[] moreIconTitles = new String[2];
    private int[] moreIconResIds = new int[2];
    private int[] itemLayoutIds;

    /**
     * Selects history mode, which changes the view types, item count, tag visibility, click report
     * type and whether the long-click menu is attached.
     */
    private boolean isHistory;

    private final List<RemoteMiniAppBean> items = new ArrayList<>();

    public MiniAppAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MiniAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MiniAppViewHolder createHolder(ViewGroup parent, int viewType) {
        if (itemLayoutIds == null || itemLayoutIds[0] == 0) {
            return null;
        }
        View view = inflater.inflate(itemLayoutIds[0], parent, false);
        return new MiniAppViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MiniAppViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(MiniAppViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        // The holder's stored view type is used, so tiles of type 1 and 2 draw fixed resources
        // whatever bean sits at that position.
        final int type = viewHolder.getItemViewType();
        if (type == 1) { // "more" item
            viewHolder.titleView.setText(moreIconTitles[0]);
            viewHolder.iconView.setImageResource(moreIconResIds[0]);
        } else if (type == 2) {
            viewHolder.titleView.setText(moreIconTitles[1]);
            viewHolder.iconView.setImageResource(moreIconResIds[1]);
        } else { // normal item
            RemoteMiniAppBean item = getItem(position);
            if (item == null) {
                return;
            }
            viewHolder.titleView.setText(item.getAppName());
            final String iconUrl = item.getIconUrl();
            final int localResId = item.getLocalIconId();
            // A non-zero local resource id takes precedence over the URL, and an empty URL clears
            // the image with a null URI.
            if (localResId != 0) { // local icon
                viewHolder.iconView.setImageResource(item.getLocalIconId());
            } else { // network icon
                viewHolder.iconView.setImageURI(TextUtils.isEmpty(iconUrl) ? null : Uri.parse(iconUrl));
            }
            // The tag image is bound only outside history mode, matching the holder, which makes
            // tagView visible only then.
            if (viewHolder.tagView != null && !isHistory) {
                viewHolder.tagView.setImageURI(TextUtils.isEmpty(item.tagUrl) ? null : Uri.parse(item.tagUrl));
            }
        }
    }

    @Override
    public void onOptionSelected(String pkgName, String appName, int index) {
        NativeBridgeConnection.onMiniAppCardMenuClick(pkgName, appName, index);
    }

    public RemoteMiniAppBean getItem(int position) {
        // Positions past the list, such as slot 4 when only three apps exist outside history mode,
        // return null, so bindHolder leaves that tile unbound.
        final int itemCnt = items != null ? items.size() : 0;
        if (position < 0 || position >= itemCnt) {
            return null;
        }
        return items != null ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHistory) {
            return historyViewType(position);
        }
        return moreViewType(position);
    }

    /**
     * With six or more items, position 4 becomes the "more" tile (type 1); with exactly five
     * items, all five are normal apps.
     */
    private int historyViewType(int position) {
        final int itemCnt = items != null ? items.size() : 0;
        if (itemCnt > 5 && position == 4) {
            return 1; // more
        }
        return 0;
    }

    /**
     * With five or more items, position 4 becomes the switch tile in place of the fifth bean. With
     * exactly four, position 4 has no bean anyway, so the switch tile fills an empty slot.
     */
    private int moreViewType(int position) {
        final int itemCnt = items != null ? items.size() : 0;
        if (itemCnt >= 4 && position == 4) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // History mode caps the count at five, so eight recent apps give five slots. Otherwise
        // five slots are reported whatever the list size, and the empty ones stay unbound.
        int cnt = items != null ? items.size() : 0;
        if (isHistory) {
            return cnt > 5 ? 5 : cnt;
        } else {
            return 5;
        }
    }

    public boolean hasItemLayouts() {
        return itemLayoutIds != null && itemLayoutIds.length > 0 && itemLayoutIds[0] != 0;
    }

    public void loadIntentExtras(Intent intent) {
        isHistory = intent.getBooleanExtra("is_history ", false);
        itemLayoutIds = intent.getIntArrayExtra("extra_item_layout_ids");
        xmlIds = intent.getIntArrayExtra("extra_xml_ids");
        jumpAnimResIds = intent.getIntArrayExtra("extra_item_jump_anim_res_id");
        menuStrings = intent.getStringArrayExtra("extra_menu_str");
        moreIconTitles = intent.getStringArrayExtra("more_icon_title_str");
        moreIconResIds = intent.getIntArrayExtra("more_icon_res_id");
    }

    /**
     * Turns off the icon's touch effect and dims it with a translucent color filter before opening
     * the popup for the bean's package. It returns true in every case, so the long press is
     * consumed even when no bean is found.
     */
    public boolean showMiniAppMenu(View itemView, int position) {
        RemoteMiniAppBean bean = getItem(position);
        if (bean != null) {
            logDebug("bean:" + bean);
            RemoteUriImageView imageView = (RemoteUriImageView) itemView.findViewById(xmlIds[2]);
            if (imageView != null) {
                imageView.setTouchEffectEnable(false);
                imageView.setColorFilter(0x1A000000);
                MiniAppUtil.showOptionsPopup(context, imageView, bean.getPackageName(), bean.getAppName(), 0, menuStrings, this);
            }
        }
        return true;
    }

    public void onItemClick(View view, int position) {
        Reporter.report("MiniAppRecommendAdapter", "onItemClick");

        String pkgName;
        String deepLink;
        String appName;
        boolean isGame = false;
        // The view type decides the action. The switch tile only notifies the bridge. The "more"
        // tile opens a fixed package with the Recent deep link. A normal tile uses its bean's
        // package, deep link and game flag.
        int type = getItemViewType(position);
        if (type == 2) {
            NativeBridgeConnection.onMiniAppSwitch();
            return;
        }
        if (type == 1) { // for more item
            pkgName = "com.meizu.quick.center";
            deepLink = "Recent";
            appName = "快应用中心";
        } else {
            RemoteMiniAppBean item = getItem(position);
            if (item == null) {
                return;
            }
            logDebug("start MiniApp" + item);
            pkgName = item.getPackageName();
            isGame = "game".equals(item.getType());
            appName = item.getAppName();
            deepLink = item.deepLink;
        }
        MiniAppUtil.launchQuickApp(context, pkgName, deepLink, "miniapp", isGame);
        // A shared static flag on CardContainer is raised after every launch.
        CardContainer.sIsClickQuickApp = true;
        final int jumpAnimId[] = jumpAnimResIds;
        if (jumpAnimId[0] != 0 && jumpAnimId[1] != 0) {
            WindowManagerUtil.overridePendingAppTransition(context.getPackageName(), jumpAnimId[0], jumpAnimId[1]);
        }

        // Reports the clicked app name to the assistant service; the type is 0 in history mode and
        // 1 otherwise.
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_APP_ITEM_CLICK");
        intent.setPackage("com.meizu.assistant");
        intent.putExtra("appName", appName);
        intent.putExtra("type", isHistory ? 0 : 1);
        context.startService(intent);
    }

    /**
     * Each field comes from its own Bundle key, and missing ints read as 0, so a bean without an
     * icon resource id falls back to its URL icon when bound.
     */
    private RemoteMiniAppBean parseBean(Bundle bundle) {
        RemoteMiniAppBean bean = new RemoteMiniAppBean();
        bean.setAppName(bundle.getString("extra_bean_name"));
        bean.setPackageName(bundle.getString("extra_bean_pkg"));
        bean.setIconUrl(bundle.getString("extra_bean_icon_url"));
        bean.setType(bundle.getString("extra_bean_app_type"));
        bean.setVersionCode(bundle.getInt("extra_bean_app_version_code"));
        bean.setLocalIconId(bundle.getInt("extra_bean_icon_res_id"));
        bean.isMoreItem = bundle.getBoolean("extra_bean_is_more_item");
        bean.isSwitchItem = bundle.getBoolean("extra_bean_is_switch_item");
        bean.tagUrl = bundle.getString("extra_bean_tag_url");
        bean.deepLink = bundle.getString("deep_link");

        return bean;
    }

    public void setRemoteItems(Intent data) {
        List<Bundle> rawData = data.getParcelableArrayListExtra("quick_app_list");
        List<RemoteMiniAppBean> beanList = new ArrayList<>();
        for (Bundle bean : rawData) {
            beanList.add(parseBean(bean));
        }
        // List.equals compares the freshly parsed beans with the current ones element by element
        // using RemoteMiniAppBean equality; an equal list skips both the replacement and the
        // rebind.
        if (beanList.equals(items)) {
            logDebug("setRemoteAdapter equal return");
            return;
        }
        items.clear();
        items.addAll(beanList);
        notifyDataSetChanged();
        logDebug("setRemoteAdapter:" + items.size());
    }

    /**
     * Removes only the first entry whose package name matches, skipping null entries; when nothing
     * matches, the list is left untouched.
     */
    public void removeRecentItem(String pkgName) {
        logDebug("removeRecentApp:" + pkgName);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            RemoteMiniAppBean itemBean = items.get(i);
            if (itemBean == null) {
                continue;
            }
            if (TextUtils.equals(itemBean.getPackageName(), pkgName)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        items.remove(index);
        // An emptied list gets a full refresh; otherwise only the removed index is notified.
        if (items.size() == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(index);
        }
    }

    public static void logDebug(String info) {
    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    public class MiniAppViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final RemoteUriImageView iconView;
        private final RemoteUriImageView tagView;

        public MiniAppViewHolder(View itemView, int type) {
            super(itemView);
            // isFirstPosition receives the view type, so in history mode the long-click menu is
            // attached to holders created for type 0 (normal app tiles) and not to the "more"
            // tile.
            boolean isFirstPosition = isFirstPosition(type);
            if (isHistory && isFirstPosition) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return showMiniAppMenu(view, getAdapterPosition());
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view, getAdapterPosition());
                }
            });
            // xmlIds[0] is not read here; entries 1 to 3 must name the title, icon and tag views.
            titleView = (TextView) itemView.findViewById(xmlIds[1]);
            iconView = (RemoteUriImageView) itemView.findViewById(xmlIds[2]);
            iconView.setCircle(true);
            iconView.setUriBitmapCache(true);
            tagView = (RemoteUriImageView) itemView.findViewById(xmlIds[3]);
            // The tag view is made visible only outside history mode.
            if (!isHistory) {
                tagView.setVisibility(View.VISIBLE);
            }
        }
    }
}
