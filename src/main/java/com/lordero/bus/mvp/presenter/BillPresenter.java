package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.BillModel;
import com.lordero.bus.mvp.view.IBaseView;

public class BillPresenter extends BasePresenter<IBaseView> {
    private final BillModel model = new BillModel();

    public void findRsBills(int pageIndex, int pageSize) {
        if (viewRef.get() != null) {
            model.findRsBills("findRsBills", pageIndex, pageSize, BillPresenter.this);
        }
    }

    public void findMsBills(int pageIndex, int pageSize) {
        if (viewRef.get() != null) {
            model.findMsBills("findMsBills", pageIndex, pageSize, BillPresenter.this);
        }
    }
}
