/*
 * Requests one page of records from XpenseTrackerModel, keyed by the activity id held by the
 * application object.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.XpenseTrackerModel;
import com.lordero.bus.mvp.view.IBaseView;

public class XpenseTrackerPresenter extends BasePresenter<IBaseView> {
    private final XpenseTrackerModel model = new XpenseTrackerModel();

    public void findXpenseTrackers(int pageNum) {
        if (viewRef.get() != null) {
            // This requires the view's activity to belong to a BusApp application, or the cast
            // throws.
            int id = ((BusApp) viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findXpenseTrackers("findXpenseTrackers", id, pageNum, this);
        }
    }
}
