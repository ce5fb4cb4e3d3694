/*
 * Merchant presenter scoped to the current activity. Browsing and search both go through the
 * four-argument findMerchantList. That method and findMerchantDetail read the activity id from
 * BusApp and call MerchantModel, passing a FragmentManager only when isDialog is true.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.MerchantModel;
import com.lordero.bus.mvp.view.IBaseView;

public class MerchantPresenter extends BasePresenter<IBaseView> {

    private final MerchantModel model = new MerchantModel();


    /**
     * Browsing sends a null keyword and never passes a FragmentManager.
     */
    public void findMerchantList(String category, int page) {
        findMerchantList(category, page, null, false);
    }

    /**
     * Search sends a null category, so category and keyword each reach the model only from their
     * own entry point. Both use the "findMerchantList" tag.
     */
    public void findMerchantSearch(String keyword, int page, boolean isDialog) {
        findMerchantList(null, page, keyword, isDialog);
    }

    public void findMerchantDetail(int merchantId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = null;
            if (isDialog) {
                fragmentManager = viewRef.get().getMyFragmentManager();
            }
            int activityId = ((BusApp)viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findMerchantDetail("findMerchantDetail", activityId, merchantId, fragmentManager, MerchantPresenter.this);
        }
    }

    /**
     * Returns at once if the view has been released, so neither wrapper sends a request after
     * detach.
     */
    public void findMerchantList(String category, int page, String keyword, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = null;
            if (isDialog) {
                fragmentManager = viewRef.get().getMyFragmentManager();
            }
            int activityId = ((BusApp)viewRef.get().getBusActivity().getApplication()).getActivityInfo().getId();
            model.findMerchantList("findMerchantList", activityId, category, page, keyword, fragmentManager, MerchantPresenter.this);
        }
    }
}
