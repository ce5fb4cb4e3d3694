/*
 * Wraps one BusInfo with two station indexes, all set together through the constructor and
 * changeable later through setters. There is no no-argument constructor, so code that instantiates
 * by reflection without arguments cannot create it. Nothing here checks that the indexes are in
 * range or consistent with each other.
 */
package com.lordero.bus.entity;

public class NotStationBusInfo {
	private BusInfo busInfo;
	private int distanceNowStationIndex;//距离现在站多少站
	private int busStationIndex;//公交位于哪一站

	public NotStationBusInfo(BusInfo busInfo,int distanceNowStationIndex,int busStationIndex){
		this.busInfo = busInfo;
		this.distanceNowStationIndex = distanceNowStationIndex;
		this.busStationIndex = busStationIndex;
	}

	public int getBusStationIndex() {
		return busStationIndex;
	}

	public void setBusStationIndex(int busStationIndex) {
		this.busStationIndex = busStationIndex;
	}

	public BusInfo getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(BusInfo busInfo) {
		this.busInfo = busInfo;
	}


	public int getDistanceNowStationIndex() {
		return distanceNowStationIndex;
	}

	public void setDistanceNowStationIndex(int distanceNowStationIndex) {
		this.distanceNowStationIndex = distanceNowStationIndex;
	}

}
