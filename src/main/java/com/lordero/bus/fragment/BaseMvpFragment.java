/*
 * Gives fragments a presenter: onCreate asks the subclass for one through createPresenter and
 * attaches the fragment to it as the view, so mPresenter is set before later lifecycle steps run.
 */
package com.lordero.bus.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;

public abstract class BaseMvpFragment<V extends IBaseView,T extends BasePresenter<V>> extends NormalBaseFragment {

	protected T mPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = createPresenter();
		// At runtime the cast checks only IBaseView, so a subclass must implement V itself, as
		// both subclasses here do.
		mPresenter.attach((V) this);
	}


	public Activity getBusActivity() {
		return mActivity;
	}

	public FragmentManager getMyFragmentManager() {
		return mActivity.getFragmentManager();
	}

	public abstract T createPresenter();

}
