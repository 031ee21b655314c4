/*
 * Lists the scene's folder under Constant.getPath("scene") and maps each file's base name to its
 * absolute path; a null or empty sceneId, or a missing folder, gives an empty map.
 */
package cn.com.xy.sms.sdk.scene;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The resources a scene's view uses: the files of the scene's folder (duoqu/scene/<sceneId>), as
 * the scene updater stores them.
 */
public class SceneResourceLoader {

	/** Resource name (file name without extension) to file path; empty when the scene has none. */
	public static HashMap<String, String> getResourceMap(String sceneId) {
		HashMap<String, String> resources = new HashMap<String, String>();
		if (StringUtils.isNull(sceneId)) {
			return resources;
		}
		// listFiles returns null when the folder is missing or is not a directory, which leaves
		// the map empty.
		File[] files = new File(Constant.getPath("scene"), sceneId).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				// The name is split at its last dot: bg.png becomes bg, a.9.png becomes a.9, and
				// .nomedia (dot at index 0) keeps its full name. When two files share a base name,
				// the one listed later wins.
				resources.put(dot > 0 ? name.substring(0, dot) : name, file.getAbsolutePath());
			}
		}
		return resources;
	}
}
