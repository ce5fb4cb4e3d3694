/*
 * Hosts the app's main screen: five tab fragments in a ViewPager linked to a TabLayout, with badge
 * counters on the discovery, message and my-info tabs. Badge state is kept as Gson JSON under
 * preference keys. Each update reads that JSON with a built-in default, changes it, writes it back
 * and shows the new count, both when the tabs are built and when push broadcasts or presenter
 * callbacks arrive. Push codes 102-104 are rewrapped into the Result shape used for the
 * "checkBusCircleMsg" tag, so both sources feed findDataCallBack. The receiver and DataChange
 * observer added in onMyCreate are removed in onDestroy.
 */
package com.lordero.bus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.ParamInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.TabInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.fragment.TabDiscoveryFragment;
import com.lordero.bus.fragment.TabMessageFragment;
import com.lordero.bus.fragment.TabMyInfoFragment;
import com.lordero.bus.fragment.TabRidingFragment;
import com.lordero.bus.fragment.TabWaitCarFragment;
import com.lordero.bus.manager.LocationManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MsgjHomePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.netty.utils.NettyClient;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Random;

public class MsgjMainActivity extends BaseMvpActivity<IBaseView,MsgjHomePresenter> implements DataWatcher, Runnable, IBaseView {

    /**
     * 主界面Fragment 适配器
     */
    private BasePagerAdapter pagerAdapter;

    /**
     * Tab Layout
     */
    private TabLayout tabLayout;

    /**
     * ViewPager 对象
     */
    private ViewPager viewPager;

    /**
     * 通知
     */
    private BadgeView messageBView;

    /**
     * 发现
     */
    private BadgeView discoveryBView;

    /**
     * 我的
     */
    private BadgeView myInfoBView;

    /**
     * Every push broadcast updates the message badge; codes 102, 103 and 104 also count as
     * bus-circle activity.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.JPUSH_ACTION.equals(intent.getAction())) {
                Result result = (Result) intent.getSerializableExtra("result");
                //消息通知
                refreshMessageBadgeView(result.getCode());
                //公交圈消息
                if (result.getCode() == 102
                        || result.getCode() == 103
                        || result.getCode() == 104) {
                    // Rewrapping lets a push reuse the presenter path: the new Result has tag
                    // "checkBusCircleMsg", SUCCESS status and code 101, exactly what
                    // findDataCallBack checks for.
                    Result busCircleResult = getResult(result);
                    if (busCircleResult != null) {
                        findDataCallBack(busCircleResult, null);
                    }
                }
            }
        }

        /**
         * 根据JPush Result 解析公交圈
         */
        private Result getResult(Result result) {
            Result busCircleResult = null;
            try {
                // The push data holds one BusCircleInfo object; wrapping it in a one-element list
                // and reserializing matches the list JSON that findDataCallBack parses. Any parse
                // failure leaves null, so the caller skips the update.
                BusCircleInfo busCircleInfo = new Gson().fromJson(result.getData(), BusCircleInfo.class);
                List<BusCircleInfo> busCircleInfos = new ArrayList();
                busCircleInfos.add(busCircleInfo);
                String data = new Gson().toJson(busCircleInfos);
                busCircleResult = new Result("checkBusCircleMsg", Constants.SUCCESS, 101, data);
            } catch (Exception e) {
                // 解析失败时返回null
            }
            return busCircleResult;
        }
    };

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_msgj_main);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.JPUSH_ACTION);
        // Both registrations made here are undone in onDestroy.
        super.registerReceiver(broadcastReceiver, filter);
        DataChange.Instance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.unregisterReceiver(broadcastReceiver);
        DataChange.Instance().deleteObserver(this);
        // The location and Netty singletons are stopped here, so their lifetime is tied to this
        // main screen.
        LocationManager.Instance().stopLocation();
        NettyClient.Instance().close();
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //检查公交圈消息
        checkBusCircleMsg();
        //引导显示
        saveGuidanceVersion();
        //启动Netty
        startNetty();
        //检查用户是否已阅读协议
        checkRead();
        //处理Push消息
        initPush();
    }

    /**
     * 随机唤醒
     */
    private void randomRouse() {
        if (new Random().nextInt(100) > 40) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1000) {
                        //获取唤醒链接
                        mPresenter.findRouseUrl();
                    }
                    super.handleMessage(msg);
                }
            };
            handler.sendEmptyMessageDelayed(1000, 5000);

        }
    }

    /**
     * 检查公交圈
     */
    private void checkBusCircleMsg() {
        // Only logged-in users trigger the check; its result is handled under the
        // "checkBusCircleMsg" tag in findDataCallBack.
        if (UIHelper.checkUserLogin()) {
            mPresenter.checkBusCircleMsg();
        }
    }

    @Override
    public void update(Observable o, Object obj) {
        ObserverInfo observerInfo = (ObserverInfo) obj;
        int type = observerInfo.getType();
        // Only type 2 is handled, by finishing this screen; other types, including the type 4 this
        // activity posts itself, are ignored. The cast assumes every notification carries an
        // ObserverInfo.
        if (type == 2) {
            super.finish();
        }
    }

    /**
     * 启动NETTY
     */
    private void startNetty() {
        // run() does the connecting, so starting it on a new thread keeps it off the main thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        NettyClient.Instance().startNetty(true, null);
    }

    /**
     * 阅读协议
     */
    private void checkRead() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // A user whose iread is 0 is sent to ReadClauseActivity; a null user skips the check.
        if (userInfo != null && userInfo.getIread() == 0) {
            super.startActivity(new Intent(this, ReadClauseActivity.class));
        }
    }

    /**
     * 处理Push消息
     */
    private void initPush() {
        // A "result" extra is passed to UIHelper for routing when present; a launch without one
        // does nothing here.
        Result result = (Result) super.getIntent().getSerializableExtra("result");
        if (result != null) {
            UIHelper.startPushCollectorSkip(result);
        }
    }

    /**
     * 引导显示
     */
    private void saveGuidanceVersion() {
        boolean unmarked = false;
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null && userInfo.getImark() == 0) {
            unmarked = true;
        }
        ParamInfo paramInfo = Tools.findParamInfo();
        if (unmarked) {
            paramInfo.getIsNewUserPresented();
        }
        // Written on every launch with a fixed value, regardless of the user check above.
        Tools.updateBusLiftSp("lastGuidanceVersionCode", String.valueOf(202401070));
    }

    @Override
    public void initViews() {
        List<Fragment> views = getViews();
        viewPager = (ViewPager) super.findViewById(R.id.activity_msgj_main_vp);
        tabLayout = (TabLayout) super.findViewById(R.id.activity_msgj_main_tab_layout);
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), views);
        // With a limit of 5, every tab fragment stays alive, so switching tabs does not recreate
        // them.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setTabLayout();
        // Data setup runs after setTabLayout so the badge views it may update are already
        // assigned.
        initData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    /**
     * 初始化tab按钮
     */
    private void setTabLayout() {
        // The array size comes from the tab count, which is 5 because the adapter holds five
        // fragments; indices 0-4 are filled directly, so changing getViews requires changing this
        // list too.
        TabInfo[] tabArr = new TabInfo[tabLayout.getTabCount()];
        tabArr[0] = new TabInfo(R.drawable.tab_map_style, "等车");
        tabArr[1] = new TabInfo(R.drawable.tab_line_style, "线路");
        tabArr[2] = new TabInfo(R.drawable.tab_discovery_style, "发现");
        tabArr[3] = new TabInfo(R.drawable.tab_message_style, "消息");
        tabArr[4] = new TabInfo(R.drawable.tab_my_setting_style, "我的");
        for (int i = 0; i < tabArr.length; i++) {
            View view = buildView(tabArr[i]);
            tabLayout.getTabAt(i).setCustomView(view);
            // Badges are matched by tab label, so renaming a label drops its badge. Discovery and
            // my-info show counts computed by Tools from the stored maps; messages show the number
            // of stored categories.
            if ("发现".equals(tabArr[i].getTabname())) {
                final HashMap<String, Long> discoveryLists = findDiscoveryModuleLists();
                discoveryBView = (BadgeView) view.findViewById(R.id.activity_tab_badge_view);
                discoveryBView.setText(Tools.calculationDiscoveryNewCount(discoveryLists));
            } else if ("我的".equals(tabArr[i].getTabname())) {
                final HashMap<String, Long> myInfoLists = findMyInfoModuleLists();
                myInfoBView = (BadgeView) view.findViewById(R.id.activity_tab_badge_view);
                myInfoBView.setText(Tools.calculationMyInfoNewCount(myInfoLists));
            } else if ("消息".equals(tabArr[i].getTabname())) {
                final List<String> messageLists = findMessageModuleLists();
                messageBView = (BadgeView) view.findViewById(R.id.activity_tab_badge_view);
                messageBView.setText(String.valueOf(messageLists.size()));
            }
        }
    }

    /**
     * 默认我的主页消息
     */
    private String getDefaultMyInfoValue() {
        HashMap<String, Long> myInfos = new HashMap();
        myInfos.put("我的主页", 0L);
        return new Gson().toJson(myInfos);
    }

    /**
     * 默认发现消息
     */
    private String getDefaultDiscoveryValue() {
        HashMap<String, Long> discoveryInfos = new HashMap();
        discoveryInfos.put("巴士圈", 0L);
        discoveryInfos.put("找工作", 0L);
        discoveryInfos.put("租房子", 0L);
        return new Gson().toJson(discoveryInfos);
    }

    /**
     * 默认消息集合
     */
    private String getDefaultMessageValue() {
        List<String> messageInfos = new ArrayList();
        return new Gson().toJson(messageInfos);
    }

    /**
     * These setters check for null because the badge fields are assigned only in setTabLayout;
     * calling them earlier does nothing.
     */
    public void setDiscoveryBText(String text) {
        if (discoveryBView != null) {
            discoveryBView.setText(text);
        }
    }

    public void setMyInfoBText(String text) {
        if (myInfoBView != null) {
            myInfoBView.setText(text);
        }
    }

    public void setMessageBText(String text) {
        if (messageBView != null) {
            messageBView.setText(text);
        }
    }

    private View buildView(TabInfo tabInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.activity_tab_item_iv);
        TextView textView = (TextView) view.findViewById(R.id.activity_tab_item_tv);
        textView.setText(tabInfo.getTabname());
        imageView.setImageResource(tabInfo.getIconReId());
        //是否显示标签名
        if (StringUtils.isEmpty(tabInfo.getTabname())) {
            textView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Two presses within 2000 ms exit. A press at t=10000 sets exitTime; a press at
            // t=11500 (diff 1500) exits, while one at t=12500 (diff 2500) shows the toast again
            // and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UIHelper.showToast("再按一次退出程序!");
                exitTime = System.currentTimeMillis();
            } else {
                // Analytics is told before finish() and exit() end the process.
                MobclickAgent.onKillProcess(this);
                super.finish();
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 彻底退出系统
     */
    private void exit() {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    /**
     * Position order is relied on elsewhere: index 2 must be TabDiscoveryFragment and index 4
     * TabMyInfoFragment for the casts in findDataCallBack. The order must also match the tab
     * labels in setTabLayout.
     */
    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<Fragment>();
        views.add(new TabWaitCarFragment());
        views.add(new TabRidingFragment());
        views.add(new TabDiscoveryFragment());
        views.add(new TabMessageFragment());
        views.add(new TabMyInfoFragment());
        return views;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API so a share flow started from this screen receives its
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public MsgjHomePresenter createPresenter() {
        return new MsgjHomePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object callBackValue) {
        // Only successful results with code 101 are handled; the tag chooses between the
        // bus-circle check and the wake-link lookup.
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101) {
                if ("checkBusCircleMsg".equals(result.getTag())) {
                    if (!StringUtils.isEmpty(result.getData())) {
                        Type type=new TypeToken<List<BusCircleInfo>>(){}.getType();
                        List<BusCircleInfo> busCircleInfos = new Gson().fromJson(result.getData(),type);
                        // An empty list changes nothing. Otherwise both badges are refreshed and
                        // the visible fragment's badge is redrawn. The list is then cached under
                        // "busCircleNewMsg" and observers get type 4.
                        if (busCircleInfos.size() > 0) {
                            //显示“我的”badge消息
                            refreshMyInfoBadgeView();
                            //显示“发现”badge消息
                            refreshDistrictBadgeView();
                            //Tab切换消息
                            int position = viewPager.getCurrentItem();
                            // Only the visible page is redrawn: position 2 is the discovery tab
                            // and 4 the my-info tab, per getViews.
                            if (position == 2) {
                                TabDiscoveryFragment tabDiscoveryFragment = (TabDiscoveryFragment) pagerAdapter.getItem(position);
                                tabDiscoveryFragment.initBadgeView();
                            } else if (position == 4) {
                                TabMyInfoFragment tabMyInfoFragment = (TabMyInfoFragment) pagerAdapter.getItem(position);
                                tabMyInfoFragment.initBadgeView();
                            }
                            //最新消息缓存
                            Tools.updateBusLiftSp("busCircleNewMsg", new Gson().toJson(busCircleInfos));
                            //数据观察
                            DataChange.Instance().notifyDataChange(new ObserverInfo(4, null));
                        }
                    }
                } else if ("findRouseUrl".equals(result.getTag())) {
                    // The data is a URI opened with ACTION_VIEW; if no installed app handles it,
                    // startActivity throws and only a log line is written.
                    if (!StringUtils.isEmpty(result.getData())) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(result.getData()));
                            super.startActivity(intent);
                        } catch (Exception e) {
                            UIHelper.log("没有安装目标APP！");
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新发现消息
     */
    private void refreshDistrictBadgeView() {
        //重新赋予默认值
        HashMap<String, Long> discoveryInfos = findDiscoveryModuleLists();
        // The stored or default map has its bus-circle entry set to 0, is saved back under
        // "firstNewDistrict_2", and the badge is recomputed from that same map. This uses
        // discoveryBView directly, so it must run after setTabLayout.
        discoveryInfos.put("巴士圈", 0L);
        Tools.updateBusLiftSp("firstNewDistrict_2", new Gson().toJson(discoveryInfos));
        //Badge数量
        discoveryBView.setText(Tools.calculationDiscoveryNewCount(discoveryInfos));
    }

    /**
     * 刷新我的消息
     */
    private void refreshMyInfoBadgeView() {
        // Same read-modify-write as the discovery badge, on the "我的主页" entry under
        // "firstNewMyInfo_2"; myInfoBView must already be assigned.
        HashMap<String, Long> myInfoLists = findMyInfoModuleLists();
        myInfoLists.put("我的主页", 0L);
        Tools.updateBusLiftSp("firstNewMyInfo_2", new Gson().toJson(myInfoLists));
        myInfoBView.setText(Tools.calculationMyInfoNewCount(myInfoLists));
    }

    /**
     * 修改消息Badge
     *
     * @param msgType 消息类型
     */
    private void refreshMessageBadgeView(int msgType) {
        // The list holds distinct category names, so the badge counts categories with news, not
        // messages. Two 102 pushes add "点赞消息" once (size 1); a following 103 adds "评论消息" (size 2).
        // Codes outside 101-108 leave the list unchanged, but it is still saved and shown.
        List<String> messageLists = findMessageModuleLists();
        //系统通知
        if (msgType == 101 && !messageLists.contains("系统通知")) {
            messageLists.add("系统通知");
        }
        //点赞消息
        if (msgType == 102 && !messageLists.contains("点赞消息")) {
            messageLists.add("点赞消息");
        }
        //评论消息
        if (msgType == 103 && !messageLists.contains("评论消息")) {
            messageLists.add("评论消息");
        }
        //回复消息
        if (msgType == 104 && !messageLists.contains("回复消息")) {
            messageLists.add("回复消息");
        }
        //关注消息
        if (msgType == 105 && !messageLists.contains("关注消息")) {
            messageLists.add("关注消息");
        }
        //充值消息
        if (msgType == 106 && !messageLists.contains("充值消息")) {
            messageLists.add("充值消息");
        }
        //乘车消息
        if (msgType == 107 && !messageLists.contains("乘车消息")) {
            messageLists.add("乘车消息");
        }
        //积分消息
        if (msgType == 108 && !messageLists.contains("积分消息")) {
            messageLists.add("积分消息");
        }
        // The whole list is written back on each call, so the stored key matches the count shown
        // next.
        Tools.updateBusLiftSp("firstNewMessage_2", new Gson().toJson(messageLists));
        messageBView.setText(String.valueOf(messageLists.size()));
    }

    /**
     * 查找发现集合
     */
    private HashMap<String, Long> findDiscoveryModuleLists() {
        // The default JSON is passed as the fallback, holding the three discovery entries at 0.
        String discoveryJson = getDefaultDiscoveryValue();
        Type mapType = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        String lastDiscoveryJson = Tools.getBusLiftParam("firstNewDistrict_2", discoveryJson);
        return new Gson().fromJson(lastDiscoveryJson, mapType);
    }

    /**
     * 查找我的集合
     */
    private HashMap<String, Long> findMyInfoModuleLists() {
        // The fallback is a map with the single "我的主页" entry at 0.
        String myInfoJson = getDefaultMyInfoValue();
        Type mapType = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        String lastMyInfoJson = Tools.getBusLiftParam("firstNewMyInfo_2", myInfoJson);
        return new Gson().fromJson(lastMyInfoJson, mapType);
    }

    /**
     * 查找消息集合
     */
    private List<String> findMessageModuleLists() {
        // The fallback is an empty JSON array, which parses to an empty list and a badge of 0.
        String messageJson = getDefaultMessageValue();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        String lastMessageJson = Tools.getBusLiftParam("firstNewMessage_2", messageJson);
        return new Gson().fromJson(lastMessageJson, listType);
    }
}
