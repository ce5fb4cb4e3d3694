/*
 * Passes phone-binding requests to PhoneBindingModel while a view is attached. Unlike most
 * presenters here, neither call hands the model a FragmentManager.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.PhoneBindingModel;
import com.lordero.bus.mvp.view.IBaseView;

public class PhoneBindingPresenter extends BasePresenter<IBaseView>{

    private final PhoneBindingModel model = new PhoneBindingModel();

    /**
     * wxParam and userPhone go to the model exactly as given.
     */
    public void findUserByWx(LoginPresenter.WxParam wxParam,String userPhone){
        if(viewRef.get()!=null){
            model.findUserByWx("findUserByWx",wxParam,userPhone,this);
        }
    }

    public void updatePhoneBinding(String userPhone){
        if(viewRef.get()!=null)
            model.updatePhoneBinding("updatePhoneBinding",userPhone,this);
    }
}
