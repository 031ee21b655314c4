/*
 * Reads the stored layout-update state through SysParamEntityManager and treats any nonzero state
 * as set.
 */
package cn.com.xy.sms.sdk.db;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;

/**
 * Update states the SDK keeps between runs.
 */
public class DbHelper {

	/** The downloaded-layout update state: parameter DYNAMIC_VIEW_UPDATE_STATE, 0 when none is pending. */
	public static int getState() {
		return SysParamEntityManager.getIntParam(Constant.getContext(), "DYNAMIC_VIEW_UPDATE_STATE");
	}

	/**
	 * Any nonzero value, negative included, counts as set.
	 */
	public static boolean isStateSet(int state) {
		return state != 0;
	}
}
