/*
 * Forwards two lookups to WaitCarModel while a view is attached: one at caller-given coordinates
 * and one at the location BusApp currently holds.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.WaitCarModel;
import com.lordero.bus.mvp.view.IBaseView;

public class WaitCarPresenter extends BasePresenter<IBaseView> {

    private final WaitCarModel model = new WaitCarModel();

    public void findNearSiteAndRedPacket(double latitude, double longitude) {
        if (viewRef.get() != null) {
            // The coordinates come from the caller, and no FragmentManager is passed for this
            // lookup.
            model.findNearSiteAndRedPacket("findNearSiteAndRedPacket", latitude, longitude, this);
        }
    }

    public void findRideQrCode(){
        if(viewRef.get()!=null){
            // Unlike findNearSiteAndRedPacket, this reads the position from BusApp rather than
            // taking it as arguments.
            AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findRideQrCode("findRideQrCode",aMapLocation,fragmentManager,this);
        }
    }
}
