/*
 * Sorts ascending by getDistanceNowStationIndex through subtraction; 2 against 5 gives -3, so 2
 * comes first.
 */
package com.lordero.bus.utils;

import com.lordero.bus.entity.NotStationBusInfo;

import java.util.Comparator;

// 根据距离当前站点的站数比较list的大小
public class CloseRangeComparator implements Comparator<NotStationBusInfo> {

  @Override
  public int compare(NotStationBusInfo lhs, NotStationBusInfo rhs) {
    return lhs.getDistanceNowStationIndex() - rhs.getDistanceNowStationIndex();
  }
}
