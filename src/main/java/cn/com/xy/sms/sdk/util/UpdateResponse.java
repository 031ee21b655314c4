/*
 * Holds an update-check answer that is filled through its setters. Status, package name and
 * version, and items are read back through getters, while dataType has only a setter. items stays
 * null until it is set, so a response without files gives null rather than an empty list.
 */
package cn.com.xy.sms.sdk.util;

import java.util.List;

/**
 * The server's answer to an update check: its status, the package it names and the files to fetch.
 */
public class UpdateResponse {
	private int status;
	private String pkgName;
	private String pkgVer;
	private int dataType;
	private List<UpdateItem> items;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgVer() {
		return pkgVer;
	}

	public void setPkgVer(String pkgVer) {
		this.pkgVer = pkgVer;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public List<UpdateItem> getItems() {
		return items;
	}

	public void setItems(List<UpdateItem> items) {
		this.items = items;
	}
}
