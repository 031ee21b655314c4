/*
 * Feeds a list of address suggestions in two row layouts: a normal row with name and district, and
 * a placeholder row for a tip whose name equals the localized "no matched address" string.
 * getItemViewType picks the type for each position, and getView inflates or reuses the matching
 * layout with an AddressViewHolder kept in the view tag.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.module.AddressTipBean;

import java.util.List;

public class AddressTipAdapter extends BaseAdapter {

    private List<AddressTipBean> tips;
    private Context context;

    public AddressTipAdapter(Context context, List<AddressTipBean> tips) {
        this.context = context;
        this.tips = tips;
    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setTips(List<AddressTipBean> tips) {
        this.tips = tips;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return getTip(position);
    }

    public AddressTipBean getTip(int position) {
        return tips == null ? null : tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    static class AddressViewHolder {
        TextView nameView;
        TextView districtView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        AddressViewHolder holder = null;
        // getViewTypeCount returns 2, so a reused view comes from a row of the same type and its
        // tag holds a holder built for that layout.
        if (convertView == null) {
            holder = new AddressViewHolder();
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.setting_address_item, parent, false);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.districtView = (TextView) convertView.findViewById(R.id.district);
                    break;
                case 1:
                    // The placeholder layout fills only nameView; districtView stays null, and the
                    // type 1 branches never read it.
                    convertView = LayoutInflater.from(context).inflate(R.layout.setting_address_item_empty_view, parent, false);
                    holder.nameView = (TextView) convertView.findViewById(R.id.setting_text_view_empty);
                    break;
            }
            convertView.setTag(holder);
        } else {
            switch (type) {
                case 0:
                    holder = (AddressViewHolder) convertView.getTag();
                    break;
                case 1:
                    holder = (AddressViewHolder) convertView.getTag();
                    break;
            }
        }
        if (tips != null) {
            AddressTipBean tip = tips.get(position);
            if (tip != null) {
                String name = tip.getName();
                switch (type) {
                    case 0:
                        String district = tip.getDistrict();
                        if (holder != null) {
                            holder.nameView.setText(name);
                            holder.districtView.setText(district);
                            // The district view is hidden when the district is empty, so the row
                            // keeps no space for it.
                            if (TextUtils.isEmpty(district)) {
                                holder.districtView.setVisibility(View.GONE);
                            } else {
                                holder.districtView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 1:
                        if (holder != null) {
                            // The placeholder row's text view is cleared rather than given the
                            // tip's name.
                            holder.nameView.setText("");
                        }
                        break;
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        AddressTipBean bean = getTip(position);
        // The string is read from resources on every call; only an exact match gives type 1, so a
        // null tip or any other name is type 0.
        String empty = context.getResources().getString(R.string.setting_no_matched_address);

        if (bean != null && empty.equals(bean.getName())) {
            return 1;
        }

        return 0;
    }
}
