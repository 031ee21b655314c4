package cn.com.xy.sms.sdk.constant;

import android.content.Context;

import java.io.File;

/**
 * The SDK's application context and the folders it keeps its files in.
 */
public class Constant {

	private static Context context;

	public static void initContext(Context ctx) {
		if (ctx != null) {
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
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
