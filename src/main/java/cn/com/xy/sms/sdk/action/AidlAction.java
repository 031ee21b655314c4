/*
 * Default AIDL bridge: it reports no AIDL support and ignores calls, and a host overrides both
 * methods to route actions to its own service.
 */
package cn.com.xy.sms.sdk.action;

import java.util.Map;

/**
 * The host's AIDL bridge. A host that binds none answers that it supports no AIDL action, and
 * the SDK then works from its own local data.
 */
public class AidlAction {

	public boolean supportAidlAction() {
		return false;
	}

	/** Hands an action to the host's AIDL service; with none bound it goes nowhere. */
	public void callAction(String action, Map<String, Object> params) {
	}
}
