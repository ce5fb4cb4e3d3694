/*
 * Coupon presenter scoped to the current activity: searching by type, keyword or merchant, listing
 * by state, claiming one coupon, and claiming by merchant. Each method checks the view, reads the
 * activity id from BusApp's ActivityInfo through the view's host Activity, and calls CouponModel
 * with itself as callback. The first three send a FragmentManager only when isDialog is true.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.CouponModel;
import com.lordero.bus.mvp.view.IBaseView;

public class CouponPresenter extends BasePresenter<IBaseView> {

    private final CouponModel model = new CouponModel();

    /**
     * Both findCoupons overloads use the same tag string "findCoupons", though they send different
     * parameters to the model.
     */
    public void findCoupons(String type, String keyword, int merchantId, int pageIndex, boolean isDialog) {
        if (viewRef.get() != null) {
            // Stays null unless isDialog is true, so a call without a dialog gives the model a
            // null manager.
            FragmentManager fragmentManager = null;
            if (isDialog) {
                fragmentManager = viewRef.get().getMyFragmentManager();
            }
            int activityId = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findCoupons("findCoupons", activityId, type, keyword, merchantId, pageIndex, fragmentManager, CouponPresenter.this);
        }
    }

    public void findCoupons(int state, int pageIndex, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = null;
            if (isDialog) {
                fragmentManager = viewRef.get().getMyFragmentManager();
            }
            int activityId = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findCoupons("findCoupons", activityId, state, pageIndex, fragmentManager, CouponPresenter.this);
        }
    }

    /**
     * The claim button's TextView is passed to the model unchanged, and this presenter does not
     * touch it.
     */
    public void userGetCoupon(TextView getBtn, int couponId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = null;
            if (isDialog) {
                fragmentManager = viewRef.get().getMyFragmentManager();
            }
            int activityId = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.userGetCoupon("userGetCoupon", activityId, couponId, getBtn, fragmentManager, CouponPresenter.this);
        }
    }

    /**
     * Passes no FragmentManager to the model and has no isDialog option.
     */
    public void userGetCouponByMerchant(int merchantId) {
        if (viewRef.get() != null) {
            int activityId = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.userGetCouponByMerchant("userGetCouponByMerchant", activityId, merchantId, CouponPresenter.this);
        }
    }
}
