/*
 * Shows up to eight hot-search keywords with their 1-based rank, alternating between two row
 * layouts by position. loadIntentExtras supplies the layout ids, view ids and style flag, and must
 * run before holders are created. setHotWords replaces the keyword list and rebinds every row.
 * Tapping a row sends its displayed keyword to NativeBridgeConnection.
 */
package com.meizu.assistant.remote.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.TypefaceTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.HotSearchViewHolder> {

    private final List<String> keywords = new ArrayList<>();
    private final LayoutInflater inflater;
    private int[] itemLayoutIds;
    private int[] xmlIds;
    private boolean flyme8Style;

    public HotSearchAdapter(Context context) {
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
    }

    public boolean hasItemLayouts() {
        return itemLayoutIds != null && itemLayoutIds.length > 0;
    }

    public void loadIntentExtras(Intent intent) {
        itemLayoutIds = intent.getIntArrayExtra("extra_item_layout_ids");
        xmlIds = intent.getIntArrayExtra("extra_xml_ids");
        flyme8Style = intent.getBooleanExtra("extra_is_flyme8", false);
    }

    public void setHotWords(Intent intent) {
        ArrayList<String> list = intent.getStringArrayListExtra("extra_hotword");
        keywords.clear();
        keywords.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public HotSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotSearchViewHolder createHolder(ViewGroup parent, int viewType) {
        if (itemLayoutIds == null) {
            return null;
        }
        // View type 1 (even positions) inflates itemLayoutIds[0] and type 2 (odd positions)
        // inflates itemLayoutIds[1], so the array needs two entries.
        View view = inflater.inflate(viewType == 1 ? itemLayoutIds[0] : itemLayoutIds[1], parent, false);
        return new HotSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotSearchViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HotSearchViewHolder holder, int position) {
        // The rank is the position plus one, so the row at position 0 shows 1.
        holder.rankView.setText(String.valueOf(position + 1));
        holder.keywordView.setText(getKeyword(position));
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? 1 : 2;
    }

    private String getKeyword(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the keyword's hashCode, so two equal keywords share one stable id.
        return getKeyword(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // Ten keywords show eight rows; three keywords show three.
        return Math.min(8, keywords.size());
    }

    public class HotSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TypefaceTextView rankView;
        final TextView keywordView;

        HotSearchViewHolder(View itemView) {
            super(itemView);
            rankView = (TypefaceTextView) itemView.findViewById(xmlIds[0]);
            rankView.setNumberFontFamily(flyme8Style);
            keywordView = (TextView) itemView.findViewById(xmlIds[1]);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The keyword is read back from the view's text, so the value sent is whatever
            // bindHolder last set.
            NativeBridgeConnection.onHotSearchItemClick(keywordView.getText().toString());
        }
    }
}
