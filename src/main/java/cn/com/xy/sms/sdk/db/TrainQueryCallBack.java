/*
 * Handles the network reply to a train-number lookup and hands the outcome to the wrapped
 * callback. The constructor keeps the request context that execute later needs for a token retry,
 * for the database key and for the result. execute reads a response code and body, resends the
 * request after a token refresh when the server reports a particular result code, and otherwise
 * parses the body, saves the train data in tb_train6 under the train number and query day, and
 * reports it. Every path except the retry reports to the wrapped callback.
 */
package cn.com.xy.sms.sdk.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.base.BaseManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.ResponseParser;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class TrainQueryCallBack implements XyCallBack {
	private XyCallBack callBack;
	private String requestId;
	private String queryTag;
	private String queryExtra;
	private String trainNumber;
	private String queryDay;
	private String requestBody;
	private String departureCity;

	TrainQueryCallBack(XyCallBack callBack, String requestId, String trainNumber, String requestBody, String departureCity, String queryDay, String queryTag, String queryExtra) {
		this.callBack = callBack;
		this.requestId = requestId;
		this.trainNumber = trainNumber;
		this.requestBody = requestBody;
		this.departureCity = departureCity;
		this.queryDay = queryDay;
		this.queryTag = queryTag;
		this.queryExtra = queryExtra;
	}

	@Override
	public final void execute(Object... params) {
		// params is expected as [response code, response body]; any other shape reports only the
		// request id.
		if (params == null || params.length != 2) {
			XyUtil.doXycallBackResult(this.callBack, this.requestId);
			return;
		}
		int responseCode = (Integer) params[0];
		// -6 is reported with the message "time out"; any other non-zero code is reported with no
		// data.
		if (responseCode == -6) {
			XyUtil.doXycallBackResult(this.callBack, this.requestId, "time out");
			return;
		} else if (responseCode != 0) {
			XyUtil.doXycallBackResult(this.callBack, this.requestId);
			return;
		} else {
			String response = params[1].toString();
			int rstcode = NetUtil.getTokenFailedRstCode(response);
			// The request is resent with a new token and this object as its callback, so execute
			// runs again for the retry and notifies the caller then.
			if (rstcode != -1 && "990008".equals(String.valueOf(rstcode))) {
				//token 失效,重新请求
				NetUtil.requestNewTokenAndPostRequestAgain("990005", 0, 0, "", "checi", this.trainNumber, 300000L, true, false, false, null, this.requestBody, this, 1);
				return;
			} else {
				SQLiteDatabase db = null;
				try {
					JSONObject source = ResponseParser.parseResponse(response);
					// A null or empty parse result falls through to the bare report below.
					if (source != null && source.length() > 0) {
						// The stripped trainNumber is stored as "cc" and used as the train_num
						// key.
						String departureCityId = this.trainNumber.replace("\u6b21", "");
						source.put("cc", departureCityId);
						String day = source.optString("date");
						// The response's date wins; the requested day fills in only when the
						// response has none.
						if (StringUtils.isNull(day)) {
							day = this.queryDay;
						}
						source.put("day", day);

						JSONObject trainData = TrainManager.getTrainData(source);
						if (trainData != null) {
							ContentValues values = TrainManager.getContentValues(trainData);
							if (values != null) {
								db = DBManager.getSQLiteDatabase();
								if (db != null) {
									// query_day comes from the request, not the response date, so
									// it matches the key used in the selection below.
									values.put("query_day", this.queryDay);
									// The row is selected by the stripped train number and the
									// requested day.
									BaseManager.saveOrUpdate(db, "tb_train6", values, "train_num" + " = ? AND " + "query_day" + " = ? ", new String[]{departureCityId, this.queryDay});
									// On success the callback gets the train data, departure city,
									// tag, extra and true.
									XyUtil.doXycallBackResult(this.callBack, this.requestId, trainData, this.departureCity, this.queryTag, this.queryExtra, Boolean.valueOf(true));
									return;
								}
							}
						}
					}
					XyUtil.doXycallBackResult(this.callBack, this.requestId);
				} catch (Throwable e) {
					// Any parse or database failure is reported with only the request id.
					XyUtil.doXycallBackResult(this.callBack, this.requestId);
				} finally {
					// Runs after the early return too, so an opened database is always closed.
					DBManager.close(db);
				}
			}
		}
	}

}
