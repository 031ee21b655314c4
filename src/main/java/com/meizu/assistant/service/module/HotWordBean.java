/*
 * Pairs a word with a provider string; the two-argument constructor sets both, and the empty one
 * leaves both null.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class HotWordBean{

	public String word;
	public String provider;

	public HotWordBean(String word, String provider) {
		this.word = word;
		this.provider = provider;
	}

	public HotWordBean() {
	}

	@Override
	public String toString() {
		return "HotWordBean{" +
				"word='" + word + '\'' +
				", provider='" + provider + '\'' +
				'}';
	}
}
