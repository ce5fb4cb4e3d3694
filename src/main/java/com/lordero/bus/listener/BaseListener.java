/*
 * Base for click listeners that own a presenter: the constructor builds one through
 * createPresenter and attaches the listener itself as the presenter's view.
 */
package com.lordero.bus.listener;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;

public abstract class BaseListener<V extends IBaseView,T extends BasePresenter<V>> extends NoDoubleClickListener {
    protected T mPresenter;
    protected AppCompatActivity mActivity;

    public BaseListener(AppCompatActivity activity) {
        // createPresenter runs before the subclass constructor body, so subclass fields are still
        // unset at this point.
        mPresenter=createPresenter();
        this.mActivity = activity;
        mPresenter.attach((V) this);
    }

    public Activity getBusActivity() {
        return mActivity;
    }

    public FragmentManager getMyFragmentManager() {
        return mActivity.getFragmentManager();
    }


    //创建presenter即可，具体交给由子类来实现
    public abstract T createPresenter();
}
