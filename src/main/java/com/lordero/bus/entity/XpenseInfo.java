/*
 * Holds one expense entry entirely as strings behind getters and setters, including the three
 * money values, so any sum or comparison needs the caller to parse them first.
 */
package com.lordero.bus.entity;

public class XpenseInfo {
	
	/**
	 * All eight fields start as null, and the class has only the implicit no-argument constructor,
	 * so a caller must check for null before parsing a money value.
	 */
	private String ucltime;
	private String ydmoney;
	private String ymoney;
	private String yhmoney;
	private String mname;
	private String mlbdes;
	private String micourl;
	private String cremarks;
	
	public String getUcltime() {
		return ucltime;
	}
	public void setUcltime(String ucltime) {
		this.ucltime = ucltime;
	}
	public String getYdmoney() {
		return ydmoney;
	}

	public void setYdmoney(String ydmoney) {
		this.ydmoney = ydmoney;
	}
	
	public String getYmoney() {
		return ymoney;
	}
	public void setYmoney(String ymoney) {
		this.ymoney = ymoney;
	}
	public String getYhmoney() {
		return yhmoney;
	}
	public void setYhmoney(String yhmoney) {
		this.yhmoney = yhmoney;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getMlbdes() {
		return mlbdes;
	}
	public void setMlbdes(String mlbdes) {
		this.mlbdes = mlbdes;
	}
	public String getMicourl() {
		return micourl;
	}
	public void setMicourl(String micourl) {
		this.micourl = micourl;
	}
	public String getCremarks() {
		return cremarks;
	}
	public void setCremarks(String cremarks) {
		this.cremarks = cremarks;
	}
	
	
}
