/*
 * 高德搜索 SDK RideRouteResult 的替身(stand-in)：只作为 RouteSearch.OnRouteSearchListener 回调的参数类型；
 * 替身只做公交路线规划，从不生成这个结果。
 */
package com.amap.api.services.route;

public class RideRouteResult {
}
