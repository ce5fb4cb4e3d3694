/*
 * Base for every presenter shown: it holds the view weakly between attach and detach. As the
 * ResultCallBack that models call, it forwards each result to the view while the view still
 * exists.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.model.ResultCallBack;
import com.lordero.bus.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * 基类 Presenter
 */
public abstract class BasePresenter<T extends IBaseView> implements ResultCallBack {

    /**
     * Weak so a pending request does not keep the page alive. It stays null until attach, so
     * attach must run before any request or callback.
     */
    protected WeakReference<T> viewRef;

    /**
     * 页面销毁时的回调
     */
    public void detach() {
        if (viewRef != null) {
            viewRef.clear();
        }
    }

    /**
     * 页面初始化时的回调
     */
    public void attach(T v) {
        viewRef = new WeakReference<>(v);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Results that arrive after detach, or after the view is collected, are dropped silently.
        if (viewRef.get() != null) {
            viewRef.get().findDataCallBack(result, data);
        }
    }
}
