/*
 * Lists the candidate bus paths passed in the intent and opens a detail screen for the one tapped.
 * The header shows the start and end names, with the start name shortened when long. A tap sends
 * the header text as title, the shared route result and the chosen BusPath on to
 * BusRouteDetailActivity, so the detail screen receives the same data this list got.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.lordero.bus.adapter.BusRoutesAdapter;

import java.util.ArrayList;

/**
 * 功能:公交方案列表
 */
public class BusRoutesActivity extends BaseActivity {
    private ListView routesLv;
    private BusRouteResult busRouteResult;
    private TextView headerTv;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_routes);
    }

    @Override
    public void initViews() {
        ArrayList<BusPath> busPaths = getIntent().getParcelableArrayListExtra("busPaths");
        busRouteResult = getIntent().getParcelableExtra("busRouteResult");
        leftIb = (ImageButton)findViewById(R.id.header_layout_left_operate_ib);
        headerTv = (TextView)findViewById(R.id.header_layout_content_tv);
        routesLv = (ListView)findViewById(R.id.activity_bus_routes_lv);
        BusRoutesAdapter adapter = new BusRoutesAdapter(this,busPaths);
        String startTxt = getIntent().getStringExtra("startTxt");
        String endTxt = getIntent().getStringExtra("endTxt");
        leftIb.setImageResource(R.mipmap.back_icon);
        // Start names longer than 8 characters are cut: a 10-character name becomes its first 8
        // characters plus "..."; 8 or fewer stay as they are. A missing "startTxt" extra throws
        // here.
        if(startTxt.length() > 8){
            startTxt = startTxt.substring(0,8) + "...";
        }
        headerTv.setText(startTxt + " 一 " +endTxt);
        routesLv.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        routesLv.setOnItemClickListener(new ClickItemListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the list's adapter is the BusRoutesAdapter set in initViews and that
        // its items are BusPath objects.
        BusPath busPath = (BusPath)((BusRoutesAdapter)parent.getAdapter()).getItem(position);
        Intent intent = new Intent(this,BusRouteDetailActivity.class);
        // The displayed, possibly shortened header text is reused as the next screen's title.
        intent.putExtra("title",headerTv.getText().toString());
        intent.putExtra("busRouteResult",busRouteResult);
        intent.putExtra("busPath",busPath);
        startActivity(intent);
    }
}
