/*
 * Shows the terms for password-free bus payment, which are loaded from a bundled text file, and
 * lets the user accept or reject them. initViews binds the views and then starts a background
 * task. The task reads the asset off the main thread, fills the city name into the text, and shows
 * the accept/reject buttons only while the user's iread flag is 0. Confirming asks the presenter
 * to record acceptance. findDataCallBack then sets iread to 1 in UserManager and closes the
 * screen, so RechargeActivity stops sending the user here.
 */
package com.lordero.bus.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MyInfoPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.LoadingDialog;
import com.lordero.bus.utils.Constants;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ReadClauseActivity extends BaseMvpActivity<IBaseView, MyInfoPresenter> implements IBaseView{

    private Button rejectBt;
    private Button confirmBt;
    private TextView contentTv;
    private ImageButton leftIb;
    /**
     * Container of the reject/confirm buttons, made visible in onPostExecute only for users who
     * have not yet accepted.
     */
    private View btLayout;

    @Override
    protected void onMyCreate(Bundle args) {
        super.setContentView(R.layout.activity_read_clause);
    }

    @Override
    public void initViews() {
        btLayout = super.findViewById(R.id.activity_read_clause_bt_layout);
        contentTv = super.findViewById(R.id.activity_read_clause_tv);
        rejectBt = super.findViewById(R.id.activity_read_clause_reject_bt);
        confirmBt = super.findViewById(R.id.activity_read_clause_confirm_bt);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        leftIb.setImageResource(R.mipmap.back_icon);
        headerTv.setText("巴士生活免密支付协议");

        // Must run after the views above are bound, because onPostExecute writes to contentTv and
        // btLayout.
        initBusReadClause();
    }

    private void initBusReadClause() {
        new AsyncTask<String, Integer, String>() {
            LoadingDialog loadingDialog;
            //onPreExecute方法用于在执行后台任务前做一些UI操作
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog();
                Bundle args = new Bundle();
                args.putInt("strId",R.string.loading);
                loadingDialog.setArguments(args);
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                loadingDialog.setCancelable(false);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(loadingDialog,"loadingDialog");
                // Allowing state loss avoids an exception if the activity state was already saved
                // when the task starts.
                ft.commitAllowingStateLoss();
            }

            //doInBackground方法内部执行后台任务,不可在此方法内修改UI
            @Override
            protected String doInBackground(String... strings) {
                try {
                    InputStream  inputStream = getResources().getAssets().open("bus_clause.txt");
                    // The buffer is sized from available() and filled by a single read, and the
                    // whole buffer is decoded as UTF-8.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    return new String(buffer, StandardCharsets.UTF_8);
                }catch (Exception e){
                    // On any failure the error is only logged, and null is handed to
                    // onPostExecute.
                    UIHelper.log("读取巴士生活免密支付免责申明失败:" + e.getMessage());
                }
                return null;
            }

            private String getCityName(){
                // Area id 2 selects the county name, and every other id selects the city name.
                return AreaManager.getInstance().getAreaId() == 2?"仁寿县" : "眉山市";
            }

            //onPostExecute方法用于在执行完后台任务后更新UI,显示结果
            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);
                String city = getCityName();
                loadingDialog.dismissAllowingStateLoss();
                // The text is expected to hold two format placeholders, and both receive the same
                // city name.
                contentTv.setText(String.format(content, city, city));
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // A null user or an iread other than 0 leaves the buttons hidden, so the text is
                // read-only.
                if(userInfo != null && userInfo.getIread() == 0){
                    btLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
        rejectBt.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Rejecting just closes the screen without contacting the presenter, so iread stays 0.
        if(v.getId() == R.id.activity_read_clause_reject_bt){
            super.finish();
        }else if(v.getId() == R.id.activity_read_clause_confirm_bt){
            mPresenter.acceptClause();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object objFlag) {
        // Acceptance counts only when the status is SUCCESS and the code is 101; any other result
        // shows a toast and keeps the screen open.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // The flag is stored back through UserManager so the next checkAndPay in
            // RechargeActivity goes straight to confirmPay.
            userInfo.setIread(1);
            UserManager.getInstance().setUserInfo(userInfo);
            super.finish();
        } else {
            UIHelper.showToast(result, "获取数据失败,请稍后重试!");
        }
    }

    @Override
    public MyInfoPresenter createPresenter() {
        return new MyInfoPresenter();
    }
}
