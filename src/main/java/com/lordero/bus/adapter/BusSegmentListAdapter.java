/*
 * Builds the step-by-step list for one transit plan and handles taps on its bus and railway rows.
 * The constructor flattens the plan's steps into mBusStepList, framed by a start and an end
 * marker, and getView picks each row's icon, text and connector lines from its position and flags.
 * Bus and railway rows also list their stops and, when tapped, post a line lookup by name whose
 * reply arrives in findDataCallBack, which opens LineInfoActivity on success. mBusStepList is
 * filled only in the constructor.
 */
package com.lordero.bus.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RailwayStationItem;
import com.lordero.bus.activity.LineInfoActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SchemeBusStep;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BusSegmentListAdapter extends BaseAdapter implements RequestManager.ResultCallback{

    /**
     * Used to inflate rows and sub-rows and to start the line detail activity.
     */
    private final Activity mActivity;
    /**
     * Passed to RequestManager so it can show its dialog during a line lookup.
     */
    private final FragmentManager mFragmentManager;
    /**
     * Flattened rows: index 0 is the start marker and the last index the end marker, with the step
     * parts between them.
     */
    private final List<SchemeBusStep> mBusStepList = new ArrayList<>();

    public BusSegmentListAdapter(Activity activity, List<BusStep> busStepList, FragmentManager fragmentManager) {
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        
        SchemeBusStep busStep ;
        
        // The start marker wraps no BusStep, so getView handles position 0 by position alone and
        // does not read step data for it.
        busStep = new SchemeBusStep(null);
        busStep.setStart(true);
       
        
        mBusStepList.add(busStep);
        // One BusStep can yield several rows, in the fixed order walk, bus, railway, taxi; e.g. a
        // step with 300 m of walking and a bus line adds two rows, while a step with zero walking
        // distance and a railway adds one.
        for (BusStep step : busStepList) {
            if(step.getWalk() != null && step.getWalk().getDistance() > 0){
            	  busStep = new SchemeBusStep(step);
                  busStep.setWalk(true);
                  mBusStepList.add(busStep);
              }
              if (step.getBusLine() != null) {
            	   busStep = new SchemeBusStep(step);
                   busStep.setBus(true);
            	mBusStepList.add(busStep);
              }
              if (step.getRailway() != null) {
            	  busStep = new SchemeBusStep(step);
                  busStep.setRailway(true);
            	  mBusStepList.add(busStep);
              }
              if(step.getTaxi() != null){
            	  busStep = new SchemeBusStep(step);
                  busStep.setTaxi(true);
            	  mBusStepList.add(busStep);
              }
        }
            
        // Closing marker; with an empty step list the adapter still shows two rows, start and end.
        busStep = new SchemeBusStep(null);
        busStep.setEnd(true);
        mBusStepList.add(busStep);
    }

    @Override
    public int getCount() {
        return mBusStepList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBusStepList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call builds a new row and a new holder, so expanded always starts as false here.
        final ViewHolder viewHolder = new ViewHolder();
        View view = View.inflate(mActivity, R.layout.item_bus_segment, null);

        viewHolder.parent = (RelativeLayout) view.findViewById(R.id.bus_item);
        viewHolder.busLineName = (TextView) view.findViewById(R.id.bus_line_name);
        viewHolder.busDirIcon = (ImageView) view.findViewById(R.id.bus_dir_icon);
        viewHolder.busStationNum = (TextView) view.findViewById(R.id.bus_station_num);
        viewHolder.busDirUp = (ImageView) view.findViewById(R.id.bus_dir_icon_up);
        viewHolder.busDirDown = (ImageView) view.findViewById(R.id.bus_dir_icon_down);
        viewHolder.expandContent = (LinearLayout) view.findViewById(R.id.expand_content);

        // Position decides the start and end rows first; only middle rows are checked by flag, and
        // a row matching no branch keeps the layout's defaults.
        SchemeBusStep busStep = mBusStepList.get(position);
        //起点
        if (position == 0) {
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir_start);
            viewHolder.busLineName.setText("出发");
            // The start row hides the upper connector and the end row hides the lower one, so the
            // chain of icons begins and ends at the markers.
            viewHolder.busDirUp.setVisibility(View.INVISIBLE);
            viewHolder.busDirDown.setVisibility(View.VISIBLE);
            viewHolder.busStationNum.setVisibility(View.GONE);
        //终点
        } else if (position == mBusStepList.size() - 1) {
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir_end);
            viewHolder.busLineName.setText("到达终点");
            viewHolder.busDirUp.setVisibility(View.VISIBLE);
            viewHolder.busDirDown.setVisibility(View.INVISIBLE);
            viewHolder.busStationNum.setVisibility(View.INVISIBLE);
            
        //步行
        } else  if (busStep.isWalk() && busStep.getWalk() != null && busStep.getWalk().getDistance() > 0) {
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir13);
            viewHolder.busDirUp.setVisibility(View.VISIBLE);
            viewHolder.busDirDown.setVisibility(View.VISIBLE);
            // The distance is cut to whole metres, e.g. 152.8 becomes "步行152米".
            String walkText = "步行" + (int) busStep.getWalk().getDistance() + "米";
            viewHolder.busLineName.setText(walkText);
            viewHolder.busStationNum.setVisibility(View.GONE);
         //公交
        } else if (busStep.isBus() && busStep.getBusLines().size() > 0) {
        	// Only the first bus line of the step is named, counted and used for the lookup.
        	String busLineName = busStep.getBusLines().get(0).getBusLineName();
            
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir14);
            viewHolder.busDirUp.setVisibility(View.VISIBLE);
            viewHolder.busDirDown.setVisibility(View.VISIBLE);
            viewHolder.busLineName.setText(busLineName);
            viewHolder.busStationNum.setVisibility(View.VISIBLE);
            // The count includes one stop beyond the passed ones: passStationNum 4 gives "5站".
            viewHolder.busStationNum.setText((busStep.getBusLines().get(0).getPassStationNum() + 1) + "站");
            viewHolder.busStationNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_blue_carlogo, 0);
            initExpand(position, viewHolder, busStep);
            
            // The full line name, brackets included, is handed over; checkLine trims it only when
            // the row is tapped.
            checkLine(busLineName, viewHolder.parent);
        //火车
        } else if (busStep.isRailway() && busStep.getRailway() != null) {
            String railWayName = busStep.getRailway().getName();
            
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir16);
            viewHolder.busDirUp.setVisibility(View.VISIBLE);
            viewHolder.busDirDown.setVisibility(View.VISIBLE);
            viewHolder.busLineName.setText(railWayName);
            viewHolder.busStationNum.setVisibility(View.VISIBLE);
            // Same count rule as buses: 3 via stops give "4站".
            viewHolder.busStationNum.setText((busStep.getRailway().getViastops().size() + 1) + "站");
            viewHolder.busStationNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_blue_carlogo, 0);
            initExpand(position, viewHolder, busStep);
            
              checkLine(railWayName, viewHolder.parent);
            
            //打车
        } else if(busStep.isTaxi() && busStep.getTaxi() != null) {
            viewHolder.busDirIcon.setImageResource(R.mipmap.dir14);
            viewHolder.busDirUp.setVisibility(View.VISIBLE);
            viewHolder.busDirDown.setVisibility(View.VISIBLE);
            viewHolder.busLineName.setText("打车到终点");
            viewHolder.busStationNum.setVisibility(View.GONE);
        }
        return view;
    }

    private void checkLine(final String lineName, View rowLayout) {
    	 rowLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            
            	// 去掉名称中括号及其后的部分，没有括号时用整个名称
            	int bracketIndex = lineName.indexOf("(");
            	// E.g. "K1(North--South)" becomes "K1", while a name without "(" is sent whole.
            	String routeName = bracketIndex >= 0 ? lineName.substring(0, bracketIndex) : lineName;
            	 List<NormalParam> params = new ArrayList<NormalParam>();
            		params.add(new NormalParam("l_name", routeName));
                 // This adapter is the callback, so the reply is handled by findDataCallBack; each
                 // tap starts a separate request.
                 RequestManager manager = new RequestManager("findLineByName", BusSegmentListAdapter.this);
                 // The dialog is shown before posting so it covers the whole wait.
                 manager.showDialog(mFragmentManager);
                 manager.postAsync("http://transit.example:8182/msgj/line/byName", params);
            	
             }
         });
	}

    
    @Override
	public void findDataCallBack(Result result) {
		// All three checks must hold: success status, response code 101 and a non-empty data
		// string; anything else shows the not-found toast through UIHelper.
		if(result.getStatus()==Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())){//请求成功
			Gson gson = new Gson();
			// The data string is parsed as JSON into a LineInfo.
			LineInfo info = gson.fromJson(result.getData(), LineInfo.class);
			uiThreadStartActivity(info);
		}else{
			UIHelper.showToast(result, "没有找到该条线路信息!");
		}
		
		
	}


	private void uiThreadStartActivity(LineInfo info) {
		// The five extras are keyed by name, so the receiving activity must read the same keys.
		Intent intent = new Intent(mActivity, LineInfoActivity.class);
		
		intent.putExtra("l_id", info.getL_id());		
		intent.putExtra("state", info.getState());
		intent.putExtra("areaId", info.getAreaId());
		intent.putExtra("l_name", info.getL_name());
		intent.putExtra("l_copy_id", info.getL_copy_id());
		mActivity.startActivity(intent);
	}
	
    /**
     * Holds one row's views; expanded records whether expandContent currently holds stop sub-rows.
     */
    private class ViewHolder {
        public RelativeLayout parent;
        TextView busLineName;
        ImageView busDirIcon;
        TextView busStationNum;
        ImageView busDirUp;
        ImageView busDirDown;
        LinearLayout expandContent;
        boolean expanded = false;
    }

    /**
     * Called only for bus and railway rows. It adds the departure stop, each passed or via stop in
     * order, then the arrival stop, one sub-row each; if expanded is already true it clears the
     * list instead. The step is looked up again by position.
     */
    private void initExpand(final int position, final ViewHolder viewHolder, final SchemeBusStep busStep) {
    	SchemeBusStep step = mBusStepList.get(position);
        if (step.isBus()) {
            if (!viewHolder.expanded) {
                viewHolder.expanded = true;
                // 始发站
                addBusStation(step.getBusLine().getDepartureBusStation(), viewHolder);
                for (BusStationItem item : step.getBusLine().getPassStations()) {
                    addBusStation(item, viewHolder);
                }
                addBusStation(step.getBusLine().getArrivalBusStation(), viewHolder);
            } else {
                viewHolder.expanded = false;
                viewHolder.expandContent.removeAllViews();
            }
        } else if (step.isRailway()) {
            if (!viewHolder.expanded) {
                viewHolder.expanded = true;
                addRailwayStation(step.getRailway().getDeparturestop(), viewHolder);
                for (RailwayStationItem item : step.getRailway().getViastops()) {
                    addRailwayStation(item, viewHolder);
                }
                addRailwayStation(step.getRailway().getArrivalstop(), viewHolder);
            } else {
                viewHolder.expanded = false;
                viewHolder.expandContent.removeAllViews();
            }
        }
    }

     private void addBusStation(BusStationItem item, ViewHolder viewHolder) {
        // Each stop gets its own inflated sub-row appended to expandContent, so call order is
        // display order.
        LinearLayout linearLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_bus_segment_ex, null);
        TextView busStationName = (TextView) linearLayout.findViewById(R.id.bus_line_station_name);
        busStationName.setText(item.getBusStationName());
        viewHolder.expandContent.addView(linearLayout);
    }

    private void addRailwayStation(RailwayStationItem item, ViewHolder viewHolder) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_bus_segment_ex, null);
        TextView busStationName = (TextView) linearLayout.findViewById(R.id.bus_line_station_name);
        // Railway stops show the name followed by the time reformatted by getRailwayTime.
        busStationName.setText(item.getName() + StringUtils.getStrFormat(null) + getRailwayTime(item.getTime()));
        viewHolder.expandContent.addView(linearLayout);
    }

    /**
     * Inserts a colon after the first two characters, e.g. "0830" gives "08:30"; time must be
     * non-null and at least two characters long, or substring throws.
     */
    public static String getRailwayTime(String time) {
        return time.substring(0, 2) + ":" + time.substring(2);
    }
}
