/*
 * Gives the SDK one process-wide handle on a dynamic-view engine whose class comes from DexUtil
 * and is built by reflection. getInstance creates the wrapper lazily. Its constructor stores the
 * engine in the static mDynamicEngine, which every instance method reads, so all wrappers share
 * one engine. The inflate, bind, compile and setter methods forward to that engine; while it is
 * null they return false or null, or do nothing. resetDexEngine clears the engine so the next
 * getInstance builds a new wrapper and engine, and getFilePathByName maps a layout name and file
 * name to a local layout path.
 */
package cn.com.xy.sms.sdk.dynamicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.service.dispatch2.LayoutDownloader;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.dynamic.view.engine.api.ActionListener;
import com.dynamic.view.engine.api.DynamicViewEngine;
import com.dynamic.view.engine.api.ExpandListener;
import com.dynamic.view.engine.api.HttpCacheProxy;
import com.dynamic.view.engine.api.ImageLoader;
import com.dynamic.view.engine.api.ThemeManager;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DynamicViewEngineWrapper {

	/**
	 * Per-wrapper flag set by initAlready(); a wrapper rebuilt by getInstance starts again at
	 * false.
	 */
	private boolean isInitAlready;

	private static final String TAG = "DynamicView";

	private static DynamicViewEngineWrapper wrapperInstance;
	/**
	 * Shared by all instances; null when reflective construction failed or after resetDexEngine.
	 */
	private static DynamicViewEngine mDynamicEngine;

	/**
	 * Any exception from loading or constructing the engine class is swallowed and mDynamicEngine
	 * keeps its previous value, so callers fall back to the null-engine results.
	 */
	public DynamicViewEngineWrapper(Context context, boolean supportHardwareAcceleration) {
		try {
			mDynamicEngine = (DynamicViewEngine) DexUtil.getDynamicViewEngine()
					.getConstructor(Context.class, boolean.class)
					.newInstance(context, supportHardwareAcceleration);
		} catch (Exception e) {
		}
	}

	public static void clearViewCache() {
		try {
			// getDeclaredMethod searches only the engine class itself, and invoking with a null
			// receiver works only if clearCacheView is static; any failure is ignored.
			Method clearCacheView = DexUtil.getDynamicViewEngine()
					.getDeclaredMethod("clearCacheView");
			clearCacheView.invoke(null);
		} catch (Exception e) {
		}
	}

	public static String getFilePathByName(String layoutName, String fileName) {

		if (StringUtils.isNull(layoutName)) {
			return null;
		}
		if (StringUtils.isNull(fileName)) {
			return null;
		}
		// Only the part before the first ".." is used; for example "pkg..extra" gives "pkg", and a
		// name without ".." is used whole.
		String[] fvs = fileName.split("\\.\\.");
		// Replaces the last underscore with a dot; for example "card_12" becomes "card.12". The
		// layoutName must contain an underscore, because lastIndexOf returns -1 otherwise and
		// substring(0, -1) throws.
		String fvVersion = layoutName.substring(0, layoutName.lastIndexOf("_")) + "."
				+ layoutName.substring(layoutName.lastIndexOf("_") + 1,
						layoutName.length());
		LayoutDownloader.canUseNetwork();
		String fv = LayoutDownloader.trimVersionSuffix(fvs[0]);
		LayoutDownloader.canUseNetwork();
		// The path is built only when LayoutDownloader reports the layout file exists for fv;
		// otherwise the method returns null.
		if (LayoutDownloader.checkLayoutFileExist(fv, layoutName)) {
			return LayoutDownloader.getLayoutPath(fv) + fvVersion;
		}

		return null;
	}

	public static DynamicViewEngineWrapper getInstance(Context context) {
		return getInstance(context, false);
	}

	public static DynamicViewEngineWrapper getInstance(Context context, boolean supportHardwareAcceleration) {
		// Fast path without locking; the lock is taken only when the wrapper or the engine is
		// missing.
		if (wrapperInstance != null && mDynamicEngine != null) {
			return wrapperInstance;
		}
		synchronized (DynamicViewEngineWrapper.class) {
			// Rechecked under the lock. A null engine also forces a rebuild, so each call retries
			// construction until it succeeds, and supportHardwareAcceleration only matters on such
			// a rebuild.
			if (wrapperInstance == null || mDynamicEngine == null) {
				wrapperInstance = new DynamicViewEngineWrapper(context, supportHardwareAcceleration);
			}
		}
		return wrapperInstance;
	}

	public static void resetDexEngine() {
		mDynamicEngine = null;
	}

	/**
	 * Like the forwarding methods below, a false result means either the engine answered false or
	 * no engine exists.
	 */
	public boolean bindView(View view, JSONObject json) {
		if (mDynamicEngine != null) {
			return mDynamicEngine.bindView(view, json);
		}
		return false;
	}

	public boolean compile(File bitMapDir) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.compile(bitMapDir);
		}

		return false;
	}

	public boolean compile(File bitMapDir, File compileJs) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.compile(bitMapDir, compileJs);
		}

		return false;
	}

	public boolean compile(File bitMapDir, File panelConfigFile,
			File dataBindJsCompiledFile) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.compile(bitMapDir, panelConfigFile,
					dataBindJsCompiledFile);
		}

		return false;
	}

	public boolean compile(String panelConfigContent, File lastVersionBitMapDir) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.compile(panelConfigContent, lastVersionBitMapDir);
		}

		return false;
	}

	public void compileAll(File baseDir) {

		if (mDynamicEngine != null) {
			mDynamicEngine.compileAll(baseDir);
		}
	}

	/**
	 * mDynamicEngine is not cleared here, so getInstance keeps returning this wrapper afterwards;
	 * resetDexEngine is what forces a rebuild.
	 */
	public void dispose() {

		if (mDynamicEngine != null) {
			mDynamicEngine.dispose();
		}
	}

	/**
	 * Returns the shared engine itself, or null if none was built.
	 */
	public DynamicViewEngine getEngineWrapper() {
		return mDynamicEngine;
	}

	public View inflate(Context context, ViewGroup parentView, File bitMapDir) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.inflate(context, parentView, bitMapDir);
		}
		return null;

	}

	public View inflate(Context context, ViewGroup parentView, File resDir,
			File matchResultJsInitFile) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.inflate(context, parentView, resDir,
					matchResultJsInitFile);
		}
		return null;
	}

	public View inflate(Context context, ViewGroup parentView, File resDir,
			File panelConfigFile, File matchResultJsInitFile) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.inflate(context, parentView, resDir,
					panelConfigFile, matchResultJsInitFile);
		}
		return null;
	}

	public View inflate(Context context, ViewGroup parentView,
			String panelConfigContent, File resDir) {

		if (mDynamicEngine != null) {
			return mDynamicEngine.inflate(context, parentView, panelConfigContent, resDir);
		}
		return null;

	}

	public View inflateWithId(Context context, ViewGroup parentView, String templateCodeAndVersion) {
		if (mDynamicEngine != null) {
			return mDynamicEngine.inflateWithId(context, parentView, templateCodeAndVersion);
		}
		return null;
	}

	public void initAlready() {
		isInitAlready = true;
	}

	public boolean isInitAlready() {
		return isInitAlready;
	}

	public void setActionListener(View paramView, ActionListener actionListener) {
		if (mDynamicEngine != null) {
			mDynamicEngine.setActionListener(paramView, actionListener);
		}
	}

	public void setExpandListener(ExpandListener expandListener) {

		if (mDynamicEngine != null) {
			mDynamicEngine.setExpandListener(expandListener);
		}
	}

	public void setHttpCacheProxy(HttpCacheProxy listener) {
		if (mDynamicEngine != null) {
			mDynamicEngine.setHttpCacheProxy(listener);
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {

		if (mDynamicEngine != null) {
			mDynamicEngine.setImageLoader(imageLoader);
		}
	}

	public void setThemeManager(ThemeManager themeManager) {
		if (mDynamicEngine != null) {
			mDynamicEngine.setThemeManager(themeManager);
		}
	}
}
