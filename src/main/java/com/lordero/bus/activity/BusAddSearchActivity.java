/*
 * Lets the user pick a trip origin or destination for the transfer page and returns it as a
 * coordinate plus a name. On open it lists saved places read through Tools.findSearchBusAdds. A
 * keyword search asks AMap input tips for matches limited to the current city, and the results
 * replace the list. Picking a row saves that place unless a saved one lies within 20 meters, then
 * returns it; the my-location option returns the current fix or a fixed fallback coordinate.
 * Emptying the search box brings the saved list back.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.lordero.bus.adapter.BusAddAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusAddSearch;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘页选择出发地/目的地:输入关键字搜索地点,或选"我的位置"、搜索记录。
 * 选中后以 RESULT_OK 返回 latLonPoint(LatLonPoint)和 snippet(地点名称)。
 */
public class BusAddSearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        TextWatcher, Inputtips.InputtipsListener {
    /**
     * Container for the list, hidden when there is nothing to show so an empty list leaves no
     * blank area.
     */
    private View addressLayout;
    private ListView mAddressLv;
    /**
     * Shows either the saved records or the latest tips; a click on a row in either mode yields
     * the same BusAddSearch type.
     */
    private BusAddAdapter mBusAddAdapter;
    private View clearRecordTv;
    private View myLocationTv;
    private ImageButton searchIb, leftIb;
    private EditText searchEt;
    /**
     * Held so onGetInputtips can dismiss the dialog opened by the latest search.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_add_search);
    }

    @Override
    public void initViews() {
        mAddressLv = (ListView) findViewById(R.id.activity_bus_add_search_address_lv);
        clearRecordTv = findViewById(R.id.activity_bus_add_search_clear_record_tv);
        addressLayout = findViewById(R.id.activity_bus_add_search_address_layout);
        myLocationTv = findViewById(R.id.activity_bus_add_search_my_location_tv);
        searchIb = (ImageButton) findViewById(R.id.activity_bus_add_search_ib);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        searchEt = (EditText) findViewById(R.id.activity_bus_add_search_et);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);

        leftIb.setImageResource(R.mipmap.back_icon);
        // 标题是"出发地"或"目的地"
        String direction = getIntent().getStringExtra("direction");
        contentTv.setText(StringUtils.getStrFormat(direction));
        mBusAddAdapter = new BusAddAdapter(this);
        mAddressLv.setAdapter(mBusAddAdapter);

        // Runs after the adapter is set because initRecordData refreshes it.
        initRecordData();
    }

    @Override
    public void initListener() {
        searchEt.setOnEditorActionListener(this);
        searchEt.addTextChangedListener(this);
        leftIb.setOnClickListener(new ClickListener());
        searchIb.setOnClickListener(new ClickListener());
        clearRecordTv.setOnClickListener(new ClickListener());
        myLocationTv.setOnClickListener(new ClickListener());
        mAddressLv.setOnItemClickListener(new ClickItemListener());
    }

    /**
     * 显示搜索记录(与站线搜索页共用 busAddSearchTxt)
     */
    private void initRecordData() {
        // Reads the same record that saveSearchRecord writes and the clear button wipes, stored
        // under busAddSearchTxt.
        List<BusAddSearch> addList = Tools.findSearchBusAdds();
        if (addList != null && addList.size() != 0) {
            addressLayout.setVisibility(View.VISIBLE);
            clearRecordTv.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
            clearRecordTv.setVisibility(View.GONE);
        }
        // A null list is accepted here; onRefresh with replace true clears the rows and adds
        // nothing.
        mBusAddAdapter.onRefresh(addList, true);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_bus_add_search_clear_record_tv) {
            // Writing null for the key empties the stored record, and the reload that follows
            // shows it in its cleared state.
            Tools.updateBusLiftSp("busAddSearchTxt", null);
            initRecordData();
        } else if (view.getId() == R.id.activity_bus_add_search_ib) {
            searchAddress();
        } else if (view.getId() == R.id.activity_bus_add_search_my_location_tv) {
            // 换乘页遇到"我的位置"会重新取当前定位
            setResultAndFinish(getMyLocation(), "我的位置");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers a search; returning true consumes it so the
        // action goes no further.
        if (v.getId() == R.id.activity_bus_add_search_et && actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchAddress();
            return true;
        }
        return false;
    }

    private void searchAddress() {
        String txt = searchEt.getText().toString();
        // An empty box shows a toast and sends no request, so the loading dialog is never opened
        // without a callback to close it.
        if (StringUtils.isEmpty(txt)) {
            UIHelper.showToast("请输入地点!");
            return;
        }
        //输入提示,只查当前城市
        InputtipsQuery inputquery = new InputtipsQuery(txt, Tools.getCityName());
        // With the city limit on, tips from other cities are dropped rather than merely ranked
        // lower.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(BusAddSearchActivity.this, inputquery);
        inputTips.setInputtipsListener(this);
        // The dialog opens before the asynchronous request starts, so onGetInputtips always has a
        // dialog to dismiss.
        showDialogs(R.string.loading);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rcode) {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss avoids an exception if the result arrives after the
            // activity has saved its state.
            loadingDialog.dismissAllowingStateLoss();
        }
        // 1000 为成功;没有坐标的提示不能作为换乘的起终点,去掉
        if (rcode == 1000 && list != null) {
            List<BusAddSearch> tipList = new ArrayList<>();
            for (Tip tip : list) {
                // Example: of three tips where one has no point, only the two with points become
                // rows.
                if (tip.getPoint() != null) {
                    tipList.add(new BusAddSearch(tip.getName(), tip.getPoint()));
                }
            }
            if (tipList.size() != 0) {
                // The clear button is hidden because the list now holds tips, not saved records.
                clearRecordTv.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                mBusAddAdapter.onRefresh(tipList, true);
                return;
            }
        }
        // Reached on a failure code, on a null list, or when every tip lacked a point.
        UIHelper.showToast("没有找到你想要的信息!");
        mBusAddAdapter.clear();
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's BusAddSearch, whether the row is a saved record
        // or a tip.
        BusAddSearch busAddSearch = (BusAddSearch) parent.getItemAtPosition(position);
        // Saved before finishing so the record holds this place next time.
        saveSearchRecord(busAddSearch);
        setResultAndFinish(busAddSearch.getLatLonPoint(), busAddSearch.getAddress());
    }

    /**
     * The caller reads these two extras; the name "我的位置" marks the current-location choice.
     */
    private void setResultAndFinish(LatLonPoint latLonPoint, String snippet) {
        Intent intent = new Intent();
        intent.putExtra("latLonPoint", latLonPoint);
        intent.putExtra("snippet", snippet);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private LatLonPoint getMyLocation() {
        // 没有定位或定位失败时用与换乘页相同的默认坐标
        AMapLocation locationInfo = BusApp.Companion.getAMapLocation();
        LatLng latLng;
        if (locationInfo == null || locationInfo.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            // This fallback is used when there is no fix yet or the last fix reported an error
            // code.
            latLng = new LatLng(30.046776, 103.834728);
        } else {
            latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        }
        // Converted to LatLonPoint, the same type the tip rows carry, so both kinds of result go
        // into the same extra.
        return AMapUtils.getLatLonPoint(latLng);
    }

    /**
     * 保存搜索记录,与已有记录相距 20 米以内的视为同一地点
     */
    private void saveSearchRecord(BusAddSearch busAddSearch) {
        // Works on a fresh read of the stored record, so it also sees entries saved by other pages
        // that use this key.
        List<BusAddSearch> busAdds = Tools.findSearchBusAdds();
        if (busAdds == null) {
            busAdds = new ArrayList<>();
        }
        // Example: an existing record 15 meters away returns here without saving, while one 25
        // meters away does not stop the loop.
        for (BusAddSearch add : busAdds) {
            float distance = AMapUtils.calculateLineDistance(
                    AMapUtils.getLatLng(add.getLatLonPoint()), AMapUtils.getLatLng(busAddSearch.getLatLonPoint()));
            if (distance < 20f) {
                return;
            }
        }
        // New entries go to the end, and the whole list is then saved back as JSON.
        busAdds.add(busAddSearch);
        Tools.updateBusLiftSp("busAddSearchTxt", new Gson().toJson(busAdds));
    }

    /**
     * 弹出加载对话框
     */
    private void showDialogs(int strId) {
        // A new dialog is created on each call; the field keeps only the latest one, which
        // onGetInputtips dismisses.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId", strId);
        loadingDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the dialog be added even after the state was saved, instead
        // of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 清空输入时重新显示搜索记录
        if (StringUtils.isEmpty(s.toString().trim())) {
            initRecordData();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
