/*
 * Sends an order confirmation through OrderConfirmationModel, adding the activity id held by the
 * application object to the caller's coupon, merchant, money and remark values.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.OrderConfirmationModel;
import com.lordero.bus.mvp.view.IBaseView;

public class OrderConfirmationPresenter extends BasePresenter<IBaseView> {
    private final OrderConfirmationModel model = new OrderConfirmationModel();

    public void orderConfirmation(int merchantCouponId, int generalCouponId, int merchantId, double totalMoney, double payMoney, String remark) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            // The cast requires the view's activity to belong to a BusApp application; otherwise
            // it throws ClassCastException before any request is made.
            int activityTimesId = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.orderConfirmation("orderConfirmation", activityTimesId, merchantCouponId, generalCouponId, merchantId, totalMoney, payMoney, remark, fragmentManager,
                    this);
        }
    }
}
