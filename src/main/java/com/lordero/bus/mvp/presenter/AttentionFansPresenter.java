/*
 * Sends follow and fan list page requests to AttentionFansModel with no FragmentManager. No
 * request is made once the view has been released.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.AttentionFansModel;
import com.lordero.bus.mvp.view.IBaseView;

public class AttentionFansPresenter extends BasePresenter<IBaseView> {

    private final AttentionFansModel model = new AttentionFansModel();

    /**
     * 关注列表  粉丝列表
     */
    public void findAttentionFans(int userId, int pageIndex, int type) {
        if (viewRef.get() != null) {
            model.findAttentionFans("findAttentionFans", userId, pageIndex, type, AttentionFansPresenter.this);
        }
    }
}
