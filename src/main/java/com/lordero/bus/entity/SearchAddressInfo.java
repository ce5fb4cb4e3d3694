/*
 * Records the start and end of one route search, each as an address text plus a coordinate string,
 * together with the time the record was made. The four-argument constructor stamps createDate
 * itself, while the five-argument one takes a date the caller already holds, so an earlier time
 * can be kept.
 */
package com.lordero.bus.entity;

import com.lordero.bus.utils.Tools;

public class SearchAddressInfo{
	
	private String startAddress;
	private String startLngLat;
	private String endAddress;
	private String endLngLat;
	private String createDate;
	
	public SearchAddressInfo(String startAddress, String startLngLat,
			String endAddress, String endLngLat) {
		super();
		// The pattern is yyyy-MM-dd HH:mm:ss, so dates made here sort correctly when compared as
		// text.
		this.createDate = Tools.getDateStr("yyyy-MM-dd HH:mm:ss");
		this.startAddress = startAddress;
		this.startLngLat = startLngLat;
		this.endAddress = endAddress;
		this.endLngLat = endLngLat;
	}

	public SearchAddressInfo(String startAddress, String startLngLat,
			String endAddress, String endLngLat,String createDate) {
		super();
		this.createDate = createDate;
		this.startAddress = startAddress;
		this.startLngLat = startLngLat;
		this.endAddress = endAddress;
		this.endLngLat = endLngLat;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getEndLngLat() {
		return endLngLat;
	}

	public void setEndLngLat(String endLngLat) {
		this.endLngLat = endLngLat;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getStartLngLat() {
		return startLngLat;
	}

	public void setStartLngLat(String startLngLat) {
		this.startLngLat = startLngLat;
	}
}
