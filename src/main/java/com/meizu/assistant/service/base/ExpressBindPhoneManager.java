/*
 * Keeps the express-bound phone numbers on the server in step with the phone list stored in the
 * content provider. A content observer on the sync URI and a local "new flyme id" broadcast both
 * call syncPhones, which waits five seconds and then, on an io worker, compares the provider's
 * phones with the locally recorded bound set. Phones missing locally are rebound and extra local
 * phones are unbound through RequestManager2, and the request callbacks update the local set
 * through ExpressSetting. The static instance keeps the first context it is given, and its
 * registrations are never removed.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public final class ExpressBindPhoneManager {

	private static final String TAG = "ExpressBindPhoneManager";

	/**
	 * Holds the context from the first getInstance call for the rest of the process, so an
	 * application context is the one to pass.
	 */
	@SuppressLint("StaticFieldLeak")
	private static ExpressBindPhoneManager instance;

	private Context context;
	private Handler handler;

	private Subscription checkTask;

	/**
	 * Synchronized so that two first calls cannot build two instances, which would register the
	 * observer and the receiver twice.
	 */
	public static synchronized ExpressBindPhoneManager getInstance(Context context) {
		if (instance == null) {
			instance = new ExpressBindPhoneManager(context);
		}
		return instance;
	}

	private ExpressBindPhoneManager(Context context) {
		this.context = context;
		// Because the handler is on the main looper, the content observer's onChange, and so
		// syncPhones, runs on the main thread.
		this.handler = new Handler(Looper.getMainLooper());

		// 数据库数据变化监听
		this.context.getContentResolver().registerContentObserver(DbUris.ExpressPhoneUris.syncUri,
			true,
			new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					// Descendant URIs are observed too, so a change to any URI under syncUri
					// restarts the delayed check.
					Log.d(TAG, "onChange uri : " + uri);
					syncPhones();
				}
			});

		// 新flyme id更换监听
		final IntentFilter filter = new IntentFilter("com.meizu.assistant.action.APPLY_SYNC_NEW_FLYME_ID");
		// Only broadcasts sent in-process through LocalBroadcastManager reach this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "onReceive intent : " + intent);
				syncPhones();
			}
		}, filter);
	}

	/**
	 * Goes through the same five-second delay, so calling it several times in a row causes a
	 * single check.
	 */
	public void refresh() {
		syncPhones();
	}

	/**
	 * 校验快递已绑定手机号列表
	 */
	private void syncPhones() {
		Log.d(TAG, "checkPhonesUnderAccount");
		// Dropping the pending timer makes each trigger restart the delay: triggers at 0 s, 2 s
		// and 4 s give one check at about 9 s.
		if (checkTask != null && !checkTask.isUnsubscribed()) {
			Log.d(TAG, "checkPhonesUnderAccount cancel previous check");
			checkTask.unsubscribe();
			checkTask = null;
		}

		// 延迟5s校验，期间再次触发会取消之前的校验
		checkTask = Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.io)
			.subscribe(new Action1<Long>() {
				@Override
				public void call(Long aLong) {
					// 只有2种情况才能触发
					// 1：没有flymeId
					// 2：有flymeId且和已登录的账号一致

					final String flymeId = FlymeAccountManager.getAccountName(context);
					final String appliedFlymeId = ServiceLocator.getDataService().syncSetting.getAppliedFlymeId();
					Log.d(TAG, "checkPhonesUnderAccount flymeId = " + flymeId + ", appliedFlymeId = " + appliedFlymeId);
					// When an account is signed in but differs from the applied id, the whole
					// comparison is skipped and no rebind or unbind is sent.
					if (TextUtils.isEmpty(flymeId) || TextUtils.equals(flymeId, appliedFlymeId)) {
						// 数据库里的手机号列表
						final List<String> dbPhones = new ArrayList<>();
						// 本地快递已绑定的手机号列表
						final Set<String> localPhones = new HashSet(ExpressSetting.getLocalBoundPhones(context));

						Cursor cursor = null;
						try {
							cursor = context.getContentResolver()
								.query(DbUris.ExpressPhoneUris.uri,
									new String[]{"phone"},
									null,
									null,
									null);
							// A null cursor or an empty table leaves dbPhones empty, and then
							// every locally bound phone is unbound below.
							while (cursor != null && cursor.moveToNext()) {
								dbPhones.add(cursor.getString(0));
							}
						} catch (Exception e) {
							Log.w(TAG, "checkPhonesUnderAccount:" + e.getMessage());
							// If the query fails, both loops are skipped, so no phone is unbound
							// on the strength of a list that was not read.
							return;
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
						Log.d(TAG,
							"db phones = " +
								ArrayUtil.joinCollection(dbPhones, null, null, ",") +
								", local phones = " +
								ArrayUtil.joinCollection(localPhones, null, null, ","));
						// 对比获取到的已绑定手机号列表和数据库保存的手机号列表
						// 重新绑定遗漏的手机号
						for (String phone : dbPhones) {
							// Example: db {A, B} and local {B, C} rebind A and unbind C, while B
							// is left alone. dbPhones is a list, so a phone found in two rows is
							// rebound twice.
							if (!localPhones.contains(phone)) {
								ExpressBindPhoneManager.this.rebindPhone(phone);
							}
						}
						// 去除本地多余的手机号绑定
						for (String phone : localPhones) {
							if (!dbPhones.contains(phone)) {
								ExpressBindPhoneManager.this.unbindPhone(phone);
							}
						}
						// Clears the handle only after a check has run to its end.
						checkTask = null;
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// Failures are only logged and nothing is retried until the next trigger.
					Log.w(TAG, "", throwable);
				}
			});
	}

	/**
	 * 根据本地手机号绑定情况决定是否解绑手机号
	 *
	 * @param phone 手机号
	 * @return 是否进行了解绑
	 */
	public boolean unBindPhoneIfNeeded(final String phone) {
		// Sends an unbind only when ExpressSetting reports the phone as not bound. The local set
		// changes later, and only if the server call succeeds.
		Log.w(TAG, "unBindPhoneIfNeed phone : " + phone);
		boolean phoneBound = ExpressSetting.isPhoneBound(context, phone);
		if (!phoneBound) {
			Log.w(TAG,
				"unBindPhoneIfNeed true, flymeId = " +
					FlymeAccountManager.getAccountName(context) +
					", appliedFlymeId = " +
					ServiceLocator.getDataService().syncSetting.getAppliedFlymeId());
			unbindPhone(phone);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asynchronous. On success it sets the has-bound flag, adds the phone to the local set and
	 * notifies the server. On error nothing is recorded, so the next sync still sees the phone as
	 * missing and tries again.
	 */
	private void rebindPhone(final String phone) {
		Log.d(TAG, "reBindPhoneInternal : " + phone);
		RequestManager2.getInstance(context).bindExpress(WorkerScheduler.io,
			TAG,
			phone,
			PhoneUtils.getDeviceId(context),
			null,
			new ResponseCallback<MzResponseBean>() {
				@Override
				public void onSuccess(int what, MzResponseBean value) {
					Log.d(TAG, "reBindPhoneInternal success : " + phone);
					ExpressSetting.setHasPhoneBound(context, true);
					ExpressSetting.updateLocalBoundPhone(context, phone, true);
					ExpressSetting.notifyExpressBoundToServer(context);
				}

				@Override
				public void onError(int what, Exception e) {
					Log.d(TAG, "reBindPhoneInternal onError " + e + ", phone " + phone);
				}
			});
	}

	/**
	 * On success the phone is removed from the local set. On error it stays there, so the next
	 * sync sends the unbind again.
	 */
	private void unbindPhone(final String phone) {
		Log.d(TAG, "unBindPhoneInternal : " + phone);
		RequestManager2.getInstance(context).unbindExpress(TAG,
			phone,
			PhoneUtils.getDeviceId(context),
			new ResponseCallback<MzResponseBean>() {
				@Override
				public void onSuccess(int what, MzResponseBean value) {
					Log.d(TAG, "unBindPhoneInternal success : " + phone);
					ExpressSetting.updateLocalBoundPhone(context, phone, false);
				}

				@Override
				public void onError(int what, Exception e) {
					Log.d(TAG, "unBindPhoneInternal onError " + e + ", phone " + phone);
				}
			});
	}
}
