/*
 * Feeds a RecyclerView of sports matches whose layouts, view ids, placeholder image and text
 * colors all arrive as int arrays in an Intent instead of local resources. readConfig must run
 * before any holder is created, because onCreateViewHolder and both holder constructors index into
 * those arrays. setMatches then rebuilds the list from a list of Bundles and refreshes every row.
 * getItemViewType turns a bean with non-empty dateInfo into a date header and any other bean into
 * a match row, and each holder reads its bean through getMatch.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;

import flyme.support.v7.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SportsMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View ids for match rows, read by index in MatchViewHolder: 0 host icon, 1 host name, 2 host
     * score, 3 status, 4 live indicator, 5 visitor name, 6 visitor icon.
     */
    private int[] matchXmlIds;
    private int[] matchHeaderXmlIds;
    /**
     * Status text colors: index 1 for not-started and underway matches, index 0 for finished ones.
     */
    private int[] textColorValues;
    /**
     * Passed to RemoteUriImageView.setUri with each team icon URI; it is 0 when the Intent has no
     * such extra.
     */
    private int imgPlaceholderId;
    /**
     * Index 0 inflates match rows (view type 0) and index 1 inflates date headers (view type 1).
     */
    private int[] matchLayoutIds;
    private LayoutInflater inflater;
    /**
     * Headers and matches share this one list, in the order the Bundles arrived.
     */
    private final List<SportsEventsTeamMatchBean> matches = new ArrayList<>();

    public SportsMatchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Lets callers check before attaching the adapter, because creating any holder reads
     * matchLayoutIds.
     */
    public boolean hasLayoutIds() {
        return matchLayoutIds != null && matchLayoutIds.length > 0;
    }

    /**
     * Must run before the first holder is created; getIntArrayExtra returns null for an absent
     * array extra.
     */
    public void readConfig(Intent intent) {
        matchLayoutIds = intent.getIntArrayExtra("extra_match_item_layout_ids");
        matchXmlIds = intent.getIntArrayExtra("extra_match_xml_ids");
        matchHeaderXmlIds = intent.getIntArrayExtra("extra_match_header_xml_ids");
        imgPlaceholderId = intent.getIntExtra("extra_img_holder_id", 0);
        textColorValues = intent.getIntArrayExtra("extra_textcolor_values");
    }

    /**
     * Clearing first means the list holds only the new Intent's matches; notifyDataSetChanged
     * rebinds every row because no finer change is tracked.
     */
    public void setMatches(Intent intent) {
        this.matches.clear();
        this.matches.addAll(parseMatches(intent));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 — 赛事信息项, 1 - 日期头
        if (viewType == 0) {
            return new MatchViewHolder(inflater.inflate(matchLayoutIds[0], parent, false));
        } else {
            return new DateHeaderViewHolder(inflater.inflate(matchLayoutIds[1], parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which bind runs, and both binds return early on the null that
        // getMatch gives for a bad position.
        if (holder instanceof MatchViewHolder) {
            ((MatchViewHolder) holder).bind(getMatch(position));
        } else if (holder instanceof DateHeaderViewHolder) {
            ((DateHeaderViewHolder) holder).bind(getMatch(position));
        }
    }

    @Override
    public int getItemCount() {
        return matches != null ? matches.size() : 0;
    }

    /**
     * Gives null instead of throwing for an out-of-range position such as -1 or size.
     */
    public SportsEventsTeamMatchBean getMatch(int position) {
        if (position >= 0 && position < getItemCount()) {
            return matches.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A bean with any non-empty dateInfo renders as a header even if it also carries team
        // data; a null bean falls to type 0.
        SportsEventsTeamMatchBean match = getMatch(position);
        if (match != null && !TextUtils.isEmpty(match.dateInfo)) {
            return 1;
        } else {
            return 0;
        }
    }

    private List<SportsEventsTeamMatchBean> parseMatches(Intent intent) {
        final List<Bundle> list = intent.getParcelableArrayListExtra("extra_sports_matchs");
        final List<SportsEventsTeamMatchBean> beans = new ArrayList<>();
        for (final Bundle bundle : list) {
            final SportsEventsTeamMatchBean bean = new SportsEventsTeamMatchBean();
            bean.fromBundle(bundle);
            beans.add(bean);
        }
        return beans;
    }

    class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RemoteUriImageView hostIconView;
        private ImageView liveIndicator;
        private RemoteUriImageView visitIconView;
        private TextView hostNameView, hostScoreView, statusView, visitNameView;

        public MatchViewHolder(final View view) {
            super(view);
            hostIconView = (RemoteUriImageView) view.findViewById(matchXmlIds[0]);
            hostNameView = (TextView) view.findViewById(matchXmlIds[1]);
            hostScoreView = (TextView) view.findViewById(matchXmlIds[2]);
            statusView = (TextView) view.findViewById(matchXmlIds[3]);
            liveIndicator = (ImageView) view.findViewById(matchXmlIds[4]);
            visitNameView = (TextView) view.findViewById(matchXmlIds[5]);
            visitIconView = (RemoteUriImageView) view.findViewById(matchXmlIds[6]);
        }

        public void bind(SportsEventsTeamMatchBean bean) {
            // On null the recycled holder keeps whatever it showed before.
            if (bean == null) return;

            // Visibility is set on both branches because recycled holders may still carry the
            // previous row's state.
            if (TextUtils.isEmpty(bean.hostIcon)) {
                hostIconView.setVisibility(View.GONE);
            } else {
                hostIconView.setVisibility(View.VISIBLE);
                hostIconView.setUri(Uri.parse(bean.hostIcon), imgPlaceholderId);
            }
            setTitleText(hostNameView, bean.hostName);

            // When bizStatus is outside 0 to 2, both texts are cleared, while the live indicator
            // and status color keep their earlier values.
            String score = "", status = "";
            // bizStatus: 0 not started, 1 underway, 2 finished
            switch (bean.bizStatus) {
                case 0:
                    score = "vs";
                    // Formats startTime, read by Date(long) as epoch milliseconds, as 24-hour
                    // hour:minute in the default locale, so 1:05 pm local shows 13:05 followed by
                    // the start label.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    status = formatter.format(new Date(bean.startTime)) + " 开始";
                    liveIndicator.setVisibility(View.GONE);
                    statusView.setTextColor(textColorValues[1]);
                    break;
                case 1:
                    // Joins both scores with a hyphen, so 2 and 1 give 2-1.
                    score = bean.hostScore + "-" + bean.visitScore;
                    status = "进行中";
                    liveIndicator.setVisibility(View.VISIBLE);
                    hostIconView.setOnClickListener(this);
                    statusView.setTextColor(textColorValues[1]);
                    break;
                case 2:
                    score = bean.hostScore + "-" + bean.visitScore;
                    status = "已结束";
                    statusView.setTextColor(textColorValues[0]);
                    liveIndicator.setVisibility(View.GONE);
                    break;
            }
            hostScoreView.setText(score);
            statusView.setText(status);

            visitNameView.setText(bean.visitName);
            // setTitleText overwrites the plain text set just above, breaking long names over two
            // lines.
            setTitleText(visitNameView, bean.visitName);
            if (!TextUtils.isEmpty(bean.visitIcon)) {
                visitIconView.setUri(Uri.parse(bean.visitIcon), imgPlaceholderId);
                visitIconView.setVisibility(View.VISIBLE);
            } else {
                visitIconView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
        }
    }

    private class DateHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dateView;

        private DateHeaderViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(matchHeaderXmlIds[0]);
            view.setOnClickListener(this);
        }

        public void bind(SportsEventsTeamMatchBean bean) {
            if (bean == null) return;

            dateView.setText(bean.dateInfo);
        }
        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Names of five characters or fewer, including null or empty, are set unchanged. Up to ten
     * characters, the name splits into two lines with the longer half first: 8 characters give 4+4
     * and 7 give 4+3. Longer names show the first five characters, a line break, characters 5 to 8
     * and an ellipsis, so 12 characters become 5 and 4 plus "...".
     */
    private void setTitleText(TextView textView, String csContent){
        if (!TextUtils.isEmpty(csContent) && csContent.length() > 5) {
            int length = csContent.length();
            String title = null;
            if (length % 2 == 0 && length <= 10) {
                title = csContent.substring(0, length / 2) + "\n" + csContent.substring(length / 2, length);
            } else if (length % 2 != 0 && length <= 10) {
                title = csContent.substring(0, length / 2 + 1) + "\n" + csContent.substring(length / 2 + 1, length);
            } else {
                title = csContent.substring(0, 5) + "\n" + csContent.substring(5, 9) + "...";
            }
            textView.setText(title);
        } else {
            textView.setText(csContent);
        }
    }


}
