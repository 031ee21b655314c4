/*
 * Binds one repayment reminder row in CommonListActivity's list, showing an enable checkbox, a
 * title, a summary and a repay button labelled with the item's key. The repay button starts the
 * item's intent, and tapping the checkbox flips isEnabled in place and then opens
 * PaymentCardUtil's guide dialog with this holder as its dismiss callback. When that dialog is
 * dismissed, the row position is sent in a local broadcast limited to the app package.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.CommonListActivity;
import com.meizu.assistant.ui.module.card.CardAction;
import com.meizu.assistant.ui.util.PaymentCardUtil;

public class PaymentItemHolder extends CommonListActivity.ItemViewHolder<CardAction> implements PaymentCardUtil.DismissCallback{

    private final Context context;

    private final ImageView checkBox;
    private final TextView titleView;
    private final TextView summaryView;
    private final Button repayButton;

    /**
     * Keep stops code shrinking from removing this public constructor, which takes the context and
     * the parent used for inflation.
     */
    @Keep
    public PaymentItemHolder(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context)
                .inflate(R.layout.activity_payment_item, parent, false));
    }

    private PaymentItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
        titleView = (TextView) itemView.findViewById(R.id.title);
        summaryView = (TextView) itemView.findViewById(R.id.summary);
        repayButton = (Button) itemView.findViewById(R.id.btn_repay);
    }

    @Override
    public void bind(final CardAction item, final int position) {

        checkBox.setImageResource(item.isEnabled ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox);
        titleView.setText(item.title);
        summaryView.setText(item.summary);
        repayButton.setText(item.key);

        repayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(item.intent);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the dialog opens, so the item already holds the new
                // value whatever the dialog does.
                item.isEnabled = !item.isEnabled;
                checkBox.setImageResource(item.isEnabled ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox);
                showRepayDialog(position, item.id, item.type);
            }
        });
    }

    private void showRepayDialog(int position, long id, int type){
        // A new helper is made for each tap, with this holder as the callback that receives the
        // dismissed row's position.
        PaymentCardUtil paymentCardUtil = new PaymentCardUtil(context, this);
        paymentCardUtil.showGuideDialog(position, id, type);
    }

    @Override
    public void onDismissed(int position) {
        Intent intent = new Intent("com.meizu.assistant.action.PAYMENT_DIALOG_DISMISS");
        intent.setPackage("com.meizu.assistant");
        intent.putExtra("com.meizu.assistant.action.EXTRA_ITEM_POSITION", position);
        // A local broadcast stays inside the app process; receivers read the position from the
        // extra.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

}
