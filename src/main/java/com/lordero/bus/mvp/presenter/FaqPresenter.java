/*
 * Fetches the FAQ list through FaqModel with no dialog, and only while the view is attached.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.FaqModel;
import com.lordero.bus.mvp.view.IBaseView;

public class FaqPresenter extends BasePresenter<IBaseView> {

    private final FaqModel model = new FaqModel();

    public void findFaqs() {
        if (viewRef.get() != null) {
            model.findFaqs("findFaqs", FaqPresenter.this);
        }
    }

}
