/*
 * 高德搜索 SDK InputtipsQuery 的替身(stand-in)：输入提示的关键字、城市和是否只在该城市内提示。
 */
package com.amap.api.services.help;

public class InputtipsQuery {

    private final String keyword;
    private final String city;
    private boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }

    public boolean getCityLimit() {
        return cityLimit;
    }
}
