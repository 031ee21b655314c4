/*
 * Contract for refreshing a stored key; the result tells whether it changed.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo;

public interface KeyUpdater {
    boolean refreshKey();
}
