/*
 * Asks LauncherModel for start-up data while the view is attached, returning the result through
 * BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.LauncherModel;
import com.lordero.bus.mvp.view.IBaseView;

public class LauncherPresenter extends BasePresenter<IBaseView>{

    private final LauncherModel model = new LauncherModel();

    public void findInitData() {
        if (viewRef.get() != null) {
            model.findInitData("findInitData", LauncherPresenter.this);
        }
    }
}
