/*
 * Callback interface that hands any object to its implementer on click.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

public interface OnSelectlistener {
	public void onClick(Object obj);
}
