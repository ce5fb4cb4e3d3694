/*
 * Forwards the my-info screen's requests to a MyInfoModel, and only while the presenter still
 * holds a view. Every method tags its request with its own name, reads the FragmentManager from
 * the view and passes the presenter itself to the model.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.mvp.model.MyInfoModel;
import com.lordero.bus.mvp.view.IBaseView;

public class MyInfoPresenter extends BasePresenter<IBaseView> {
    private final MyInfoModel model = new MyInfoModel();

    public void findTheseUpCar() {
        if (viewRef.get() != null) {
            // The location is whatever BusApp holds at call time, and it goes to the model
            // unchanged.
            AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findTheseUpCar("findTheseUpCar", aMapLocation, fragmentManager, this);
        }
    }

    public void userSignIn(String signinDate) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.userSignIn("userSignIn", signinDate, fragmentManager, this);
        }
    }

    public void findMyWallet(boolean flag) {
        if (viewRef.get() != null) {
            // When flag is false the model receives null instead of the view's FragmentManager.
            // The request is otherwise the same.
            FragmentManager fragmentManager = flag ? viewRef.get().getMyFragmentManager() : null;
            model.findMyWallet("findMyWallet", fragmentManager, this);
        }
    }

    public void acceptClause() {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.acceptClause("acceptClause", fragmentManager, this);
        }
    }

    /**
     * areaId and moneyType are passed to the model unchanged, with no range check here.
     */
    public void wxPay(UserInfo userInfo, int areaId, int moneyType) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.wxPay("wxPay", userInfo, areaId, moneyType, fragmentManager, this);
        }
    }
}
