/*
 * Login presenter that passes phone and WeChat logins to LoginModel. It gives itself as the
 * callback target, along with the fixed tag that identifies each request. Both methods do nothing
 * when the view reference is empty. WxParam is an immutable Serializable value holding the WeChat
 * account's uid, name, gender and icon address.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.LoginModel;
import com.lordero.bus.mvp.view.IBaseView;

import java.io.Serializable;

/**
 * 登录 Presenter:手机号登录和微信登录。
 * 结果以请求时的标签("phoneLogin"/"wxLogin")回调给页面;微信登录的回调对象是发出请求的 WxParam。
 */
public class LoginPresenter extends BasePresenter<IBaseView> {

    private final LoginModel model = new LoginModel();

    /**
     * 手机号登录(验证码已校验通过之后调用)
     *
     * @param phone      手机号
     * @param showDialog true 时请求期间显示加载框
     */
    public void phoneLogin(String phone, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = showDialog ? viewRef.get().getMyFragmentManager() : null;
            // The tag given here is the one the result comes back with, so the page must compare
            // against the same string.
            model.phoneLogin("phoneLogin", phone, fragmentManager, this);
        }
    }

    /**
     * 微信授权成功后,按微信 uid 查找已绑定的用户
     */
    public void wxLogin(WxParam param) {
        if (viewRef.get() != null) {
            // Unlike phoneLogin, no FragmentManager is passed.
            model.wxLogin("wxLogin", param, this);
        }
    }

    /**
     * 微信授权得到的用户信息,未绑定手机时随 Intent 传给绑定页面
     */
    public static class WxParam implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized Intent extras readable as long as the fields
         * stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private final String uid;      //微信账号 id
        private final String name;     //昵称
        private final String gender;   //性别
        private final String iconUrl;  //头像地址

        /**
         * All four fields are final and stored as given, null included.
         */
        public WxParam(String uid, String name, String gender, String iconUrl) {
            this.uid = uid;
            this.name = name;
            this.gender = gender;
            this.iconUrl = iconUrl;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
