/*
 * Asks CouponTypeModel for an activity's coupon categories, always passing the view's
 * FragmentManager and routing the result back through BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.CouponTypeModel;
import com.lordero.bus.mvp.view.IBaseView;

public class CouponTypePresenter extends BasePresenter<IBaseView> {

    private final CouponTypeModel model = new CouponTypeModel();

    public void findCouponCategory(int activityId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.findCouponCategory("findCouponCategory", activityId, fm, CouponTypePresenter.this);
        }
    }

}
