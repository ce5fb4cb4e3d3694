/*
 * Base for MVP screens: it obtains a presenter from the subclass's createPresenter, attaches the
 * activity to it as its view, and offers a loading dialog that subclasses open and close around
 * slow work.
 */
package com.lordero.bus.mvp;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.view.LoadingDialog;

public abstract class BaseMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseActivity {

    protected T mPresenter;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is built and attached before super.onCreate, so it already exists for
        // anything the base onCreate triggers. The cast is unchecked, so every subclass must
        // implement V.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    public abstract T createPresenter();

    /**
     * Each call adds a new dialog and replaces the field, so dismissDialog closes only the latest
     * one.
     */
    protected void showDialog() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId", R.string.loading);
        loadingDialog.setArguments(bundle);
        FragmentTransaction beginTransaction = super.getFragmentManager().beginTransaction();
        beginTransaction.add(loadingDialog, "loadingDialog");
        beginTransaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public Activity getBusActivity() {
        return mActivity;
    }

    public FragmentManager getMyFragmentManager() {
        return super.getFragmentManager();
    }
}
