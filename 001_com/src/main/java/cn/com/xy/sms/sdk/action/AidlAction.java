package cn.com.xy.sms.sdk.action;

/**
 * The host's AIDL bridge. A host that binds none answers that it supports no AIDL action, and
 * the SDK then works from its own local data.
 */
public class AidlAction {

	public boolean supportAidlAction() {
		return false;
	}
}
