/*
 * Starts a credits conversion through CreditsExchangeModel with no arguments beyond the view's
 * FragmentManager. The result returns through BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.CreditsExchangeModel;
import com.lordero.bus.mvp.view.IBaseView;

public class CreditsExchangePresenter extends BasePresenter<IBaseView> {
    private final CreditsExchangeModel model = new CreditsExchangeModel();

    public void convertIntegral() {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.convertIntegral("convertIntegral", fm, CreditsExchangePresenter.this);
        }
    }

}
