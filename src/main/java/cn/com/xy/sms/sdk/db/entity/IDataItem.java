package cn.com.xy.sms.sdk.db.entity;

/**
 * One row of a BaseDBDataManager's table, built from its cursor by getDataItem.
 */
public interface IDataItem {
}
