/*
 * Holds one place entry as private fields with a getter and setter for each, plus a toString that
 * prints every field in declaration order. The accessors only store and return values. Lists
 * passed to setLocation or setServiceNameList are kept by reference, so later changes the caller
 * makes to them show through the bean.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

/**
 * 极客地点Poi
 */

@BeanClass
public class GeekPlacePoiBean{

	private String name;
	private String id;
	private String logoUrl;
	private String categoryName;
	/**
	 * categoryId and parentId are ints, so an unset value reads as 0 rather than null, unlike the
	 * String name fields beside them.
	 */
	private int categoryId;
	private String parentName;
	private int parentId;
	private String city;
	private String sceneUrl;
	private String quickappUrl;
	private String address;
	/**
	 * Stored as a double; this class enforces no unit or range.
	 */
	private double distance;
	/**
	 * No length or order is checked here; it is just a list of Double values.
	 */
	private List<Double> location;
	/**
	 * Stays null until set, and getServiceNameList returns it as is.
	 */
	private List<String> serviceNameList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSceneUrl() {
		return sceneUrl;
	}

	public void setSceneUrl(String sceneUrl) {
		this.sceneUrl = sceneUrl;
	}

	public String getQuickappUrl() {
		return quickappUrl;
	}

	public void setQuickappUrl(String quickappUrl) {
		this.quickappUrl = quickappUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public List<Double> getLocation() {
		return location;
	}

	public void setLocation(List<Double> location) {
		this.location = location;
	}

	public List<String> getServiceNameList() {
		return serviceNameList;
	}

	public void setServiceNameList(List<String> serviceNameList) {
		this.serviceNameList = serviceNameList;
	}

	@Override
	public String toString() {
		// String concatenation turns a null field into the text null, so an unset name prints as
		// name='null'.
		return "GeekPlacePoiBean{" +
				"name='" + name + '\'' +
				", id='" + id + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", categoryName='" + categoryName + '\'' +
				", categoryId=" + categoryId +
				", parentName='" + parentName + '\'' +
				", parentId=" + parentId +
				", city='" + city + '\'' +
				", sceneUrl='" + sceneUrl + '\'' +
				", quickappUrl='" + quickappUrl + '\'' +
				", address='" + address + '\'' +
				", distance=" + distance +
				", location=" + location +
				", serviceNameList=" + serviceNameList +
				'}';
	}
}
