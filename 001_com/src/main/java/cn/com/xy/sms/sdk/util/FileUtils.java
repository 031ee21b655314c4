package cn.com.xy.sms.sdk.util;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

	/**
	 * Path of the first file in dir whose name starts with prefix and ends with suffix, or null.
	 */
	public static String getFilePath(String dir, String prefix, String suffix) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix)) {
					return f.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/** Closes the stream, ignoring a failure; null is skipped. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// already closed or broken: nothing left to release
			}
		}
	}
}
