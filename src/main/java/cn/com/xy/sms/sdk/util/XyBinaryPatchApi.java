/*
 * Wraps a native library that exposes a binary patch call and a version query. The library is
 * loaded on first use, and each wrapper returns -1 when no copy of it could be loaded.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.constant.Constant;

import java.io.File;

public class XyBinaryPatchApi {
	private static boolean loaded = false;
	
	/**
	 * @return bspatch的结果，本地库加载失败时返回-1
	 */
	public static int applyPatch(String oldApk, String newApk, String patch) {
		if (!loadLibrary())
			return -1;
		return bspatch(oldApk, newApk, patch);
	}
	
	/**
	 * @return 本地库返回的版本号，失败时返回-1
	 */
	public static long queryVersion(String path) {
		if (!loadLibrary())
			return -1;
		try {
			return getVersion(null);
		} catch (Throwable t) {
			return -1;
		}
	}

	public static native int bspatch(String oldApk, String newApk, String patch);

	public static native long getVersion(String path);

	/**
	 * Tries the system library path first, then a 64-bit copy and then a plain copy in the parse
	 * directory, stopping at the first that loads. Failures are swallowed and the flag stays
	 * false, so the whole sequence runs again on the next call; the lock makes concurrent first
	 * calls take turns.
	 */
	private static synchronized boolean loadLibrary() {
		if (!loaded) {
			try {
				System.loadLibrary("xypatch");
				loaded = true;
			}catch (Throwable e) {
			}
			// fall back to the library copies in the parse directory
			if (!loaded) {
				try {
					System.load(new File(Constant.getPARSE_PATH(), "libxypatch-64.so").getCanonicalPath());
					loaded = true;
				}catch (Throwable e) {
				}
				if (!loaded) {
					try {
						System.load(new File(Constant.getPARSE_PATH(), "libxypatch.so").getCanonicalPath());
						loaded = true;
					}catch (Throwable e) {
					}
				}	
			}
		}
		return loaded;
	}
}
