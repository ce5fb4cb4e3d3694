package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.RecruitmentModel;
import com.lordero.bus.mvp.view.IBaseView;

public class RecruitmentPresenter extends BasePresenter<IBaseView> {

    private final RecruitmentModel model = new RecruitmentModel();

    /**
     * Only a refresh passes a FragmentManager, so loading later pages shows no dialog.
     */
    public void findRecruitments(String city,String district,String type,String keyword,int pageNum,boolean isRefresh){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager = isRefresh ? viewRef.get().getMyFragmentManager() :null;
            model.findRecruitments("findRecruitments", city, district, type, keyword, pageNum, fragmentManager, this);
        }
    }

    /**
     * A name search sends city, district and type as null and uses the name as the keyword.
     */
    public void findRecruitments(String name,int pageNum,boolean isRefresh){
        findRecruitments(null,null,null,name,pageNum,isRefresh);
    }

    /**
     * showLoadingDialog picks between the view's manager and null.
     */
    public void findRecruitmentInfo(int recruitId,boolean showLoadingDialog){
        if(viewRef.get()!=null){
            FragmentManager fragmentManager =showLoadingDialog?viewRef.get().getMyFragmentManager():null;
            model.findRecruitmentInfo("findRecruitmentInfo", recruitId, fragmentManager, this);
        }
    }

}
