/*
 * Holds one record of string fields, each defaulting to empty, with getters and setters. The
 * fields are also public, so callers may set them directly. Three of the names, stcode, ppcode and
 * tsjson, also appear as upload query parameters in TestUploadActivity.
 */
package com.ixlerex.dateoperate;

public class Answer {	
	public String stcode="";
	public String ppcode="";
	public String apjson="";
	public String bpjson="";
	public String tsjson="";
	public String zgjson="";
	public String getZgjson() {
		return zgjson;
	}
	public void setZgjson(String zgjson) {
		this.zgjson = zgjson;
	}

	public String getStcode() {
		return stcode;
	}
	public String getPpcode() {
		return ppcode;
	}
	public String getApjson() {
		return apjson;
	}
	public String getBpjson() {
		return bpjson;
	}
	public String getTsjson() {
		return tsjson;
	}
	public void setStcode(String stcode) {
		this.stcode = stcode;
	}
	public void setPpcode(String ppcode) {
		this.ppcode = ppcode;
	}
	public void setApjson(String apjson) {
		this.apjson = apjson;
	}
	public void setBpjson(String bpjson) {
		this.bpjson = bpjson;
	}
	public void setTsjson(String tsjson) {
		this.tsjson = tsjson;
	}

}
