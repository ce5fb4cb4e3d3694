/*
 * Sends bill page requests to BillModel, filtered by type for findRsBills and by fee state for
 * findMsBills. Neither passes a FragmentManager, and both results come back through BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.BillModel;
import com.lordero.bus.mvp.view.IBaseView;

public class BillPresenter extends BasePresenter<IBaseView> {
    private final BillModel model = new BillModel();

    public void findRsBills(int type, int pageIndex) {
        if (viewRef.get() != null) {
            model.findRsBills("findRsBills", type, pageIndex, BillPresenter.this);
        }
    }

    public void findMsBills(int feeState, int pageIndex) {
        if (viewRef.get() != null) {
            model.findMsBills("findMsBills", feeState, pageIndex, BillPresenter.this);
        }
    }
}
