/*
 * A plain holder that SceneConfigDao.querySceneConfigs fills from the row's columns; isCheck and
 * isUse are kept as ints.
 */
package cn.com.xy.sms.sdk.db.entity;

/**
 * One row of tb_scene_config: a scene the SDK knows, whether its config was checked with the
 * server and whether it is in use.
 */
public class SceneConfig {
	public String sceneId;
	public int sceneType;
	public int isCheck;
	public String sceneVersion;
	public int isUse;
}
