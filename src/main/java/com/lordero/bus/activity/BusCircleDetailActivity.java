/*
 * Shows one bus-circle post in full: author avatar, type badge and coloured nickname, text, images
 * or a single video, read count, comment count, like list and follow/like buttons, with a paged
 * comment list below. initViews binds the views, reads the post from the launching intent and
 * fills the static parts. initListener then wires the clicks and starts an automatic refresh. That
 * refresh asks the presenter for the follow/like state and the first comment page, and each reply
 * comes back through findDataCallBack, which picks a handler by the result's tag. The follow and
 * like buttons keep their current state in their view tags, so the click handlers can pick the
 * opposite state to request.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.lordero.bus.adapter.BusCircleCommentAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.CircleCommentInfo;
import com.lordero.bus.entity.CircleCommentList;
import com.lordero.bus.entity.FollowThumbsUpInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.BlurTransformation;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.CircleImageLayout;
import com.lordero.bus.view.InputMethodDialog;
import com.lordero.bus.view.SpannableTextView;
import com.lordero.bus.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jauker.widget.BadgeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the presenter's view and as its own refresh and load-more listener, so all server
 * replies and pull gestures end up in this class.
 */
public class BusCircleDetailActivity extends BaseMvpActivity<IBaseView, BusCirclePresenter> implements IBaseView, OnRefreshListener, OnLoadMoreListener {

    /**
     * 评论列表
     */
    private ListView commentContextLv;

    /**
     * 写评论
     */
    private Button writeCommentBt;

    /**
     * 评论Tag文件+数量
     */
    private View commentTagView;
    /**
     * Badge on the comment tag view. Its text is the running comment count, which
     * onRefresh(CircleCommentInfo) parses and increments, so it must always hold a plain integer.
     */
    private BadgeView commentBView;

    /**
     * 圈子详细信息
     */
    private BusCircleInfo busCircleInfo;

    /**
     * 滚动条
     */
    private ScrollView scrollView;

    /**
     * 粉丝操作
     */
    private ImageButton fansOperateIb;

    /**
     * 头部返回按钮
     */
    private ImageButton leftIb;

    /**
     * 阅读数量
     */
    private TextView readNumberTv;

    /**
     * 昵称
     */
    private TextView nickNameTv;

    /**
     * 赞Tag文件
     */
    private View zanTagView;
    /**
     * Badge on the like tag view. It starts with no text and is set to the number of likers by
     * setZanListData.
     */
    private BadgeView zanBView;

    /**
     * 发布日期
     */
    private TextView sendTimeTv;

    /**
     * 点赞名单
     */
    private SpannableTextView zanListTv;

    /**
     * 点赞Tag按钮
     */
    private ImageView zanTagIv;

    /**
     * 图片布局
     */
    private CircleImageLayout imgLayout;

    /**
     * 主体内容
     */
    private TextView contentTv;

    /**
     * 分享
     */
    private View shareView;

    /**
     * 空数据显示
     */
    private View emptyView;
    /**
     * Comment list adapter. Its item count decides the next page in onLoadMore and whether the
     * empty view shows.
     */
    private GeneralAdapter baseAdapter;

    /**
     * Author avatar, loaded with a circle crop. Tapping it opens the author's circle home page.
     */
    private ImageView iconIv;

    /**
     *头像分类
     */
    private ImageView typeIv;

    /**
     * 回收刷新
     */
    private SmartRefreshLayout springView;

    /**
     * 视频播放控件
     */
    private JzvdStd jzvdStd;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // Sets the layout before initViews calls findViewById, because every lookup there depends
        // on it.
        super.setContentView(R.layout.activity_bus_circle_detail);
    }

    @Override
    protected void initViews() {
        commentContextLv = super.findViewById(R.id.activity_bus_circle_detail_comment_context_lv);
        commentTagView = super.findViewById(R.id.activity_bus_circle_detail_comment_tag_layout);
        writeCommentBt = super.findViewById(R.id.activity_bus_circle_detail_write_comment_bt);
        fansOperateIb = super.findViewById(R.id.activity_bus_circle_detail_fans_operate_ib);
        readNumberTv = super.findViewById(R.id.activity_bus_circle_detail_read_number_tv);
        nickNameTv = super.findViewById(R.id.activity_bus_circle_detail_nick_name_tv);
        zanTagView = super.findViewById(R.id.activity_bus_circle_detail_zan_tag_layout);
        sendTimeTv = super.findViewById(R.id.activity_bus_circle_detail_send_time_tv);
        // The post comes from the intent extra "busCircleInfo". Nothing here checks it for null,
        // and every later method reads it.
        busCircleInfo = super.getIntent().getParcelableExtra("busCircleInfo");
        scrollView = super.findViewById(R.id.activity_bus_circle_detail_scroll_view);
        zanListTv = super.findViewById(R.id.activity_bus_circle_detail_zan_list_tv);
        zanTagIv = super.findViewById(R.id.activity_bus_circle_detail_zan_tag_iv);
        imgLayout = super.findViewById(R.id.activity_bus_circle_detail_img_layout);
        contentTv = super.findViewById(R.id.activity_bus_circle_detail_content_tv);
        shareView = super.findViewById(R.id.activity_bus_circle_detail_share_iv);
        emptyView = super.findViewById(R.id.activity_bus_circle_detail_empty_iv);
        iconIv = super.findViewById(R.id.activity_bus_circle_detail_icon_iv);
        typeIv = super.findViewById(R.id.activity_bus_circle_detail_type_iv);
        springView = super.findViewById(R.id.general_refresh_list_sp_view);

        TextView title = super.findViewById(R.id.header_layout_content_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);

        // Without a movement method, clickable spans in the liker names would not react to taps.
        zanListTv.setMovementMethod(LinkMovementMethod.getInstance());//点赞名单可点击
        baseAdapter = new BusCircleCommentAdapter(BusCircleDetailActivity.this);
        commentContextLv.setAdapter(baseAdapter);
        leftIb.setImageResource(R.mipmap.back_icon);

        initSmartRefreshEnable();

        title.setText("巴士圈");

        // Runs last, so that every view and the adapter it touches already exist.
        initData();
    }

    /**
     * 刷新完成
     */
    private void refreshComplete(){
        // Both calls are made because the same callback ends both a pull-to-refresh and a
        // load-more.
        springView.finishRefresh();
        springView.finishLoadMore();
    }


    /**
     * 初始化刷新状态
     */
    private void initSmartRefreshEnable(){
        // Load-more starts off and is switched on only by the findComments callback, when the
        // server reports more pages.
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);

        springView.setEnableLoadMoreWhenContentNotFull(false);//内容不满一页时加载更多功能失效
    }

    private void initData(){
        ArrayList<String> images = new ArrayList<>();
        // cImg is a comma-separated list. For example, "a.jpg,b.jpg" gives two entries, and an
        // empty value gives none.
        if(!StringUtils.isEmpty(busCircleInfo.getcImg())){
            images.addAll(Arrays.asList(busCircleInfo.getcImg().split(",")));
        }

        // Article type 1 is shown as a video: only the first entry is used, as both the video
        // source and its thumbnail source. Any other type goes to the image grid.
        if(busCircleInfo.getcArticleType() == 1){
            if(images.size() > 0){
                View v  = LayoutInflater.from(this).inflate(R.layout.bus_circle_video_detail_item, null);
                jzvdStd =  v.findViewById(R.id.bus_circle_video_detail_item_play_view);
                imgLayout.addView(v);
                initJzvdStdPlayerView(images.get(0), busCircleInfo.getcTitle());
            }
        }else {
            imgLayout.initData(images, 2, busCircleInfo.getcArticleType());
        }
        // The image area is hidden when it ends up with no children, such as for a video post
        // without a cImg entry.
        int childCount = imgLayout.getChildCount();
        imgLayout.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE);


        //用户头像显示
        String sourceUrl  = Tools.getSourceUrl(busCircleInfo.getAvatar());
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.personal_head_ic).circleCrop();
        Glide.with(BusApp.mContext).asBitmap().load(sourceUrl).apply(options).into(iconIv);

        sendTimeTv.setText(busCircleInfo.getcCreatetime());
        readNumberTv.setText(busCircleInfo.getcReadingvolume()+"阅读");
        nickNameTv.setText(busCircleInfo.getNickName());
        EmojiUtils.handlerEmojiText(contentTv, busCircleInfo.getcContent(), BusApp.mContext, false);

        // User types 1, 2 and 3 each get their own icon and nickname colour. Any other type keeps
        // resource 0, which leaves typeIv without an image, and the grey default colour.
        int typeIconRes = 0;
        String color = "#666666";
        if(busCircleInfo.getUserType() == 1){
            typeIconRes = R.mipmap.icon_user_type_1;
            color = "#fd7c23";
        }else if(busCircleInfo.getUserType() == 2){
            typeIconRes = R.mipmap.icon_user_type_2;
            color = "#248cfc";
        }else if(busCircleInfo.getUserType() == 3){
            typeIconRes = R.mipmap.icon_user_type_3;
            color = "#fc182e";
        }
        typeIv.setImageResource(typeIconRes);
        nickNameTv.setTextColor(Color.parseColor(color));

        commentBView = new BadgeView(BusApp.mContext);
        commentBView.setBadgeGravity(Gravity.RIGHT);
        commentBView.setTargetView(commentTagView);
        // The badge is seeded from the post's comment count. Later new comments add to this text
        // instead of reloading the post.
        commentBView.setText(String.valueOf(busCircleInfo.getcCommentsNumber()));//评论数量

        zanBView = new BadgeView(BusApp.mContext);
        zanBView.setBadgeGravity(Gravity.RIGHT);
        zanBView.setTargetView(zanTagView);
        // Left empty until the like list arrives from findIsFollowThumbsUpInfo.
        zanBView.setText(null);
    }

    /**
     * Only called once jzvdStd has been inflated and assigned, since it dereferences the player
     * directly.
     */
    private void initJzvdStdPlayerView(String img, String title){
        jzvdStd.setUp(img, title, Jzvd.SCREEN_NORMAL);
        jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//等比例拉伸

        //显示全屏
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);

        // Glide reads the thumbnail as a video frame at 5 microseconds. OPTION_CLOSEST asks for
        // the frame nearest that time rather than the nearest sync frame.
        RequestOptions options = RequestOptions.frameOf(5);
        options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        options.placeholder(R.mipmap.activity_banner_default);
        options.transform(new BlurTransformation(10));//高斯模糊效果

        Glide.with(BusApp.mContext).load(img).apply(options).into(jzvdStd.thumbImageView);
    }

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    protected void initListener() {
        writeCommentBt.setOnClickListener(new ClickListener());
        commentTagView.setOnClickListener(new ClickListener());
        fansOperateIb.setOnClickListener(new ClickListener());
        zanTagView.setOnClickListener(new ClickListener());
        shareView.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        iconIv.setOnClickListener(new ClickListener());

        springView.setOnRefreshListener(this);
        springView.setOnLoadMoreListener(this);

        // Starts the first data load: after the delay the layout calls onRefresh(RefreshLayout),
        // which sends both presenter requests.
        springView.autoRefresh(500);


    }

    @Override
    protected void onDelayClick(View v) {
        // The dialog receives the post's cId as its argument. A comment added there reaches this
        // screen through the public onRefresh(CircleCommentInfo).
        if (v.getId() == R.id.activity_bus_circle_detail_write_comment_bt) {//点击输入框
            if(UIHelper.checkUserLogin()){
                InputMethodDialog inputMethodDialog = new InputMethodDialog();
                Bundle bb = new Bundle();
                bb.putInt("cId", busCircleInfo.getcId());
                inputMethodDialog.setArguments(bb);
                inputMethodDialog.show(super.getFragmentManager(), "inputMethodDialog");
            }else {
                UIHelper.startLoginActivity();
            }
        } else if(v.getId() == R.id.activity_bus_circle_detail_comment_tag_layout) { //滚动到底部
            // Tapping the comment tag jumps to the list at the bottom of the scroll view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if(v.getId() == R.id.activity_bus_circle_detail_fans_operate_ib) {//关注操作
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            if(userInfo != null){
                // Nothing is sent when the logged-in user's id equals the post's getId, the same
                // id that newCancelFollow receives.
                if(userInfo.getId() != busCircleInfo.getId()){
                    // The tag is the relation last set by setFansOperate. It stays null until the
                    // first follow/like reply arrives, so early taps do nothing.
                    Integer num = (Integer) v.getTag();

                    if(num != null){
                        // Relations 0 and 2 request status 1, and any other relation requests 0.
                        // For example, a tag of 2 sends 1 and a tag of 1 sends 0.
                        int status = num == 0 || num == 2 ? 1 : 0;

                        mPresenter.newCancelFollow(busCircleInfo.getId(), status);
                    }
                }
            }else {
                UIHelper.startLoginActivity();
            }
        } else if(v.getId() == R.id.activity_bus_circle_detail_zan_tag_layout) { //点赞
            if(UIHelper.checkUserLogin()){
                // The tag holds the last like state from setZanOperate: 0 requests a like (1), and
                // anything else requests an unlike (0).
                Integer num = (Integer) v.getTag();
                if(num != null){
                    int status = num == 0 ? 1 : 0;

                    mPresenter.newCancelThumbs(busCircleInfo.getcId(), status);
                }
            }else {
                UIHelper.startLoginActivity();
            }
        } else if(v.getId() == R.id.activity_bus_circle_detail_icon_iv) {//用户头像
            if(UIHelper.checkUserLogin()){
                Intent intent = new Intent(BusCircleDetailActivity.this, UserCircleHomeActivity.class);
                // The post object itself is passed under the "busUserInfo" key.
                intent.putExtra("busUserInfo", busCircleInfo);
                super.startActivity(intent);
            }else {
                UIHelper.startLoginActivity();
            }
        } else if(v.getId() == R.id.activity_bus_circle_detail_share_iv) { //分享
            share();
        }
    }


    /**
     * 分享操作
     */
    private void share(){
        // Posts whose cState is not 1 get a toast and are not shared.
        if(busCircleInfo.getcState() != 1){
            UIHelper.showToast("该帖子正在审核中,暂时无法分享!");
            return;
        }
        // The share card's thumbnail is always the app launcher icon, not an image from the post.
        UMImage image = new UMImage(BusCircleDetailActivity.this,R.mipmap.ic_launcher);//资源文件
        String url = "http://bbs.circle.example/Bbs/Category/ShareInfo?cid="+busCircleInfo.getcId();

        // The web link carries the post's cId as a query parameter. The description is the raw
        // post text.
        UMWeb web = new UMWeb(Tools.getUrl(url));
        web.setThumb(image);  //缩略图
        web.setDescription(busCircleInfo.getcContent());//描述
        web.setTitle("我在这儿发现了篇有趣的帖子,小伙伴快来围观啦!");//标题

        new ShareAction(BusCircleDetailActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        UIHelper.log("分享开始!");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        UIHelper.showToast(R.string.share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        UIHelper.showToast(R.string.share_error);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        UIHelper.showToast(R.string.share_cancel);
                    }
                }).open();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int startPageIndex = 1;
        if(baseAdapter != null && baseAdapter.getCount() > 0){
            // Comments are paged 20 per page, so the next page is one past the full pages already
            // shown. For example, 45 comments gives 45/20 = 2.25, rounded down to 2, so page 3 is
            // requested. A partial last page is therefore refilled, not skipped.
            float c = baseAdapter.getCount() / 20f;
            // With 0 comments the branch is skipped and page 1 is requested.
            startPageIndex += (int)Math.floor(c);
        }

        mPresenter.findComments(busCircleInfo.getcId(), startPageIndex, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The two requests run independently. Each reply is handled by its own tag branch in
        // findDataCallBack, whichever arrives first.
        mPresenter.findIsFollowThumbsUpInfo(busCircleInfo.getcId(), false);
        // Always page 1, with the flag set to true, which matches the page-index check in the
        // findComments callback.
        mPresenter.findComments(busCircleInfo.getcId(), 1, true);
    }

    /**
     * 设置粉丝操作
     * @param relation
     */
    private void setFansOperate(int relation){
        // The follow button is not updated when nobody is logged in or the viewer is the post's
        // own id. In that case its tag stays null, and follow clicks are ignored.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if(userInfo != null){
            if(userInfo.getId() == busCircleInfo.getId()){
                return;
            }
        }else {
            return;
        }

        int operateIcon = 0;
        // Relations 0, 1 and 2 have their own icons, and any other value reuses the relation-1
        // icon. The raw relation is still stored as the tag.
        if(relation == 0){
            operateIcon = R.mipmap.icon_follow2;
        }else if(relation == 1){
            operateIcon = R.mipmap.icon_follow1;
        }else if(relation == 2){
            operateIcon = R.mipmap.icon_follow3;
        }else {
            operateIcon = R.mipmap.icon_follow1;
        }

        fansOperateIb.setImageResource(operateIcon);
        fansOperateIb.setTag(relation);
    }

    /**
     * 设置点赞状态
     * @param thumbsUp
     */
    private void setZanOperate(int thumbsUp){
        int operateIcon = 0;
        // Only 0 shows the first icon. Every non-zero value shows the other icon and is stored
        // as-is in the tag.
        if(thumbsUp == 0){
            operateIcon = R.mipmap.icon_zan2;
        }else {
            operateIcon = R.mipmap.icon_zan1;
        }

        zanTagIv.setImageResource(operateIcon);
        zanTagView.setTag(thumbsUp);
    }


    /**
     * 设置列表点赞数据
     * @param userInfoList
     */
    private void setZanListData(List<BusUserInfo> userInfoList){
        // Nicknames are joined with " · " once the buffer is non-empty. For example, A, B and C
        // give "A · B · C". If a name is empty, the next name gets no separator before it.
        if(userInfoList != null && userInfoList.size() > 0){
            StringBuffer sb = new StringBuffer();
            for (BusUserInfo busUserInfo: userInfoList) {
                String nickName = busUserInfo.getNickName();
                if (!StringUtils.isEmpty(sb.toString())){
                    nickName = " · "+nickName;
                }
                sb.append(nickName);
            }
            zanListTv.setTextString(sb.toString());
            zanListTv.setVisibility(View.VISIBLE);
            // The list itself is kept as the tag, so refreshZanListData can edit it locally
            // instead of refetching it.
            zanListTv.setTag(userInfoList);
        }else {
            zanListTv.setVisibility(View.GONE);
            zanListTv.setTextString(null);
            zanListTv.setTag(null);
        }

        // The badge shows the list size, or 0 for a null list.
        zanBView.setText(String.valueOf(userInfoList == null ? 0 : userInfoList.size()));
    }

    /**
     * 刷新点赞列表数据
     */
    private void refreshZanListData(int thumbsUp){
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // The list from the tag is changed in place and then passed back to setZanListData, which
        // redraws the names and badge and stores it again.
        List<BusUserInfo> userInfos =(List) zanListTv.getTag();
        if(userInfos == null){
            userInfos = new ArrayList<>();
        }

        // 1 here is the thumbs-up state returned by the server after the action, and means the
        // current user was added. Any other value removes every entry with the user's id.
        if(thumbsUp == 1){ //点赞

            // The entry is built from the logged-in user's id and nickname. The user object is
            // read without a null check, so this relies on a logged-in user.
            BusUserInfo b = new BusUserInfo();
            b.setId(userInfo.getId());
            b.setNickName(userInfo.getNickname());
            userInfos.add(b);

            setZanListData(userInfos);
        }else { //取消点赞

            for (int x = 0; x < userInfos.size(); x++) {
                BusUserInfo busUserInfo = userInfos.get(x);
                if(busUserInfo.getId() == userInfo.getId()){
                    userInfos.remove(busUserInfo);
                    // Stepping back after a removal stops the next element from being skipped as
                    // the list shifts left. For example, ids [5, 7, 5] with user 5 end as [7].
                    x--;
                }
            }

            setZanListData(userInfos);
        }

    }


    @Override
    public void findDataCallBack(Result result, Object object) {
        // Each presenter request sets a tag on its Result, and only the branch matching that tag
        // runs. Each success check needs status SUCCESS and code 101, and three of the four
        // branches also need non-empty data.
        if("newCancelFollow".equals(result.getTag())){ //关注与取消关注回调

            if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())){
                // The data is parsed as a plain integer relation, and the button is redrawn from
                // it, not from the value that was requested.
                int userRelation = Integer.parseInt(result.getData());
                setFansOperate(userRelation);
            }else {
                UIHelper.showToast(result, "操作失败,请重试!");
            }

        } else if("newCancelThumbs".equals(result.getTag())){ //点赞与取消点赞回调

            if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                int thumbsUp = Integer.parseInt(result.getData());
                // The list is updated before the button state, both from the state the server
                // returned.
                refreshZanListData(thumbsUp);
                setZanOperate(thumbsUp);
            }else {
                UIHelper.showToast(result, "操作失败,请重试!");
            }

        } else if("findIsFollowThumbsUpInfo".equals(result.getTag())){ //获取用户关注与点赞情况

            if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())){
                FollowThumbsUpInfo thumbsUpInfo = new Gson().fromJson(result.getData(), FollowThumbsUpInfo.class);

                // One reply drives all three parts: the follow button, the like button and the
                // liker list.
                setFansOperate(thumbsUpInfo.getIsFollow());
                setZanOperate(thumbsUpInfo.getThumbsUp());
                setZanListData(thumbsUpInfo.getList());

            }else {
                UIHelper.showToast(result, "获取数据失败!");
            }

        } else if("findComments".equals(result.getTag())){ //获取用户评论列表

            // Load-more is switched off first, so any failure or empty page leaves it off until a
            // reply reports another page.
            springView.setEnableLoadMore(false);

            if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101){
                CircleCommentList commentList = new Gson().fromJson(result.getData(), CircleCommentList.class);

                if(commentList != null && commentList.getList() != null && commentList.getList().size() > 0){
                    // The second argument is true only for page 1.
                    baseAdapter.onRefresh(commentList.getList(), commentList.getPageIndex() == 1);

                    // For example, page 2 of 3 turns load-more on, and page 3 of 3 leaves it off.
                    boolean b = commentList.getPageIndex() < commentList.getPageCount();
                    springView.setEnableLoadMore(b);
                }
            }

            // Runs whatever the outcome, so the refresh or load-more indicator always stops.
            refreshComplete();

            // This uses the adapter's count, so a failed reload keeps earlier comments and hides
            // the empty view.
            boolean hasComments = baseAdapter.getCount() != 0;
            emptyView.setVisibility(hasComments ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 新增评论回调
     * @param circleCommentInfo
     */
    public void onRefresh(CircleCommentInfo circleCommentInfo){
        // Adds the new comment to the adapter, then scrolls down so it is visible.
        baseAdapter.onRefresh(circleCommentInfo);

        scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动底部

        boolean isEmpty = baseAdapter.getCount() == 0;
        String number = commentBView.getText().toString();//评论次数递增

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The badge text is parsed and incremented. For example, "3" becomes "4".
        commentBView.setText(String.valueOf(Integer.parseInt(number) + 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(jzvdStd != null){
            // jzvdStd is only set for video posts, so the player's static calls are made only when
            // a player exists.
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(jzvdStd != null){
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onBackPressed() {
        if(jzvdStd != null){
            // When the player handles the back press itself, the activity stays open.
            if (Jzvd.backPress()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(jzvdStd != null){
            Jzvd.goOnPlayOnResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, so the listener set in share() can receive the
        // outcome from the target app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
