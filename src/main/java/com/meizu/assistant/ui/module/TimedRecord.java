/*
 * Plain mutable record pairing a typed name and value with a timestamp.
 */
package com.meizu.assistant.ui.module;

public class TimedRecord {

	public int type;
	public String name;
	public String value;
	public long 	timestamp;
}
