/*
 * Shows parcel-tracking cards in an MzRecyclerView that supports multi-choice. Each row shows the
 * carrier and status, with a failed status in red, and the tracking number under a label chosen by
 * source. It also shows either the remark or a remark icon, the last tracking detail, the carrier
 * icon, and a check box mirroring the recycler's selection. Stable ids come from each card's id,
 * and a tap on the remark area reports that id and the remark text to the click listener.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class ExpressListAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ExpressViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * Column names in index order, as the trailing numbers mark.
     */
    public static final String[] columns = {
            "_id", // 0
                 "subPhone",//1
                 "senderPhone",//2
                 "officialPhone",//3
                 "mailNo",//4
                 "cpCode",//5
                 "cpName",//6
                 "logsiticsStatus",//7
                 "logisticsStatusDesc",//8
                 "lastLogisticDetail",//9
                 "logisticsGmtModified",//10
                 "remark",//11
                 "canShow",//12
                 "meizuOrderNo",//13
                 "flymeId",//14
                 "moreInfoUrl",//15
                 "fromCp",//16
                 "data1",//17
                 "data2",//18
                 "count(distinct _id)"// 19
    };

    /**
     * Kept so each bind can read which positions are checked and whether multi-choice mode is on.
     */
    private final MzRecyclerView recyclerView;
    private final LayoutInflater inflater;
    /**
     * Stored by reference from setItems; null gives zero rows.
     */
    private List<ExpressCard> items;
    private ExpressClickListener clickListener;


    public ExpressListAdapter(Context context, MzRecyclerView  recyclerView) {
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
        // getItemId returns the card's id, so holder.getItemId in the remark click gives the card
        // id, or -1 for a missing card.
        setHasStableIds(true);
    }

    /**
     * A position past the end throws from List.get.
     */
    public ExpressCard getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        ExpressCard item = getItem(position);
        return item != null ? item.id : -1L;
    }

    public void setItems(List<ExpressCard> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ExpressViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_express_list, parent, false);
        final ExpressViewHolder holder = new ExpressViewHolder(v);
        // Set once per holder; it reads the remark text when tapped, so it reflects whichever card
        // the holder currently shows, and null text becomes "".
        holder.remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    final CharSequence text = holder.remarkText.getText();
                    clickListener.onExpressClick(holder.getItemId(), text != null ? text.toString() : "");
                }
            }
        });

        return holder;
    }

    public void bindViewHolder(ExpressViewHolder holder, int position) {
        ExpressCard app = getItem(position);
        if (app == null)return;
        String mailNoText = null;
        // The source check is null-safe; source "JD" and every other source take different label
        // strings, each followed by the mail number.
        if("JD".equals(app.fromCp)){
            mailNoText = holder.mailNo.getContext().getResources()
                    .getString(R.string.card_express_dilivery_number)+app.mailNo;
        }else{
            mailNoText = holder.mailNo.getContext().getResources()
                    .getString(R.string.card_express_number)+app.mailNo;
        }
        final String remarkText = app.remark;
        final String detailText = app.lastLogisticDetail;
        //cpText/status text
        StringBuilder builder  = new StringBuilder(app.cpName + "  ");
        if("FAILED".equals(app.logisticsStatus)){
            builder.append("<font color='#FF0000'>"+app.logisticsStatusDesc+"</font>");
        }
        else{
            builder.append(app.logisticsStatusDesc);
        }
        holder.cpNameStatus.setText(Html.fromHtml(builder.toString()));

        // A resource id of 0 means no right drawable, which clears the send icon from a recycled
        // row.
        int iconId = 0;
        if(app.isSend()){
            iconId = R.drawable.express_send;
        }

        holder.cpNameStatus.setCompoundDrawablesWithIntrinsicBounds(0,0,iconId,0);

        //remark text
        holder.remarkText.setText(remarkText);
        // Remark text and remark icon are exclusive: an empty or null remark shows only the icon.
        holder.remarkText.setVisibility(TextUtils.isEmpty(remarkText) ? View.GONE : View.VISIBLE);
        holder.remarkIcon.setVisibility(TextUtils.isEmpty(remarkText) ? View.VISIBLE : View.GONE);

        holder.mailNo.setText(mailNoText);

        //icon
        if(!TextUtils.isEmpty(app.data2)){
            // data2 holds an image Uri that CardImageUtil resolves; the placeholder shows while it
            // loads, and an empty data2 uses the default carrier icon.
            Uri uri = CardImageUtil.getExpressIconImage(holder.checkBox.getContext(),
                    Uri.parse(app.data2));
            holder.cpIcon.setUri(uri, R.drawable.placeholder_circle);
        }else{
            holder.cpIcon.setImageDrawable(holder.cpIcon.getContext().getResources()
                    .getDrawable(R.drawable.ic_card_express_cp_default));
        }

        //content
        holder.detailText.setText(detailText);

        //check box
        boolean checked = recyclerView.isItemChecked(position);
        // The box is made unclickable so taps reach the row, and it shows only when the row is
        // checked or multi-choice mode is on.
        boolean isInMutiChoiceState = recyclerView.isInMutiChoiceState();
        holder.checkBox.setChecked(checked);
        holder.checkBox.setClickable(false);
        holder.checkBox.setVisibility(checked || isInMutiChoiceState ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setClickListener(ExpressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ExpressClickListener {
        void onExpressClick(long id, String text);
    }

    public static class ExpressViewHolder extends RecyclerView.ViewHolder {
        final TextView remarkText;
        final ImageView remarkIcon;
        final TextView cpNameStatus;
        final TextView mailNo;
        final TextView detailText;
        final AutoLoadImageView cpIcon;
        final CheckBox checkBox;
        final View remarkLayout;


        ExpressViewHolder(View itemView) {
            super(itemView);
            cpNameStatus = (TextView) itemView.findViewById(R.id.tv_cp_name_and_status);
            remarkText = (TextView) itemView.findViewById(R.id.tv_remark);
            remarkIcon = (ImageView) itemView.findViewById(R.id.iv_remark);
            mailNo = (TextView) itemView.findViewById(R.id.tv_mail_no);
            checkBox = (CheckBox) itemView.findViewById(android.R.id.checkbox);
            cpIcon = (AutoLoadImageView) itemView.findViewById(R.id.iv_cp_icon);
            detailText = (TextView) itemView.findViewById(R.id.tv_express_detail);
            remarkLayout = itemView.findViewById(R.id.rl_remark);

        }
    }
}
