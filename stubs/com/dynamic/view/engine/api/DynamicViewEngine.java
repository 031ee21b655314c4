/*
 * Stand-in for the API of the downloaded bubble-layout engine, which the SMS SDK loads by
 * reflection from a downloaded dex. Not that engine: only its interface, so the wrapper compiles;
 * no engine is downloaded here, so the wrapper's engine stays null and its calls do nothing.
 */
package com.dynamic.view.engine.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.io.File;

public interface DynamicViewEngine {
    boolean bindView(View view, JSONObject json);

    boolean compile(File bitmapDir);

    boolean compile(File bitmapDir, File compileJs);

    boolean compile(File bitmapDir, File panelConfigFile, File dataBindJsCompiledFile);

    boolean compile(String panelConfigContent, File lastVersionBitmapDir);

    void compileAll(File baseDir);

    void dispose();

    View inflate(Context context, ViewGroup parent, File bitmapDir);

    View inflate(Context context, ViewGroup parent, File resDir, File matchResultJsInitFile);

    View inflate(Context context, ViewGroup parent, File resDir, File panelConfigFile, File matchResultJsInitFile);

    View inflate(Context context, ViewGroup parent, String panelConfigContent, File resDir);

    View inflateWithId(Context context, ViewGroup parent, String templateCodeAndVersion);

    void setActionListener(View view, ActionListener listener);

    void setExpandListener(ExpandListener listener);

    void setHttpCacheProxy(HttpCacheProxy proxy);

    void setImageLoader(ImageLoader loader);

    void setThemeManager(ThemeManager manager);
}
