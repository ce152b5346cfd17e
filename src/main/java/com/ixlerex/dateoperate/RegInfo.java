/*
 * A plain holder. The setters store values unchanged and the getters return them, nothing is
 * checked or trimmed, and a field never set reads as null.
 */
package com.ixlerex.dateoperate;

/**
 * The values RegActivity collects for a new teacher.
 */
public class RegInfo {
	private String username;
	/**
	 * userpsw is held as the plain string that was set.
	 */
	private String userpsw;
	private String name;
	private String usertel;
	/**
	 * The province, city, area and school values are kept as ID strings, not names.
	 */
	private String provinceId;
	private String cityId;
	private String areaId;
	private String schoolId;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserpsw() {
		return userpsw;
	}
	public void setUserpsw(String userpsw) {
		this.userpsw = userpsw;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUsertel() {
		return usertel;
	}
	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
