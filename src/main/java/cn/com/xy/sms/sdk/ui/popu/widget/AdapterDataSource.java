/*
 * Base type holding the JSON array that a bubble list's adapter reads.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import org.json.JSONArray;

/**
 * The items a list of the bubble views shows.
 */
public abstract class AdapterDataSource {

	protected JSONArray mDataSource;
}
