/*
 * Stores a given JSON array as the inherited adapter data source.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import org.json.JSONArray;

/**
 * 数据源处理类
 *
 */
public class DuoquAdapterDataSource extends AdapterDataSource {

	public DuoquAdapterDataSource(JSONArray mDataSource) {
		this.mDataSource = mDataSource;
	}

}
