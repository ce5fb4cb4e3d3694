package com.lordero.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.message.CommentMessageActivity;
import com.lordero.bus.activity.message.FansMessageActivity;
import com.lordero.bus.activity.message.IntegralMessageActivity;
import com.lordero.bus.activity.message.LikeMessageActivity;
import com.lordero.bus.activity.message.RechargeMessageActivity;
import com.lordero.bus.activity.message.ReplyMessageActivity;
import com.lordero.bus.activity.message.RideMessageActivity;
import com.lordero.bus.activity.message.SystemMessageActivity;
import com.lordero.bus.adapter.MessageCenterAdapter;
import com.lordero.bus.entity.MessageTypeInfo;
import com.lordero.bus.entity.MessageTypeList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.MessagePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表页
 */
public class TabMessageFragment extends BaseMvpFragment<IBaseView,MessagePresenter> implements IBaseView,
		SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{

	private SwipeRefreshLayout refreshLayout;

	private ListView mMessageLv;
	private MessageCenterAdapter baseAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_all_message, container, false);
	}

	@Override
	protected void loadData() {
		UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
		if(baseAdapter != null && baseAdapter.getCount() == 0 && userInfo != null)
		{
			String messageList = Tools.getBusLiftParam("busMessageList_"+AreaManager.Companion.getInstance().getAreaId()+"_"+userInfo.getId());
			if (!StringUtils.isEmpty(messageList)) {
				SparseArray<MessageTypeInfo> messageTypeInfos = findMessageTypeInfos(messageList);
		    	baseAdapter.onRefresh(messageTypeInfos);
			}else{
				baseAdapter.clear();
			}
		}
		setRefreshing(refreshLayout, true);
	}

	private SparseArray<MessageTypeInfo> findMessageTypeInfos(String messageList) {
		SparseArray<MessageTypeInfo> messageTypeInfos=new SparseArray<MessageTypeInfo>();
		MessageTypeList messageTypeList = new Gson().fromJson(messageList, MessageTypeList.class);
		if(messageTypeList.getMessage101() != null)
			messageTypeInfos.append(messageTypeList.getMessage101().getmType(), messageTypeList.getMessage101());
		if(messageTypeList.getMessage102() != null)
			messageTypeInfos.append(messageTypeList.getMessage102().getmType(), messageTypeList.getMessage102());
		if(messageTypeList.getMessage103() != null)
			messageTypeInfos.append(messageTypeList.getMessage103().getmType(), messageTypeList.getMessage103());
		if(messageTypeList.getMessage104() != null)
			messageTypeInfos.append(messageTypeList.getMessage104().getmType(), messageTypeList.getMessage104());
		if(messageTypeList.getMessage105() != null)
			messageTypeInfos.append(messageTypeList.getMessage105().getmType(), messageTypeList.getMessage105());
		if(messageTypeList.getMessage106() != null)
			messageTypeInfos.append(messageTypeList.getMessage106().getmType(), messageTypeList.getMessage106());
		if(messageTypeList.getMessage107() != null)
			messageTypeInfos.append(messageTypeList.getMessage107().getmType(), messageTypeList.getMessage107());
		if(messageTypeList.getMessage108() != null)
			messageTypeInfos.append(messageTypeList.getMessage108().getmType(), messageTypeList.getMessage108());
		
		return messageTypeInfos;
	}

	@Override
	protected void initViews(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_all_message_refresh_layout);

		TextView header_layout_content_tv = (TextView) view.findViewById(R.id.header_layout_content_tv);
		mMessageLv = (ListView) view.findViewById(R.id.activity_all_message_lv);

		baseAdapter = new MessageCenterAdapter();
		mMessageLv.setAdapter(baseAdapter);
		
		header_layout_content_tv.setText("消息中心");
		setBarStatus(view);
		initListener();
	}

	@Override
	protected void initListener() {
		mMessageLv.setOnScrollListener(this);
		refreshLayout.setOnRefreshListener(this);
		mMessageLv.setOnItemClickListener(new ClickItemListener());
	}
	
	@Override
	public void onDelayItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		MessageTypeInfo item= (MessageTypeInfo) parent.getItemAtPosition(position);
		if(UIHelper.checkUserLogin()){
			if(item != null){
				Intent intent = new Intent();
				List<String> newModuleTitles = findMessageModuleLists();
				if(item.getmType() == 101){
					newModuleTitles.remove("系统通知");
					intent.setClass(mActivity, SystemMessageActivity.class);
				}else if(item.getmType() == 102){
					newModuleTitles.remove("点赞消息");
					intent.setClass(mActivity, LikeMessageActivity.class);
				}else if(item.getmType() == 103){
					newModuleTitles.remove("评论消息");
					intent.setClass(mActivity, CommentMessageActivity.class);
				}else if(item.getmType() == 104){
					newModuleTitles.remove("回复消息");
					intent.setClass(mActivity, ReplyMessageActivity.class);
				}else if(item.getmType() == 105){
					newModuleTitles.remove("关注消息");
					intent.setClass(mActivity, FansMessageActivity.class);
				}else if(item.getmType() == 106){
					newModuleTitles.remove("充值消息");
					intent.setClass(mActivity, RechargeMessageActivity.class);
				}else if(item.getmType() == 107){
					newModuleTitles.remove("乘车消息");
					intent.setClass(mActivity, RideMessageActivity.class);
				}else if(item.getmType() == 108){
					newModuleTitles.remove("积分消息");
					intent.setClass(mActivity, IntegralMessageActivity.class);
				}
				String firstNewMsg =new Gson().toJson(newModuleTitles);
	    		MsgjMainActivity messageAct = (MsgjMainActivity) mActivity;
				Tools.updateBusLiftSp("firstNewMessage_2",firstNewMsg);
				messageAct.setMessageBText(String.valueOf(newModuleTitles.size()));
				baseAdapter.notifyDataSetChanged();
				super.startActivity(intent);
			}
		}else{
			UIHelper.startLoginActivity();
		}
	}
	
    private String getDefaultMessageValue() {
		List<String> defaultList = new ArrayList<String>();
		return new Gson().toJson(defaultList);
	}
    
    private List<String> findMessageModuleLists(){
		String defaultStr = getDefaultMessageValue();
		Type type = new TypeToken<List<String>>() { }.getType();
		String messageListStr = Tools.getBusLiftParam("firstNewMessage_2",defaultStr);
		return new Gson().fromJson(messageListStr,type);
	}


	private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
		mSRLayout.post(new Runnable() {
			@Override
			public void run() {
				mSRLayout.setRefreshing(refreshing);
				if (refreshing) {
					onRefresh();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		mPresenter.findAllMessageType();
	}


	@Override
	public void findDataCallBack(Result result, Object tag) {
		if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData()))
		{
			int areaId = AreaManager.Companion.getInstance().getAreaId();
			UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
			SparseArray<MessageTypeInfo> messageTypeInfos = findMessageTypeInfos(result.getData());
			if (userInfo!=null) {
				Tools.updateBusLiftSp("busMessageList_"+areaId+"_"+userInfo.getId(), result.getData());
			}
	    	baseAdapter.onRefresh(messageTypeInfos);
		}else{
			UIHelper.showToast("消息中心数据拉取失败,请重试!");
		}
		setRefreshing(refreshLayout, false);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		boolean enable = true;
        if(view != null && view.getChildCount() > 0){
            // check if the first item of the list is visible  
            boolean firstItemVisible = view.getFirstVisiblePosition() == 0;  
            // check if the top of the first item is visible  
            boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout  
            enable = firstItemVisible && topOfFirstItemVisible;  
        }  
        refreshLayout.setEnabled(enable);  
	}

	@Override
	public MessagePresenter createPresenter() {
		return new MessagePresenter();
	}
}
