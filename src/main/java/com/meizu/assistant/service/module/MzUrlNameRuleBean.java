/*
 * Holds host, path, title and type as public fields, plus schemeHost, which is derived from host.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.StringUtil;

@BeanClass
public class MzUrlNameRuleBean{

	public String host;
	public String schemeHost;
	public String path;
	public String title;
	public int type;

	public void setPath(String path) {
		this.path = path;
	}

	public void setHost(String host) {
		this.host = host;
		// Setting host through this setter recomputes schemeHost with StringUtil.extractHost;
		// writing the public host field directly leaves schemeHost unchanged.
		this.schemeHost = StringUtil.extractHost(host);
	}

	@Override
	public String toString() {
		return "MzUrlNameRuleBean{" +
				"host='" + host + '\'' +
				", path='" + path + '\'' +
				", title='" + title + '\'' +
				", type=" + type +
				", schemeHost='" + schemeHost + '\'' +
				'}';
	}
}
