/*
 * Wraps a list of Pack entries, each holding one url string.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class Packs{

	public List<Pack> packs;

	@BeanClass
	public static class Pack {
		public String url;
	}
}
