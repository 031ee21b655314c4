/*
 * Groups a video card's content: a popular entry and a vip entry, each with text and three link
 * strings, plus a list of poster items with metadata and the same three links. Each instance gets
 * its own random session id when it is constructed.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;
import java.util.UUID;

@BeanClass
public class MiGuVideoCardBean{
	/**
	 * The initializer runs for each new instance and gives it a fresh random UUID string; toString
	 * leaves sessionId out.
	 */
	public String sessionId = UUID.randomUUID().toString();
	public PopularBean popular;
	public VipBean vip;
	public List<PosterBean> poster;

	@Override
	public String toString() {
		return "MiGuVideoCardBean{" +
				"popular=" + popular +
				", vip=" + vip +
				", poster=" + poster +
				'}';
	}

	@BeanClass
	public static class PopularBean {
		public String text;
		public String url;
		public String intent;
		public String hap;

		@Override
		public String toString() {
			return "PopularBean{" +
					"text='" + text + '\'' +
					", url='" + url + '\'' +
					", intent='" + intent + '\'' +
					", hap='" + hap + '\'' +
					'}';
		}
	}

	@BeanClass
	public static class VipBean {
		public String text;
		public String url;
		public String intent;
		public String hap;

		@Override
		public String toString() {
			return "VipBean{" +
					"text='" + text + '\'' +
					", url='" + url + '\'' +
					", intent='" + intent + '\'' +
					", hap='" + hap + '\'' +
					'}';
		}
	}

	@BeanClass
	public static class PosterBean {
		public String id;
		public String title;
		public String poster;
		/**
		 * duration and publishAt are plain strings, so no time format is checked here.
		 */
		public String duration;
		public String publishAt;
		public String url;
		public String intent;
		public String hap;

		@Override
		public String toString() {
			return "PosterBean{" +
					"id='" + id + '\'' +
					", title='" + title + '\'' +
					", poster='" + poster + '\'' +
					", duration='" + duration + '\'' +
					", publishAt='" + publishAt + '\'' +
					", url='" + url + '\'' +
					", intent='" + intent + '\'' +
					", hap='" + hap + '\'' +
					'}';
		}
	}
}
