/*
 * Sets out what the presenters here rely on: a result callback, plus the FragmentManager and
 * Activity they read before calling their models.
 */
package com.lordero.bus.mvp.view;

import android.app.Activity;
import android.app.FragmentManager;

import com.lordero.bus.entity.Result;

public interface IBaseView {
    void findDataCallBack(Result result, Object o);

    FragmentManager getMyFragmentManager();

    Activity getBusActivity();
}
