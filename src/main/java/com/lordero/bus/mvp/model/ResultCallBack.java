package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.Result;

/**
 * Every model in this package passes null as values, so implementations rely only on result.
 */
public interface ResultCallBack {

    /**
     * 获取结果后回调的方法
     * @param result
     * @param values
     */
    void findDataCallBack(Result result, Object values);
}
