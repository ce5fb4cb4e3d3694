/*
 * Asks ActivityModel for an activity's categories, passing the view's FragmentManager and itself
 * as callback so the result reaches the view through BasePresenter.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.ActivityModel;
import com.lordero.bus.mvp.view.IBaseView;

public class ActivityPresenter extends BasePresenter<IBaseView> {
    private final ActivityModel model = new ActivityModel();

    public void findActivityCategory(int activityId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.findActivityCategory("findActivityCategory", activityId, fm, ActivityPresenter.this);
        }
    }

}
