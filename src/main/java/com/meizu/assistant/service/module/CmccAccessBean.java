/*
 * Holds an access URL with a business code and description as public fields; toString prints the
 * code first.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class CmccAccessBean{

	public String accessUrl;
	public String bizCode;
	public String bizDesc;

	@Override
	public String toString() {
		return "CmccAccessBean{" +
				"bizCode='" + bizCode + '\'' +
				", bizDesc='" + bizDesc + '\'' +
				", accessUrl='" + accessUrl + '\'' +
				'}';
	}
}
