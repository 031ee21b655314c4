/*
 * Read-only view of a pick list: its size and the item at each position.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

/**
 * Items by position, for the bubble's pick lists.
 */
public interface DuoquSource {

	int getLength();

	Object getValue(int position);
}
