/*
 * Scan-screen presenter. sweepTheCodeOn sends carno and pno together with the location BusApp
 * currently holds. findMerchantInfo looks up a merchant code within the current activity. Both
 * pass the view's FragmentManager and return through BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.CaptureMicaModel;
import com.lordero.bus.mvp.view.IBaseView;

public class CaptureMicaPresenter extends BasePresenter<IBaseView> {

    private final CaptureMicaModel model = new CaptureMicaModel();

    public void sweepTheCodeOn(String carno, String pno) {
        if (viewRef.get() != null) {
            AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.sweepTheCodeOn("sweepTheCodeOn", carno, pno, aMapLocation, fragmentManager, CaptureMicaPresenter.this);
        }
    }

    public void findMerchantInfo(String merchantCode) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            // The activity id is read from BusApp's ActivityInfo through the view's host Activity,
            // so activity info must be loaded before this call.
            int activityId = ((BusApp)viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findMerchantInfo("findMerchantInfo", activityId, merchantCode, fragmentManager, CaptureMicaPresenter.this);
        }
    }

}
