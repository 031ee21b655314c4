/*
 * Backs a RecyclerView of installed apps that are grouped under pinned headers by the first letter
 * of their pinyin name, each row with a checkbox that marks the app as closed. Rows come from
 * AppBean objects built from ResolveInfo, with clone apps given a badged icon for the
 * parallel-space user. Checking a row writes isClosed straight into its AppBean, and
 * saveCheckedApps later collects every closed app into the data service's closed-app list. A
 * separate hide-header view holder is offered for the list's top item, and row holders subtract
 * one from their adapter position to skip it.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.PinyinUtils;
import com.meizu.assistant.tools.UserHandleWrapper;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderAdapter;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RecyclerPinnedHeaderAdapter<RecyclerView.ViewHolder> {

    // App list
    private final List<AppBean> appList = new ArrayList<>();
    private final LayoutInflater inflater;
    private final float imageRadius;

    public AppSuggestionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        imageRadius = context.getResources().getDimensionPixelOffset(R.dimen.card_img_radius);
        setHasStableIds(true);
    }

    /**
     * Replaces the list contents without notifying observers.
     */
    public void setApps(List<AppBean> appList) {
        this.appList.clear();
        this.appList.addAll(appList);
    }

    public RecyclerView.ViewHolder createHideHeaderViewHolder() {
        View hideHeaderView = View.inflate(inflater.getContext(),
                R.layout.app_suggestion_hide_head_item, null);
        // Anonymous subclass because RecyclerView.ViewHolder is abstract and this view needs no
        // extra fields.
        return new RecyclerView.ViewHolder(hideHeaderView) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.manager_suggestion_app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppBean app = getApp(position);
            ((AppViewHolder) holder).bind(app);
        }
    }

    public AppBean getApp(int position) {
        // Out-of-range positions return null, which the header and bind methods treat as "nothing
        // to show".
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return appList.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        AppBean app = getApp(position);
        if (app == null) {
            return -1L;
        } else {
            String s = app.hasPinyin ? app.pinyin : "#";
            return s.charAt(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        final View itemView = LayoutInflater.from(context).inflate(
                R.layout.pinned_group_header, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView header = (TextView) holder.itemView.findViewById(R.id.mc_header_text1);
        AppBean app = getApp(position);
        if (app == null) {
            return;
        }
        // Uses the same first-character rule as getHeaderId, so the header text matches its group.
        char c = app.hasPinyin ? app.pinyin.charAt(0) : '#';
        header.setText(String.valueOf(c));
    }


    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class AppBean {
        // App名称
        public String label;
        // App包名
        public String packageName;
        // App 的图标
        public Drawable icon;
        // 是否为分身app(false:原生app)
        public boolean isCloneApp;
        //App名称转拼音
        public String pinyin;
        /**
         * Defaults to true and is not changed in fromResolveInfo, so grouping normally relies on
         * the pinyin field.
         */
        public boolean hasPinyin = true;
        public boolean isClosed = false;

        /**
         * Builds an item from a resolved launcher activity; a label that fails to load leaves
         * label null and skips the whitespace cleanup.
         */
        public static AppBean fromResolveInfo(PackageManager pm, ResolveInfo info,
                boolean cloneApp) {
            AppBean item = new AppBean();
            try {
                item.label = info.loadLabel(pm) + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item.label != null) {
                item.label = item.label.trim();
                // String.trim does not strip U+00A0, so a label beginning with a non-breaking
                // space has every run of them removed.
                if (item.label.startsWith("\u00A0")) {
                    item.label = item.label.replaceAll("\\u00A0+", "");
                }
            }

            item.packageName = info.activityInfo.packageName;
            item.icon = info.loadIcon(pm);
            // Clone apps get the platform's user badge for the parallel-space user so they can be
            // told apart from the original app.
            if (cloneApp) {
                item.icon = pm.getUserBadgedIcon(item.icon,
                        UserHandleWrapper.createUserHandle(UserHandleWrapper.parallelSpaceUserId));
            }
            item.isCloneApp = cloneApp;
            //App名称转拼音
            item.pinyin = PinyinUtils.getInstance().toPinyin(item.label);
            return item;
        }

        @Override
        public String toString() {
            return "AppBean{" +
                    "appName='" + label + '\'' +
                    ", appPkg='" + packageName + '\'' +
                    ", appIcon=" + icon +
                    ", isCloneApp=" + isCloneApp +
                    ", lableToPinyin='" + pinyin + '\'' +
                    ", isClosed=" + isClosed +
                    '}';
        }

    }

    private final class AppViewHolder extends RecyclerView.ViewHolder {

        private final AutoLoadImageView iconView;
        private final TextView nameView;
        private final CheckBox checkBox;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (AutoLoadImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(android.R.id.checkbox);
        }

        /**
         * Listeners are attached again on every bind so they act on this holder's current
         * position.
         */
        public void bind(AppBean app) {
            if (app == null) {
                return;
            }
            nameView.setText(app.label);
            iconView.setImageDrawable(app.icon);
            checkBox.setChecked(app.isClosed);
            // A tap anywhere on the row toggles the checkbox, and that fires the checked-change
            // listener below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateClosedState(isChecked);
                }
            });
        }

        /**
         * Adapter position 0 is the hide header, so row 1 maps to appList index 0.
         */
        public int getItemPosition() {
            // exclude header view
            return getAdapterPosition() - 1;
        }

        private void updateClosedState(boolean isChecked) {
            int position = getItemPosition();
            AppBean app = getApp(position);
            app.isClosed = isChecked;
        }
    }

    /**
     * save user checked apps
     */
    public void saveCheckedApps() {
        ArrayList<String> closedList = new ArrayList<>();
        for (AppBean app: appList) {
            if (app.isClosed) {
                closedList.add(app.packageName + (app.isCloneApp ? ":" +
                        UserHandleWrapper.parallelSpaceUserId : ""));
            }
        }
        ServiceLocator.getDataService().closedApps.save(closedList);
    }
}
