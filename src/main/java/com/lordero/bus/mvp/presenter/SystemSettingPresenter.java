/*
 * Runs the settings screen's version check and account deletion through SystemSettingModel, each
 * with the view's FragmentManager and only while a view is attached.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.SystemSettingModel;
import com.lordero.bus.mvp.view.IBaseView;

public class SystemSettingPresenter extends BasePresenter<IBaseView>{

    private final SystemSettingModel model = new SystemSettingModel();
    public void checkVersion(){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.checkVersion("checkVersion",fragmentManager,this);
        }
    }

    public void deleteUser(String userId){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            // userId is passed unchanged, and nothing here checks it for null or empty.
            model.deleteUser("deleteUser",userId,fragmentManager,this);
        }
    }
}
