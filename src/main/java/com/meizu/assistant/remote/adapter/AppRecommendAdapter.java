/*
 * Shows up to four recommended apps in a RecyclerView. The layout ids, view ids, icon radius and
 * button labels all come from Intent extras. loadIntentExtras must run before any holder is
 * created, because holder construction reads xmlIds and iconRadius and binding reads
 * itemButtonStrings. setAppData replaces the whole list from Bundles and rebinds every row.
 * updateDownloadState patches one bean's progress and status by uuid and posts payload 1, so only
 * that row's install button is redrawn. Full binds and clicks are forwarded to
 * NativeBridgeConnection by the bean's uuid.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.remote.view.RemoteCirProgressButton;
import com.meizu.common.widget.CircularProgressButton;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendAdapter extends RecyclerView.Adapter<AppRecommendAdapter.AppViewHolder> {

    /**
     * Backing list. getItemCount shows only its first four entries, but findPosition and
     * updateDownloadState search every entry.
     */
    private final List<AdBean> items = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Only index 0 is inflated; a missing or empty array makes hasItemLayouts false.
     */
    private int[] itemLayoutIds;
    /**
     * View ids read in order by AppViewHolder: icon, title, app name, item layout, install frame,
     * progress button and status text.
     */
    private int[] xmlIds;
    private float iconRadius;
    /**
     * Placeholder id passed along with each icon URI; it is 0 when the extra is absent.
     */
    private int imgHolderId;
    /**
     * Three labels picked by getButtonText: index 0 for status 6, index 1 for statuses 3, 4 and 7,
     * and index 2 for every other status.
     */
    private String[] itemButtonStrings;

    public AppRecommendAdapter(Context context) {
        // Stable ids are the positions themselves (see getItemId), so an id follows the slot, not
        // the bean.
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
    }

    public boolean hasItemLayouts() {
        return itemLayoutIds != null && itemLayoutIds.length > 0;
    }

    public void loadIntentExtras(Intent intent) {
        itemLayoutIds = intent.getIntArrayExtra("extra_item_layout_id");
        xmlIds = intent.getIntArrayExtra("extra_xml_ids");
        imgHolderId = intent.getIntExtra("extra_img_holder_id", 0);
        iconRadius = intent.getFloatExtra("extra_icon_radius", 12f);
        itemButtonStrings = intent.getStringArrayExtra("extra_item_btn_strings");
    }

    public void setAppData(Intent intent) {
        List<Bundle> rawData = intent.getParcelableArrayListExtra("extra_app_data");
        List<AdBean> beanList = new ArrayList<>();
        AdBean bean;
        // Every Bundle is decoded into a new AdBean before the current list is touched, so items
        // is only replaced after all entries have been read.
        for (Bundle b : rawData) {
            bean = new AdBean();
            bean.fromBundle(b);
            Reporter.report("AppRecommendAdapter", "bean:" + bean);
            beanList.add(bean);
        }
        items.clear();
        items.addAll(beanList);
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    public AppViewHolder createAppHolder(ViewGroup parent, int viewType) {
        if (!hasItemLayouts()) {
            return null;
        }
        View view = inflater.inflate(itemLayoutIds[0], parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Payload 1, posted by updateDownloadState,
        // redraws only the install button of the bean at that position.
        if (payloads == null || payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            // Only the first payload is examined; any integer other than 1 falls back to a full
            // bind.
            int payload = (Integer) payloads.get(0);
            if (1 == payload) {
                AdBean bean = getBean(position);
                if (bean == null) {
                    return;
                }
                Reporter.report("AppRecommendAdapter", "onBindViewHolder payload:" + bean.downloadProgress);
                updateInstallButton(holder, bean);
            } else {
                bindHolder(holder, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    public void bindHolder(AppViewHolder holder, int position) {
        Reporter.report("AppRecommendAdapter", "position:" + position + ",holder:" + holder);
        AdBean bean = getBean(position);
        holder.bind(bean);
        // Every full bind, including rebinds after notifyDataSetChanged, reports the bean as
        // exposed again; exposeItem ignores a null bean.
        exposeItem(bean);
    }

    /**
     * Maps downloadStatus to the button's look. Statuses 1 and 2 show a determinate progress ring
     * at downloadProgress. Status 5 hides the button while keeping its space and shows the status
     * text. Status 6 shows its label in the COMPLETE state. Any other status shows its label in
     * the IDLE state. The method returns early if either view is missing.
     */
    private void updateInstallButton(AppViewHolder holder, AdBean bean) {
        RemoteCirProgressButton progressButton = holder.progressButton;
        if (progressButton == null) {
            return;
        }
        TextView statusText = holder.statusText;
        if (statusText == null) {
            return;
        }
        switch (bean.downloadStatus) {
            case 1:
            case 2:
                progressButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                progressButton.setButtonState(CircularProgressButton.State.PROGRESS, true, true);
                progressButton.setIndeterminateProgressMode(false);
                progressButton.setProgressForState(bean.downloadProgress);
                break;
            case 5:
                progressButton.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                break;
            case 6:
                progressButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                String title = getButtonText(bean.downloadStatus);
                progressButton.setStateText(CircularProgressButton.State.IDLE, title);
                progressButton.setButtonState(CircularProgressButton.State.COMPLETE, false, true);
                break;
            default:
                progressButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                String title0 = getButtonText(bean.downloadStatus);
                progressButton.setStateText(CircularProgressButton.State.IDLE, title0);
                progressButton.setButtonState(CircularProgressButton.State.IDLE, true, true);
                break;
        }
    }

    /**
     * For example, status 4 yields itemButtonStrings[1] and status 0 yields itemButtonStrings[2].
     */
    private String getButtonText(int downloadStatus) {
        switch (downloadStatus) {
            case 3:
            case 4:
            case 7:
                return itemButtonStrings[1];
            case 6:
                return itemButtonStrings[0];
            default:
                return itemButtonStrings[2];
        }
    }

    /**
     * Bounds are checked against getItemCount, so positions 4 and above return null even when the
     * list holds more beans.
     */
    private AdBean getBean(int position) {
        final int itemCnt = getItemCount();
        if (position < 0 || position >= itemCnt) {
            return null;
        }
        return items != null ? items.get(position) : null;
    }


    /**
     * Linear scan by uuid that returns the first match together with its index, or null. Beans at
     * index 4 or later are found too, although they are not displayed.
     */
    private AdPosition findPosition(String uuid) {
        int position = 0;
        for (AdBean bean : items) {
            if (TextUtils.equals(bean.uuid, uuid)) {
                return new AdPosition(bean, position);
            }
            ++position;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Six beans show four rows; two beans show two.
        return Math.min(4, items.size());
    }

    public void exposeItem(AdBean bean) {
        if (bean == null) {
            return;
        }
        Reporter.report("AppRecommendAdapter", "exposeItem:" + bean.title);
        NativeBridgeConnection.exposeAppRecommendItem(bean.uuid);
    }

    /**
     * Copies only progress and status from the incoming bean onto the stored bean with the same
     * uuid, then posts payload 1 so the partial bind path runs. A null input or an unknown uuid is
     * ignored.
     */
    public void updateDownloadState(AdBean adBean) {
        Reporter.report("AppRecommendAdapter", "updateAdInstallButton adBean:" + adBean);
        if (adBean == null) {
            return;
        }
        AdPosition adPosition = findPosition(adBean.uuid);
        if (adPosition == null) {
            return;
        }
        int position = adPosition.position;
        int command = 1;
        AdBean bean = items.get(position);
        bean.downloadProgress = adBean.downloadProgress;
        bean.downloadStatus = adBean.downloadStatus;
        notifyItemChanged(adPosition.position, command);
    }

    /**
     * Returning the position keeps the stable-id promise made in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Pairs a matched bean with its index in items.
     */
    private static final class AdPosition {
        public final int position;
        public AdBean bean;

        public AdPosition(AdBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }
    }

    /**
     * Holds the seven views looked up through xmlIds and routes clicks. The row layout opens the
     * item; the install frame and the progress button both go through handleInstallClick.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final RemoteUriImageView iconView;
        final TextView titleView;
        final TextView appNameView;
        final LinearLayout itemLayout;
        final FrameLayout installFrame;
        final RemoteCirProgressButton progressButton;
        final TextView statusText;

        AppViewHolder(View itemView) {
            super(itemView);
            // Each lookup is cast and configured immediately, so every entry in xmlIds must
            // resolve to a view of the expected type in the inflated layout.
            iconView = (RemoteUriImageView) itemView.findViewById(xmlIds[0]);
            iconView.setRadiusEnable(true);
            iconView.setRadiusValue(iconRadius);
            iconView.setUriBitmapCache(true);
            iconView.setBorderColor(0x03FFFFFF);

            titleView = (TextView) itemView.findViewById(xmlIds[1]);

            appNameView = (TextView) itemView.findViewById(xmlIds[2]);

            itemLayout = (LinearLayout) itemView.findViewById(xmlIds[3]);
            itemLayout.setOnClickListener(this);

            installFrame = (FrameLayout) itemView.findViewById(xmlIds[4]);
            installFrame.setOnClickListener(this);

            progressButton = (RemoteCirProgressButton) itemView.findViewById(xmlIds[5]);
            progressButton.setShowCenterIcon(true);
            progressButton.setProgressStrokeWidth(9);
            progressButton.setOnClickListener(this);

            statusText = (TextView) itemView.findViewById(xmlIds[6]);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time. A holder that no longer maps to a row, or that
            // sits past the fourth row, finds no bean and does nothing.
            AdBean bean = getBean(getAdapterPosition());
            if (bean == null) {
                return;
            }

            if (v == itemLayout) {
                NativeBridgeConnection.onAppRecommendItemClick(bean.uuid);
            } else if (v == installFrame || v == progressButton) {
                handleInstallClick(this, bean);
            }
        }

        /**
         * For a bean that is not cached, advances downloadStatus locally so the button reacts at
         * once: 0, 4 and 7 become 1; 1 and 3 become 2; 2 becomes 3; other statuses stay. For
         * example, a bean at status 2 redraws as status 3 with itemButtonStrings[1]. The click is
         * forwarded whether or not the bean is cached.
         */
        private void handleInstallClick(AppViewHolder holder, AdBean bean) {
            if (!bean.isCache) {
                // optimistic state change before the remote side reports back
                switch (bean.downloadStatus) {
                    case 0:
                    case 4:
                    case 7:
                        bean.downloadStatus = 1;
                        break;
                    case 1:
                    case 3:
                        bean.downloadStatus = 2;
                        break;
                    case 2:
                        bean.downloadStatus = 3;
                        break;
                    default:
                        break;
                }
                updateInstallButton(holder, bean);
            }
            NativeBridgeConnection.onAppRecommendInstallBtnClick(bean.uuid);
        }

        /**
         * A full rebind of a reused holder hides the icon, title and name when their data is
         * empty. It also resets the button to IDLE with its status label, so progress is drawn
         * only by a later payload-1 update or a click.
         */
        public void bind(AdBean bean) {
            if (bean == null) {
                return;
            }
            bindIcon(bean);

            setTextOrHide(titleView, bean.title);

            setTextOrHide(appNameView, bean.appName);

            bindButton(bean);
        }

        private void bindButton(AdBean bean) {
            if (progressButton == null || statusText == null) {
                return;
            }
            progressButton.setVisibility(View.VISIBLE);
            progressButton.setButtonState(CircularProgressButton.State.IDLE, false, false);
            String title = getButtonText(bean.downloadStatus);
            progressButton.setStateText(CircularProgressButton.State.IDLE, title);
            statusText.setVisibility(View.GONE);
        }

        void bindIcon(AdBean bean) {
            List<String> icons = bean.icon;
            // Only the first icon URL is used; a null or empty list becomes an empty string, which
            // hides the icon.
            String icon = icons != null && icons.size() > 0 ? icons.get(0) : "";
            setIconOrHide(iconView, icon);
        }

        private void setTextOrHide(TextView textView, String text) {
            if (textView == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }

        private void setIconOrHide(RemoteUriImageView imageView, String icon) {
            if (imageView == null) {
                return;
            }
            if (TextUtils.isEmpty(icon)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // The parsed URI is passed together with imgHolderId.
                imageView.setUri(Uri.parse(icon), imgHolderId);
            }
        }
    }
}
