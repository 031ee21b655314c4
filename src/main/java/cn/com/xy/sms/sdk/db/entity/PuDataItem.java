/*
 * A plain holder of a tb_scene_pudata row's fields; nothing in it reads or writes the table.
 */
package cn.com.xy.sms.sdk.db.entity;

/**
 * A row of tb_scene_pudata: a scene's public-number data file and its update status.
 */
public class PuDataItem {
	public String sceneId;
	public String folder;
	public String name;
	public int status;
}
