/*
 * Lets the user change the nickname: the field shows the current name as a hint, submit posts a
 * type 3 update with the user id, and a matching reply updates the UserManager record and returns
 * RESULT_OK to the caller.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.TypeValue;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息修改界面
 */

public class UserUpdateActivity extends BaseActivity implements RequestManager.ResultCallback {

    private EditText nickEt;

    private Button submitBt;

    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_user_update);
    }

    @Override
    public void initViews() {
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        submitBt = super.findViewById(R.id.activity_user_update_submit_bt);
        nickEt = super.findViewById(R.id.activity_user_update_nick_et);
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        leftIb.setImageResource(R.mipmap.back_icon);
        // The current name is only a hint, so the field starts empty and submitting it untouched
        // hits the empty-name toast.
        nickEt.setHint(userInfo.getNickname());
        titleTv.setText("昵称修改");
    }

    @Override
    public void initListener() {
        submitBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_user_update_submit_bt) {
            String newValue = nickEt.getText().toString();

            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            // Empty input shows a toast, unchanged input does nothing, and only a different name
            // is sent.
            if (StringUtils.isEmpty(newValue)) {
                UIHelper.showToast(R.string.nickname_null);
            } else if (!newValue.equals(userInfo.getNickname())) {
                userUpdate(3, newValue);
            }
        }
    }

    /**
     * Posts value, type and userid as params; the RequestManager is tagged userUpdate, shows its
     * dialog on this activity's fragment manager and reports back to findDataCallBack.
     */
    private void userUpdate(int type, String value) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("value", value));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("type", String.valueOf(type)));
        params.add(new NormalParam("userid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager("userUpdate", this);
        requestManager.showDialog(super.getFragmentManager());
        requestManager.postAsync("http://api.example:8182/msgj/user/update", params);
    }

    @Override
    public void findDataCallBack(Result result) {
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                TypeValue typeValue = new Gson().fromJson(result.getData(), TypeValue.class);
                // Only a type 3 reply is applied, and the record is saved before resultBack so the
                // caller re-reads the new nickname.
                if (typeValue.getType() == 3) {
                    UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                    userInfo.setNickname(typeValue.getValue());
                    UserManager.Companion.getInstance().setUserInfo(userInfo);
                    resultBack();
                }
            } else if (result.getCode() == 108) {
                // Code 108 gets the name-taken toast, and the screen stays open so the user can
                // try another name.
                UIHelper.showToast(result, "昵称已被占用!");
            }
        } else {
            // Any non-success status shows the generic failure toast and keeps this screen open.
            UIHelper.showToast(result, "修改个人信息失败!");
        }
    }

    /**
     * RESULT_OK lets UserDetailActivity's onActivityResult for request 1000 redraw its fields from
     * the updated record.
     */
    private void resultBack() {
        Intent intent = new Intent();
        super.setResult(RESULT_OK, intent);
        super.finish();
    }

}
