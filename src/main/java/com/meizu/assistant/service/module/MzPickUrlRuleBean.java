/*
 * Holds package, activity, template and version-range fields; @Keep exempts the class from code
 * shrinking.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

@Keep
public class MzPickUrlRuleBean{

	public String packageName;
	public String appName;
	public String partActivityName;
	public String titleTemplate;
	public String urlTemplate;
	public int maxVersion;
	public int minVersion;
}
