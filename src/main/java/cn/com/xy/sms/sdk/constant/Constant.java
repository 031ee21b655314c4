/*
 * Holds the single context set by initContext, which every path getter and DBManager read. A
 * getter called before initContext fails with NullPointerException on the null context. Each
 * folder getter creates its folder under the app's files dir on every call and returns the path
 * with a trailing separator.
 */
package cn.com.xy.sms.sdk.constant;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's application context and the folders it keeps its files in.
 */
public class Constant {

	private static Context context;

	public static void initContext(Context ctx) {
		// A null ctx leaves the earlier context in place.
		if (ctx != null) {
			// Keeping the application context rather than an activity keeps no activity alive; a
			// null result falls back to ctx.
			Context app = ctx.getApplicationContext();
			context = app != null ? app : ctx;
		}
	}

	public static Context getContext() {
		return context;
	}

	/** Folder of the parser's rule files, ending with a separator. */
	public static String getPARSE_PATH() {
		File dir = new File(context.getFilesDir(), "duoqu/parse");
		// The mkdirs result is ignored, so the path is returned whether or not the folder could be
		// made.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The SDK's folder of the given name (under its files), ending with a separator. */
	public static String getPath(String name) {
		File dir = new File(context.getFilesDir(), "duoqu/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Folder where downloaded files wait before they are applied, ending with a separator. */
	public static String getTempPARSE_PATH() {
		return getPath("parse_temp");
	}

	/** The context whose assets hold the SDK's bundled files: the host app's. */
	public static Context getPackageContext() {
		return context;
	}

	/** Folder of downloaded drawables, ending with a separator. */
	public static String getDRAWBLE_PATH() {
		return getPath("drawable");
	}

	/** Rule files whose use was recorded for the update check, with the time recorded. */
	public static final Map<String, Long> checkUpdateFileMap = new ConcurrentHashMap<String, Long>();
}
