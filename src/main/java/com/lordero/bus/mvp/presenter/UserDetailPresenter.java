/*
 * Sends profile edits and the initial data load for the user detail screen to UserDetailModel, and
 * skips every call once no view is attached.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.UserDetailModel;
import com.lordero.bus.mvp.view.IBaseView;

public class UserDetailPresenter extends BasePresenter<IBaseView> {
    private final UserDetailModel model = new UserDetailModel();

    public void userUpdate(int type,String value){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            // type and value pass to the model as given; this method does not check which type
            // values are accepted.
            model.userUpdate("userUpdate",type,value,fragmentManager,this);
        }
    }

    public void userIconUpdate(String userIconUrl){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.userIconUpdate("userIconUpdate",userIconUrl,fragmentManager,this);
        }
    }

    public void findInitData(){
        if(viewRef.get()!=null)
            model.findInitData("findInitData",this);
    }

}
