/*
 * Shows the signed-in account's avatar and a greeting in a settings list row, or a login prompt
 * when no account is available. On first bind it fills the card item from the locally stored
 * account, then starts an asynchronous token-and-profile refresh. Account-change broadcasts and
 * taps on the avatar start the same refresh. refreshAccount writes its results into the held
 * LoginCardItem and calls bind again to redraw, while the loading flag keeps one request in flight
 * at a time. Callbacks reach the holder through a weak reference and stop once unbind has cleared
 * the context.
 */
package com.meizu.assistant.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.tools.AccountInfo;
import com.meizu.assistant.tools.AccountInfoCallback;
import com.meizu.assistant.tools.AccountManager;
import com.meizu.assistant.tools.AppLog;
import com.meizu.assistant.tools.ImageResizer;
import com.meizu.assistant.tools.LoginCallback;
import com.meizu.assistant.tools.ResourceUriUtils;
import com.meizu.assistant.tools.WeakReferenceReceiver;
import com.meizu.assistant.ui.activity.AccountCenterLauncher;
import com.meizu.assistant.ui.activity.CommonListActivity;
import com.meizu.assistant.ui.module.LoginCardItem;

import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class LoginItemHolder extends CommonListActivity.ListItemHolder<LoginCardItem> implements View.OnClickListener {

    private final TextView titleView;
    private final RemoteUriImageView iconView;
    /**
     * Set in the constructor, cleared by unbind and restored from the title view on the next first
     * bind; async callbacks treat null as "holder detached".
     */
    private Context context;
    private BroadcastReceiver accountReceiver;
    /**
     * Set after a failed profile fetch that still had a non-empty token; the next refresh hands it
     * to requestToken and clears it.
     */
    private boolean pendingRefresh;
    /**
     * True after the first bind until unbind, so the local lookup and refresh run once per attach
     * rather than on every redraw.
     */
    private boolean bound;
    private LoginCardItem item;
    private int position;
    /**
     * True while a token or profile request is outstanding; refreshAccount and avatar taps return
     * early while it is set.
     */
    private boolean loading;

    /**
     * Refreshes the row without forcing login whenever an account broadcast arrives, and allows
     * the one retry.
     */
    private static class AccountReceiver extends WeakReferenceReceiver<LoginItemHolder> {
        public AccountReceiver(LoginItemHolder reference) {
            super(reference);
        }

        @Override
        protected void onReceive(LoginItemHolder reference, Context context, Intent intent) {
            refreshAccount(reference, false, true);
        }
    }

    @Keep
    public LoginItemHolder(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.item_settings_login, parent, false));
    }

    /**
     * Registers the receiver at construction, so account broadcasts can arrive before the first
     * bind.
     */
    protected LoginItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        iconView = (RemoteUriImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        iconView.setCircle(true);
        iconView.setOnClickListener(this);
        registerAccountReceiver();
    }


    @Override
    public void bind(LoginCardItem item, int position) {
        this.item = item;
        this.position = position;
        // Later binds, including those issued by the refresh callbacks, only redraw from the item
        // fields and do not start another refresh.
        if (!bound) {
            bound = true;
            if (context == null) {
                context = titleView.getContext();
            }
            registerAccountReceiver();
            AccountInfo info = AccountManager.getLocalAccountInfo(context);
            item.userName = info != null ? info.getName() : null;
            item.iconUri = avatarUri(context, info != null ? info.getAvatarUrl() : null);
            refreshAccount(this, false, true);
        }
        iconView.setImageURI(item.iconUri != null ? Uri.parse(item.iconUri) : null);
        // A known user shows the tip string followed by the name; otherwise the item's own title
        // is shown, which the failure paths set to the login prompt.
        titleView.setText(item.userName != null ? context.getString(R.string.card_settings_user_tips) + item.userName : item.title);
    }


    public void rebind(LoginCardItem data, int position) {
        this.bind(data, position);
    }

    /**
     * The receiver must be unregistered before the context is cleared, because
     * unregisterAccountReceiver dereferences the context.
     */
    public void unbind() {
        unregisterAccountReceiver();
        context = null;
        bound = false;
    }

    @Override
    public void onClick(View view) {
        if (view == iconView) {
            // A known user opens the account center; otherwise a tap asks for a token with login
            // allowed.
            if (item.userName != null) {
                AccountCenterLauncher.start(context);
                return;
            }
            if (loading) {
                return;
            }
            refreshAccount(this, true, true);
        }
    }

    /**
     * needLogin is passed through to requestToken; retry permits a single follow-up call, which
     * itself passes retry=false so retries cannot chain.
     */
    private static void refreshAccount(final LoginItemHolder holder, boolean needLogin, final boolean retry) {
        if (holder.loading) {
            return;
        }
        final WeakReference<LoginItemHolder> ref = new WeakReference<>(holder);
        // The pending flag is consumed here so that a retry request tells requestToken that the
        // previous attempt failed.
        final boolean pending = holder.pendingRefresh;
        holder.pendingRefresh = false;
        holder.loading = true;
        if (ref.get() == null) return;
        final Context context = ref.get().context;
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            AccountManager.requestToken(context, pending, needLogin, new LoginCallback<Bundle>() {
                @Override
                public void onLogin(boolean isMeizu, Bundle bundle, final String token) {
                    final LoginItemHolder holder = ref.get();
                    if (holder == null) return;
                    // A null token clears loading without redrawing, so the row keeps whatever it
                    // last showed.
                    if (token == null) {
                        holder.loading = false;
                        return;
                    }
                    AccountManager.requestAccountInfo(appContext, token, new AccountInfoCallback() {
                        @Override
                        public void onAccountInfo(AccountInfo info, int status) {
                            final LoginItemHolder holder = ref.get();
                            if (holder == null || holder.context == null) return;
                            boolean pending = false;
                            if (info != null) {
                                holder.item.userName = info.getName();
                                holder.item.iconUri = avatarUri(appContext, info.getAvatarUrl());
                            } else if (status == -1000) {
                                // Fall back to the locally stored account, if any
                                AccountInfo tmp = AccountManager.getLocalAccountInfo(appContext);
                                if (tmp != null) {
                                    holder.item.userName = tmp.getName();
                                    holder.item.iconUri = avatarUri(appContext, tmp.getAvatarUrl());
                                } else {
                                    holder.item.title = appContext.getString(R.string.settings_register_login);
                                    holder.item.userName = null;
                                    holder.item.iconUri = avatarUri(appContext, null);
                                    // Example: with token "abc" and no stored account, pending
                                    // becomes true, and the first call (retry=true) issues one
                                    // more refresh with pending passed to requestToken.
                                    pending = !TextUtils.isEmpty(token);
                                }
                            } else {
                                holder.item.title = appContext.getString(R.string.settings_register_login);
                                holder.item.userName = null;
                                holder.item.iconUri = avatarUri(appContext, null);
                                pending = !TextUtils.isEmpty(token);
                            }
                            // loading must be cleared before the retry below, or refreshAccount
                            // would return at its guard.
                            holder.loading = false;
                            holder.bind(holder.item, holder.position);
                            if (pending) {
                                holder.pendingRefresh = true;
                                if (retry) {
                                    refreshAccount(holder, false, false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLoginError(int errorCode, String extra) {
                    final LoginItemHolder holder = ref.get();
                    if (holder == null || holder.context == null) return;
                    holder.loading = false;
                    holder.item.title = appContext.getString(R.string.settings_register_login);
                    holder.item.userName = null;
                    holder.item.iconUri = avatarUri(appContext, null);
                    holder.bind(holder.item, holder.position);
                }
            });
        }
    }

    private void registerAccountReceiver() {
        if (accountReceiver == null) {
            AppLog.log("LoginItemHolder", "registerAccountReceiver");
            accountReceiver = new AccountReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED");
            // System broadcast for account changes made outside this app
            intentFilter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            // Registered on the application context so the registration does not depend on the
            // holder's context; unregistering uses the same application context.
            context.getApplicationContext().registerReceiver(accountReceiver, intentFilter);
        }
    }

    private void unregisterAccountReceiver() {
        if (accountReceiver != null) {
            AppLog.log("LoginItemHolder", "unRegisterAccountReceiver");
            context.getApplicationContext().unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
    }

    /**
     * A null URL yields the default avatar drawable's resource URI; otherwise the remote URL goes
     * through ImageResizer at 100x100 with that drawable as its fallback URI.
     */
    private static String avatarUri(Context ctx, String uri) {
        if (uri == null) {
            return Uri.parse(ResourceUriUtils.getResourceUri(ctx, R.drawable.setting_user_icon_default)).toString();
        }
        ImageResizer resizer = new ImageResizer(Uri.parse(uri), Uri.parse(ResourceUriUtils.getResourceUri(ctx, R.drawable.setting_user_icon_default)), 100, 100, true);
        return resizer.getUri().toString();

    }

    /**
     * Left empty; taps are handled by the avatar's click listener set in the constructor.
     */
    @Override
    public void onItemClick(LoginCardItem data, RecyclerView parent, View view, int block, long itemId) {

    }
}
