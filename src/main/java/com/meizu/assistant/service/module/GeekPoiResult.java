/*
 * Wraps a reply as an error code, an error message, a response id and a GeekPoiData payload in
 * public fields; toString prints data first.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class GeekPoiResult{
	public int errorCode;
	public String responseId;
	public String errorMessage;
	public GeekPoiData data;

	@Override
	public String toString() {
		return "GeekPoiResult{" +
				"data=" + data +
				", errorCode=" + errorCode +
				", errorMessage='" + errorMessage + '\'' +
				", responseId='" + responseId + '\'' +
				'}';
	}
}
