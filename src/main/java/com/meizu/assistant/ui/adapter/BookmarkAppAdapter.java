/*
 * Shows a list of bookmark apps in one of two row layouts, picked by the installed flag given to
 * the constructor. setApps copies the given apps into the adapter's own list and redraws every
 * row. In installed mode each row also shows the app name and a check mark, and a row tap flips
 * that mark. The tap then writes the new state into the shared BookmarkAppInfo object and saves a
 * package-to-state map of every app through the data service.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.module.BookmarkAppInfo;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarkAppAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Fixed at construction; it picks the layout, decides whether the holder looks up the name and
     * check views, and decides whether a row gets a click listener.
     */
    private final boolean installed;
    private final int layoutRes;
    /**
     * The adapter owns this list; setApps clears it and copies entries in, so the caller's later
     * edits to its own list do not reach it. The BookmarkAppInfo objects themselves are shared,
     * and clicks change their state.
     */
    private final List<BookmarkAppInfo> apps = new ArrayList<BookmarkAppInfo>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only builds BookmarkViewHolder instances.
        bindViewHolder((BookmarkViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }


    /**
     * An inner class rather than a static one, so it can read the adapter's installed flag.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private final AutoLoadImageView iconView;
        private TextView nameText;
        private ImageView checkBox;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            iconView = (AutoLoadImageView) itemView.findViewById(R.id.iv_app_icon);
            // The support layout has no name or check views, so these fields stay null there;
            // bindViewHolder touches them only under the same flag.
            if (installed) {
                nameText = (TextView) itemView.findViewById(R.id.tv_app_name);
                checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            }
        }
    }

    public BookmarkAppAdapter(Context context, boolean installed) {
        this.context = context;
        this.installed = installed;
        this.layoutRes = this.installed ? R.layout.item_bookmark_app_installed_setting : R.layout.item_bookmark_app_support_setting;
    }

    /**
     * Passing null throws from addAll; an empty list clears the adapter.
     */
    public void setApps(List<BookmarkAppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    public BookmarkViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutRes, null);
        return new BookmarkViewHolder(v);
    }

    public void bindViewHolder(final BookmarkViewHolder holder, int position) {
        // Returns early on a negative position or an empty list, leaving the row as it was.
        if(position<0 || apps.size()<=0){
            return;
        }
        final BookmarkAppInfo app = apps.get(position);
        if (app == null) {
            return;
        }
        // A null icon string passes a null Uri, which clears any image left from a recycled row.
        holder.iconView.setImageURI(app.getIcon() != null ? Uri.parse(app.getIcon()) : null);
        if (installed) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(app.getName());
            final int initialState = app.getState();
            // State 0 shows the mark and any other value hides it, so a state of 1 and a state of
            // 5 look the same.
            boolean checked = initialState == 0;
            holder.checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on every bind so it captures this row's app. It reads the
            // mark's current visibility, not the app's state: a visible mark becomes invisible and
            // the state becomes 1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = holder.checkBox.getVisibility() == View.VISIBLE;
                    checked = !checked;
                    holder.checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                    app.setState(checked ? 0 : 1);
                    // The whole list is saved on each tap, not just the app that changed.
                    saveBookmarkStates();
                }
            });
        }
    }

    private void saveBookmarkStates() {
        // Keyed by package name, so two apps with the same package leave only the state of the
        // later one.
        final HashMap<String, Integer> states = new HashMap<String, Integer>();
        for (BookmarkAppInfo app : apps) {
            states.put(app.getPkg(), app.getState());
        }
        ServiceLocator.getDataService().globalCollectionSetting.saveOpenStates(states);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
