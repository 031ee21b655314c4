/*
 * Displays the account row: the first bind fills the AccountItem from locally saved user info,
 * then asks FlymeAccountManager for a token and uses it to fetch fresh user info. The nickname and
 * icon from that fetch are written back into the item, and the row is rebound. A receiver
 * registered on the application context runs the same request again when an account-change
 * broadcast arrives. release() unregisters the receiver and clears the context, so the next bind
 * registers again and reloads. The loading flag keeps one request in flight, and refreshPending
 * carries a retrieve-again request from an empty fetch into the next token request.
 */
package com.meizu.assistant.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.AuthCallback;
import com.meizu.assistant.tools.DrawableUtil;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.MixedDrawableUri;
import com.meizu.assistant.tools.UserInfo;
import com.meizu.assistant.tools.UserInfoCallback;
import com.meizu.assistant.tools.WeakReferenceReceiver;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.AccountItem;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Row that shows the signed-in account's nickname and avatar, or a login prompt. It keeps these
 * current by listening for account broadcasts from construction, or from the next bind after
 * release(), until release().
 */
public class AccountLoginHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView titleView;
    private final AutoLoadImageView iconView;
    /**
     * Set to null by release(); the async callbacks check it so they drop results after release,
     * and updateItem treats null as the cue to take a new context and register again.
     */
    private Context context;
    private AccountItem item;

    /**
     * True from the start of requestAccount until a callback clears it; while it is set, further
     * requests and login clicks return at once.
     */
    private boolean loading;
    /**
     * Set when a fetch made with a non-empty token returned no user info; the next requestAccount
     * passes it to requestToken as the retrieve argument and then clears it.
     */
    private boolean refreshPending;

    private BroadcastReceiver accountReceiver;

    /**
     * False after construction or release(); only the first bind after that does the saved-info
     * load and the token request, and later binds only redraw.
     */
    private boolean loaded;
    private int position;

    /**
     * Holds the holder through a weak reference, so the registration on the application context
     * does not pin it; every account broadcast starts a token request with no login UI, which may
     * retry once.
     */
    private static class AccountChangeReceiver extends WeakReferenceReceiver<AccountLoginHolder> {

        public AccountChangeReceiver(AccountLoginHolder target) {
            super(target);
        }

        @Override
        protected void dispatchReceive(AccountLoginHolder content, Context context, Intent intent) {
            requestAccount(content, false, true);
        }
    }

    public AccountLoginHolder(Context context, View item) {
        super(item);
        // Transparent background (color 0) on the row view.
        item.setBackground(new ColorDrawable(0));
        this.context = context;
        iconView = (AutoLoadImageView)item.findViewById(R.id.icon);
        titleView = (TextView) item.findViewById(R.id.title);
        iconView.setCircle(true);
        item.findViewById(R.id.account_layout).setOnClickListener(this);
        registerReceiver2();
    }

    public void bind(AccountItem item, int position) {
        updateItem(item, position);
    }

    private void updateItem(AccountItem item, int position) {
        this.item = item;
        this.position = position;

        if(!loaded) {
            loaded = true;
            // Context is null here only after release(); it is taken again from the item view, and
            // the receiver that release() dropped is registered again.
            if(context == null) {
                context = itemView.getContext();
                registerReceiver2();
            }
            UserInfo saved = FlymeAccountManager.getSavedUserInfo(context);
            // Saved info is shown at once, so the row is not blank while the request runs; with no
            // saved info the nickname is null and the icon is the default drawable.
            item.nickname = saved != null ? saved.getNickname() : null;
            item.icon = resolveIcon(context, saved != null ? saved.getIcon() : null);

            requestAccount(this, false, true);
        }

        iconView.setImageURI(item.icon != null ? Uri.parse(item.icon): null);
        // With a nickname the title is the tips string followed by the nickname, otherwise
        // item.title, which the failure paths set to the login prompt.
        titleView.setText(item.nickname != null ? context.getString(R.string.card_settings_user_tips) + item.nickname : item.title);
    }

    public void release() {
        unregisterReceiver2();
        context = null;
        loaded = false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.account_layout) {
            // Signed in opens the account center; signed out starts a token request with showLogin
            // true so login UI may appear, unless a request is already running.
            if (item.nickname != null) {
                ActivityJump.openAccountCenter(context);
            } else {
                if(loading) {
                    return;
                }
                requestAccount(this, true, true);
            }
        }
    }

    /**
     * Static and working through a WeakReference so the pending callbacks do not keep the holder
     * alive; resendRequestIfNeed allows one automatic retry, and that retry passes false so it
     * cannot chain further.
     */
    private static void requestAccount(AccountLoginHolder holder, final boolean showLogin, final boolean resendRequestIfNeed) {
        if(holder.loading) {
            return;
        }

        final WeakReference<AccountLoginHolder> ref = new WeakReference<>(holder);
        final boolean retrieve = holder.refreshPending;
        holder.refreshPending = false;
        holder.loading = true;

        if(ref.get() == null || ref.get().context == null) {
            return;
        }

        // The application context is captured for the callbacks because release() may null the
        // holder's own context before they run.
        final Context appContext = ref.get().context.getApplicationContext();

        FlymeAccountManager.requestToken(ref.get().context, retrieve, showLogin, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(boolean refreshEnabled, Bundle bundle, final String token) {
                AccountLoginHolder holder = ref.get();
                if(holder == null) {
                    return;
                }

                // A null token ends the request and leaves the item as it was.
                if(token == null) {
                    holder.loading = false;
                } else {
                    FlymeAccountManager.fetchUserInfo(appContext, token, new UserInfoCallback() {
                        @Override
                        public void onResult(UserInfo info, int errorCode) {
                            AccountLoginHolder holder = ref.get();
                            if(holder == null || holder.context == null) {
                                return;
                            }

                            boolean needRefresh;
                            if(info != null) {
                                needRefresh = false;
                                holder.item.nickname = info.getNickname();
                                holder.item.icon = resolveIcon(appContext, info.getIcon());
                            } else {
                                // On this error code, fall back to the locally saved user info
                                UserInfo saved = null;
                                // Any other error code falls through to the login-prompt branch
                                // below.
                                if (errorCode == -1000) {
                                    saved = FlymeAccountManager.getSavedUserInfo(appContext);
                                }
                                if(saved != null) {
                                    needRefresh = false;
                                    holder.item.nickname = saved.getNickname();
                                    holder.item.icon = resolveIcon(appContext, saved.getIcon());
                                } else {
                                    // A retry is asked for only when a non-empty token was used;
                                    // an empty token gives false, so no retry follows.
                                    needRefresh = !TextUtils.isEmpty(token);
                                    holder.item.title = appContext.getString(R.string.settings_register_login);
                                    holder.item.nickname = null;
                                    holder.item.icon = resolveIcon(appContext, null);
                                }
                            }

                            // Loading must be cleared before the retry below, otherwise
                            // requestAccount would return at once.
                            holder.loading = false;
                            holder.updateItem(holder.item, holder.position);

                            if (needRefresh) {
                                holder.refreshPending = true;
                                if(resendRequestIfNeed) {
                                    // This retry runs with retrieve true, taken from the
                                    // refreshPending flag set just above.
                                    requestAccount(holder, false, false);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(int status, String msg) {
                AccountLoginHolder holder = ref.get();
                if(holder == null || holder.context == null) {
                    return;
                }

                // Any token failure resets the row to the login prompt with the default avatar.
                holder.loading = false;
                holder.item.title = appContext.getString(R.string.settings_register_login);
                holder.item.nickname = null;
                holder.item.icon = resolveIcon(appContext, null);
                holder.updateItem(holder.item, holder.position);
            }
        });
    }

    private void registerReceiver2() {
        // Registering twice is skipped, so the constructor and updateItem can both call this.
        if(accountReceiver != null) {
            return;
        }

        AssistantLog.debug("LoginItemHolder", "registerAccountReceiver");

        accountReceiver = new AccountChangeReceiver(this);

        // Listens both for the app's own login-changed action and for the system broadcast sent
        // when accounts change.
        IntentFilter filter = new IntentFilter("com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED");
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");

        // Registered on the application context; unregisterReceiver2 uses that same context to
        // remove it.
        context.getApplicationContext().registerReceiver(accountReceiver, filter);
    }

    private void unregisterReceiver2() {
        if(accountReceiver == null) {
            return;
        }
        AssistantLog.debug("LoginItemHolder", "unRegisterAccountReceiver");
        context.getApplicationContext().unregisterReceiver(accountReceiver);
        accountReceiver = null;
    }

    /**
     * A null icon gives the default drawable's resource URI; otherwise a MixedDrawableUri pairs
     * the user icon with the default drawable, a 100 by 100 size and a true flag, and its resolved
     * URI is returned.
     */
    private static String resolveIcon(Context context, String user_icon){
        if(user_icon == null){
            return Uri.parse(DrawableUtil.resourceUri(context, R.drawable.setting_user_icon_default)).toString();
        }

        MixedDrawableUri mixedUri = new MixedDrawableUri(Uri.parse(user_icon),
                Uri.parse(DrawableUtil.resourceUri(context, R.drawable.setting_user_icon_default)),
                100, 100, true);
        return mixedUri.getResolvedUri().toString();
    }
}
