/*
 * Singleton holding the logged-in user as Gson JSON in SharedPreferences through Tools. Each read
 * of userInfo parses a new UserInfo, so edits to a returned object stay local until it is assigned
 * back. Assigning null removes the stored key.
 */
package com.lordero.bus.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.lordero.bus.entity.UserInfo
import com.lordero.bus.utils.Tools

/**
 * 当前登录用户, 以 JSON 保存在 SharedPreferences 中, 重启应用后仍然有效
 */
class UserManager private constructor() {

    companion object {
        private const val USER_INFO_KEY = "userInfoTxt"

        private val manager = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = manager
    }

    /**
     * 当前用户, 未登录时为 null; 修改后要重新 set 才会保存
     */
    var userInfo: UserInfo?
        get() {
            val txt = Tools.getBusLiftParam(USER_INFO_KEY)
            // Empty or missing text means no user is logged in.
            return if (TextUtils.isEmpty(txt)) null else Gson().fromJson(txt, UserInfo::class.java)
        }
        set(value) {
            if (value == null) {
                Tools.removeBusLiftSp(USER_INFO_KEY)
            } else {
                Tools.updateBusLiftSp(USER_INFO_KEY, Gson().toJson(value))
            }
        }

    /**
     * 退出登录/注销
     */
    fun clearUserInfo() {
        // Goes through the setter, so the stored key is removed.
        userInfo = null
    }
}
