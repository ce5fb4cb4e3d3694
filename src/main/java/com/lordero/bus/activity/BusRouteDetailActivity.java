/*
 * Shows one bus route option: a title and description built from the BusPath, and a list of its
 * steps through BusSegmentListAdapter. The path, the overall route result and a title arrive as
 * intent extras. The header's right button opens BusRouteMapActivity with the same three values,
 * so the map screen gets the same data this list was built from.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.lordero.bus.adapter.BusSegmentListAdapter;
import com.lordero.bus.utils.AMapUtils;

public class BusRouteDetailActivity extends BaseActivity {

	private ListView mListView;
	private TextView lineTv,tagTv;
	private BusRouteResult busRouteResult;
	private BusSegmentListAdapter mBusSegmentListAdapter;
	private BusPath busPath;
	private ImageButton leftIb,rightIb;
	private TextView headerTv;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_bus_route_detail);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		this.mListView = super.findViewById(R.id.activity_bus_route_detail_lv);
		this.lineTv = super.findViewById(R.id.activity_bus_route_detail_line_tv);
		this.tagTv = super.findViewById(R.id.activity_bus_route_detail_tag_tv);
		this.leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
		this.headerTv = super.findViewById(R.id.header_layout_content_tv);
		this.rightIb = super.findViewById(R.id.header_layout_right_operate_ib);

		// Both parcelables come from the launching intent. busPath is used at once for the adapter
		// and texts, so it must be present; busRouteResult is only passed on to the map screen.
		this.busRouteResult = super.getIntent().getParcelableExtra("busRouteResult");
		this.busPath = super.getIntent().getParcelableExtra("busPath");
		this.mBusSegmentListAdapter = new BusSegmentListAdapter(this, busPath.getSteps(),super.getFragmentManager());

		this.lineTv.setText(AMapUtils.getBusPathTitle(busPath));
		this.tagTv.setText(AMapUtils.getBusPathDes(busPath));
		// Title chosen by the caller, shown in the header and passed on unchanged to the map
		// screen.
		String title = super.getIntent().getStringExtra("title");
		this.mListView.setAdapter(mBusSegmentListAdapter);
		this.rightIb.setImageResource(R.mipmap.map_icon1);
		this.leftIb.setImageResource(R.mipmap.back_icon);
		this.headerTv.setText(title);
	}

	@Override
	public void initListener() {
		this.rightIb.setOnClickListener(new ClickListener());
		this.leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View v) {
		if(v.getId() == R.id.header_layout_right_operate_ib) {
			Intent intent = new Intent(this,BusRouteMapActivity.class);
			// Sends the header title as it is shown, plus both parcelables received by this
			// screen, so the map draws the same path.
			intent.putExtra("title",this.headerTv.getText().toString());
			intent.putExtra("busRouteResult",busRouteResult);
			intent.putExtra("busPath",busPath);
			super.startActivity(intent);
		}
	}


}
