/*
 * Base dialog fragment for the MVP layer: in onCreate it asks the subclass for its presenter
 * through createPresenter and attaches itself to it as the view, so a concrete subclass must
 * implement the view interface V.
 */
package com.lordero.bus.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;

/**
 * <p>基本MVP的Dialog
 * <p>View层对应接口
 * <p>Presenter层对应类
 */
public abstract class BaseMvpDialog<V extends IBaseView, T extends BasePresenter<V>> extends DialogFragment {

    protected T mPresenter;

    protected FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter初始化绑定
        mPresenter = createPresenter();
        // The cast to V is unchecked, so a subclass that does not implement V is not caught at
        // this line.
        mPresenter.attach((V) this);
    }

    /**
     * 获取Activity
     */
    public Activity getBusActivity() {
        return mActivity;
    }

    /**
     * 获取FragmentManager默认从Activity中获取
     */
    public FragmentManager getMyFragmentManager() {
        return mActivity.getFragmentManager();
    }

    /**
     * 子类实现用来绑定Presenter类
     */
    public abstract T createPresenter();

}
