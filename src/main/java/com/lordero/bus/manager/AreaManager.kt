/*
 * Singleton that stores the chosen area id as text in SharedPreferences through Tools. areaId
 * reads the same stored value as defaultAreaId and writes the value back as decimal text.
 */
package com.lordero.bus.manager

import android.text.TextUtils
import com.lordero.bus.utils.Tools

/**
 * 当前地区 (1 眉山, 2 仁寿), 保存在 SharedPreferences 中; 0 表示还没有选择地区
 */
class AreaManager private constructor() {

    companion object {
        private const val AREA_ID_KEY = "defaultAreaId"

        private val manager = AreaManager()

        @JvmStatic
        fun getInstance(): AreaManager = manager
    }

    /**
     * 已保存的默认地区, 0 表示未选择
     */
    val defaultAreaId: Int
        get() {
            val txt = Tools.getBusLiftParam(AREA_ID_KEY)
            // Empty or missing text maps to 0. Text that is not a number makes toInt throw
            // NumberFormatException.
            return if (TextUtils.isEmpty(txt)) 0 else txt.toInt()
        }

    /**
     * 当前地区, 设置的同时保存为默认地区
     */
    var areaId: Int
        get() = defaultAreaId
        set(value) {
            Tools.updateBusLiftSp(AREA_ID_KEY, value.toString())
        }
}
