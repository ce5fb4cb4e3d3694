/*
 * Home-screen presenter that reuses BusCircleModel for two requests with no arguments: the red-dot
 * check and the rouse URL lookup. Both results return to the view through BasePresenter, and
 * neither passes a FragmentManager.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.BusCircleModel;
import com.lordero.bus.mvp.view.IBaseView;

public class MsgjHomePresenter extends BasePresenter<IBaseView> {

    private final BusCircleModel model = new BusCircleModel();

    /**
     * 获取是否有红点
     */
    public void checkBusCircleMsg() {
        if (viewRef.get() != null) {
            model.checkBusCircleMsg("checkBusCircleMsg",  MsgjHomePresenter.this);
        }
    }
    /**
     * 获取唤起地址
     */
    public void findRouseUrl() {
        if (viewRef.get() != null) {
            model.findRouseUrl("findRouseUrl",  MsgjHomePresenter.this);
        }
    }

}
