/*
 * Reads two boolean host switches from the SDK's stored parameters through SysParamEntityManager,
 * using Constant's context.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;

/**
 * Test switches of the host that the update requests pass on to the server.
 */
public final class DebugFlags {

	/** Whether the host asks for inner (test) versions: parameter "ex_inner". */
	public static boolean isInnerEnabled() {
		return SysParamEntityManager.getBooleanParam(Constant.getContext(), "ex_inner");
	}

	/** Whether the host asks for test data: parameter "ex_db". */
	public static boolean isDbEnabled() {
		return SysParamEntityManager.getBooleanParam(Constant.getContext(), "ex_db");
	}
}
