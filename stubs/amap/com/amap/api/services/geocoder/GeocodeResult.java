/*
 * 高德搜索 SDK GeocodeResult 的替身(stand-in)：只作为 GeocodeSearch.OnGeocodeSearchListener 回调的参数类型；
 * 替身只做逆地理编码，从不生成这个结果。
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
