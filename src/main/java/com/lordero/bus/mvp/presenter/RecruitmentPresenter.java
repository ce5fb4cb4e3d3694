/*
 * Loads recruitment lists and details through RecruitmentModel while a view is attached. The list
 * search has a full form and a name-only form that delegates to it.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.RecruitmentModel;
import com.lordero.bus.mvp.view.IBaseView;

public class RecruitmentPresenter extends BasePresenter<IBaseView> {

    private final RecruitmentModel model = new RecruitmentModel();

    public void findRecruitments(String areaCode,String position,String salary,String keyword,int pageNum,boolean isRefresh){
        if(viewRef.get()!=null){
            // Only a refresh gets the view's FragmentManager. Loading a further page with
            // isRefresh false passes null, and pageNum is carried through as given.
            FragmentManager fragmentManager = isRefresh ? viewRef.get().getMyFragmentManager() :null;
            model.findRecruitments("findRecruitments", areaCode, position, salary, keyword, pageNum, fragmentManager, this);
        }
    }

    /**
     * A name search sends areaCode, position and salary as null and uses the name as the keyword.
     */
    public void findRecruitments(String name,int pageNum,boolean isRefresh){
        findRecruitments(null,null,null,name,pageNum,isRefresh);
    }

    public void findRecruitmentInfo(int recruitId,boolean showLoadingDialog){
        if(viewRef.get()!=null){
            // showLoadingDialog only decides between the view's FragmentManager and null.
            FragmentManager fragmentManager =showLoadingDialog?viewRef.get().getMyFragmentManager():null;
            model.findRecruitmentInfo("findRecruitmentInfo", recruitId, fragmentManager, this);
        }
    }

}
