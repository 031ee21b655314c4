/*
 * Mutable record of a card's id, texts, link and update time.
 */
package com.meizu.assistant.ui.module;

public class CardRecord {
	public long id;
	public String title;
	public String subtitle;
	public String content;
	public String url;
	public long 	updateTime;
}
