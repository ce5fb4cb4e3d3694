/*
 * Shows a user's profile page: a header row with counts, a cover image and a follow button, above
 * a paged list of that user's posts. initViews reads the user from the intent and asks the
 * presenter for the profile info and page 1 of the posts. Every presenter reply comes back through
 * findDataCallBack and is routed by its tag. Pull-to-refresh goes through the SwipeRefreshLayout
 * and paging through the SmartRefreshLayout, and both use the same post request. Changing the
 * cover runs a chain of steps: confirm dialog, chooser, storage permission, picker, upload through
 * GeneralViewModel, the upload observer, the presenter call, and finally a reload of the cover
 * image.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.UserCircleAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.engine.GlideEngine;
import com.lordero.bus.engine.ImageFileCompressEngine;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusCircleList;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.CommunityTypeInfo;
import com.lordero.bus.entity.HomePageInfo;
import com.lordero.bus.entity.OSSUploadInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.PermissionsUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.vm.GeneralViewModel;
import com.lordero.bus.vm.UploadPhotoResult;
import com.lordero.bus.utils.Constants;
import com.galvolix.curvy.dating.woomax.engine.ImageCropFileEngine;
import com.galvolix.curvy.dating.woomax.engine.MeSandboxFileEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserCircleHomeActivity extends BaseMvpActivity<IBaseView,BusCirclePresenter> implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener, IBaseView {
    /**
     * The profile owner, read from the intent in initViews. Most requests and the choice of own
     * page or other user compare its id with the signed-in user.
     */
    private BusUserInfo busUserInfo;
    /**
     * Runs the photo upload; its result is observed in initUploadPhotoObserve.
     */
    private GeneralViewModel generalViewModel;
    private ImageButton rightIb,leftIb;
    private View headerView;
    private SwipeRefreshLayout refreshLayout;
    private SmartRefreshLayout springView;
    private ListView listView;
    private GeneralAdapter baseAdapter;
    /**
     * Screen width in pixels. It sizes the list header and is the scroll distance over which the
     * title bar fades in.
     */
    private int screenWidth;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set if the base onCreate leads to
        // onMyCreate, which observes this ViewModel at once.
        generalViewModel = new ViewModelProvider(this).get(GeneralViewModel.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_user_circle_home);
        initUploadPhotoObserve();
    }

    private void initUploadPhotoObserve() {
        // Bound to this activity's lifecycle, so results only arrive while the activity is active.
        generalViewModel.getUploadPhotoResult().observe(this, new Observer<UploadPhotoResult>() {
            @Override
            public void onChanged(UploadPhotoResult uploadPhotoResult) {
                // Closes the progress dialog opened by updateCover, whether or not any URL came
                // back.
                dismissDialog();
                List<OSSUploadInfo> ossUploadList = uploadPhotoResult.getOssUploadList();
                // A null or empty upload list ends the flow here with no message and no cover
                // change.
                if(ossUploadList!=null&&ossUploadList.size()>0){
                    List<String> list = new ArrayList<>();
                    for (OSSUploadInfo ossUploadInfo : ossUploadList) {
                        list.add(ossUploadInfo.getUrl());
                    }
                    changeCoverImgInfo(list);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Every later step uses busUserInfo, so the intent must carry a "busUserInfo" parcelable.
        this.busUserInfo =(BusUserInfo) super.getIntent().getParcelableExtra("busUserInfo");
        //获取到的是px值
        screenWidth = super.getResources().getDisplayMetrics().widthPixels;
        rightIb = (ImageButton) super.findViewById(R.id.header_layout_right_operate_ib);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView)super.findViewById(R.id.header_layout_content_tv);
        headerView = super.findViewById(R.id.header_content_layout);
        // Title is the nickname followed by "的主页" ("'s home page").
        contentTv.setText(busUserInfo.getNickName()+"的主页");
        int userId = UserManager.Companion.getInstance().getUserInfo().getId();

        // True when the signed-in user is viewing their own page. This flag gates the camera
        // button and picks the request parameters below.
        boolean self = userId==busUserInfo.getId();

        leftIb.setImageResource(R.mipmap.back_icon);
        rightIb.setImageResource(R.mipmap.icon_camera);
        rightIb.setVisibility(self?View.VISIBLE:View.GONE);
        headerView.setBackgroundColor(Color.TRANSPARENT);
        refreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.general_refresh_list_sr_view);
        springView = super.findViewById(R.id.general_refresh_list_sp_view);
        listView = super.findViewById(R.id.general_refresh_list_view);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        baseAdapter = new UserCircleAdapter(UserCircleHomeActivity.this);
        // The pull distance needed to start a refresh is set to 100.
        refreshLayout.setDistanceToTriggerSync(100);
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
        addListHeaderView();
        // Own page sends -1 in place of the id; another user's page sends that user's id.
        mPresenter.GetPersonalPageInfo(self?-1:busUserInfo.getId());
        // Own page sends 0 as the first argument and another user's page sends 1. onRefresh and
        // onLoadMore use the same mapping so every page of the list comes from the same request
        // kind.
        mPresenter.findPagePostListInfo(self?0:1,busUserInfo.getId(),1);
    }

    /**
     * Stops both the refresh and the load-more animations of the SmartRefreshLayout. It runs after
     * every post-list reply, success or not.
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Load more stays off until a post-list reply reports pages left to fetch.
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);
        // Load more is also kept off when the rows don't fill the screen.
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    /**
     * Builds the profile header as the list's first row, so it scrolls with the posts.
     * findViewById on the activity later finds its views through the list.
     */
    private void addListHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(BusApp.mContext);
        View itemView = inflater.inflate(R.layout.user_home_item, null);
        View attentionOperateView = itemView.findViewById(R.id.user_home_item_attention_operate_view);
        View attentionView = itemView.findViewById(R.id.user_home_item_attention_view);
        View commentView = itemView.findViewById(R.id.user_home_item_comment_view);
        ImageView avatarIv = itemView.findViewById(R.id.user_home_item_avatar_iv);
        ImageView coverIv = itemView.findViewById(R.id.user_home_item_cover_iv);
        View fansView = itemView.findViewById(R.id.user_home_item_fans_view);
        // The third argument, coverIv, is passed with the screen width and a factor of 1.0.
        UIHelper.setImageLayoutParams(screenWidth,1.0f,coverIv);

        int itemHeight = super.getResources().getDimensionPixelSize(R.dimen.item_65);

        // Header height is a third of item_65 plus the screen width. For example, if item_65 is
        // 195px on a 1080px-wide screen, the height is 65 + 1080 = 1145px.
        itemView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, itemHeight/3 +screenWidth));
        listView.addHeaderView(itemView);

        // These views dispatch through onDelayClick, which tells them apart by view id.
        coverIv.setOnClickListener(new BaseActivity.ClickListener());
        fansView.setOnClickListener(new BaseActivity.ClickListener());
        commentView.setOnClickListener(new BaseActivity.ClickListener());
        attentionView.setOnClickListener(new BaseActivity.ClickListener());
        attentionOperateView.setOnClickListener(new BaseActivity.ClickListener());

        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // Own page shows the comment count view; another user's page shows the follow button
        // instead.
        boolean isOwnPage = busUserInfo.getId()==userInfo.getId();
        commentView.setVisibility(isOwnPage?View.VISIBLE:View.GONE);
        attentionOperateView.setVisibility(isOwnPage?View.GONE:View.VISIBLE);
        String avatarUrl = Tools.getSourceUrl(busUserInfo.getAvatar());
        RequestOptions requestOpt =new RequestOptions()
                .placeholder(R.mipmap.default_pic)
                .centerCrop();
        // Glide is given the application context, BusApp.mContext, rather than the activity. The
        // avatar is center-cropped with a placeholder while it loads.
        Glide.with(BusApp.mContext).asBitmap().load(avatarUrl).apply(requestOpt).into(avatarIv);
        String coverUrl = Tools.getSourceUrl(busUserInfo.getCoverImg());
        RequestOptions coverRequestOpt =new RequestOptions()
                .placeholder(R.mipmap.default_user_cover)
                .centerCrop();
        Glide.with(BusApp.mContext).asBitmap().load(coverUrl).apply(coverRequestOpt).into(coverIv);
    }

    @Override
    public void initListener() {
        // OnScrollYListener reports the list's scroll position and whether it is at the top to
        // onScrollY.
        listView.setOnScrollListener(new OnScrollYListener(listView,this));
        listView.setOnItemClickListener(new BaseActivity.ClickItemListener());
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        rightIb.setOnClickListener(new BaseActivity.ClickListener());
        // The SwipeRefreshLayout handles pull-to-refresh and the SmartRefreshLayout handles load
        // more, so the two gestures have separate handlers.
        refreshLayout.setOnRefreshListener(this);
        springView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Chooses the action by the clicked view's id.
        if(v.getId()==R.id.header_layout_right_operate_ib) {
            //发布校车信息
            mPresenter.findCommunityType(1);
        }else if(v.getId()==R.id.user_home_item_attention_operate_view){
            // The tag is set by setFansOperate. It is null until the first profile or follow reply
            // arrives, and then the click does nothing.
            Integer tag =(Integer)v.getTag();
            if(tag==null){
                return;
            }
            // Tag 0 or 2 sends 1 (follow); any other value sends 0 (unfollow). The reply's new
            // state goes back into setFansOperate.
            boolean addFollow =tag==0||tag==2;

            mPresenter.newCancelFollow(busUserInfo.getId(),addFollow?1:0);
        }else if(v.getId()==R.id.user_home_item_attention_view){
            //跳转到 关注
            Intent intent = new Intent(UserCircleHomeActivity.this,UserAttentionFansActivity.class);
            intent.putExtra("busUserInfo",busUserInfo);
            // Type 1 opens the follow list; the fans view below passes 2 to the same screen.
            intent.putExtra("type",1);
            super.startActivity(intent);

        } else if(v.getId()==R.id.user_home_item_comment_view){
            //参与(留言数量)
            Intent intent = new Intent(UserCircleHomeActivity.this, ParticipateBusCircleActivity.class);
            intent.putExtra("busUserInfo",busUserInfo);
            super.startActivity(intent);

        } else if(v.getId()==R.id.user_home_item_fans_view){
            //跳转到 粉丝
            Intent intent = new Intent(UserCircleHomeActivity.this, UserAttentionFansActivity.class);
            intent.putExtra("busUserInfo",busUserInfo);
            intent.putExtra("type",2);
            super.startActivity(intent);
        }else if(v.getId()==R.id.user_home_item_cover_iv){
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            // Only the owner can change the cover; on another user's page the click is ignored.
            if(busUserInfo.getId()!=userInfo.getId()){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(UserCircleHomeActivity.this);
            builder.setMessage("是否需要更换主页封面?");
            builder.setCancelable(false);
            builder.setNegativeButton("稍后再说", null);
            builder.setPositiveButton("现在更换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startImageSelectActivity();
                }
            });
            builder.show();
        }
    }

    /**
     * Confirm dialog whose positive button opens this app's system settings page.
     */
    private void showOpenSettingsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserCircleHomeActivity.this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.startAppSettings(mActivity);
            }
        });
        builder.show();
    }

    /**
     * Shows a one-item chooser (pick from the phone album). Choosing it asks for storage
     * permission first; a denial leads to the settings dialog instead of the picker.
     */
    private void startImageSelectActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserCircleHomeActivity.this);
        String[] items ={"从手机相册中选择"};
        builder.setItems(items, (dialog, which) -> {
            FragmentManager fragmentManager = UserCircleHomeActivity.super.getSupportFragmentManager();
            PermissionsUtils.Companion.checkStoragePermissions(fragmentManager, (boolean permission) -> {
                if(permission){
                    startPictureSelector();
                }else{
                    showOpenSettingsDialog("存储权限被禁用,请去应用设置中开启相关权限!");
                }
            });
        });
        builder.show();
    }

    /**
     * Opens a gallery for exactly one image, cropped to 800x800 and then compressed. The file-size
     * filter sits between 200 and 1024*5.
     */
    private void startPictureSelector(){
        PictureSelector.create(UserCircleHomeActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setCropEngine(new ImageCropFileEngine(800,800))
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new ImageFileCompressEngine())
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .setMaxSelectNum(1)
                .setMinSelectNum(1)
                .setFilterMaxFileSize(1024 * 5)
                .setFilterMinFileSize(200)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Each selected file path goes to updateCover; an empty result uploads
                        // nothing.
                        if (result.size() > 0) {
                            List<String> filePathList = new ArrayList<>();
                            for (LocalMedia localMedia : result) {
                                filePathList.add(Tools.getImagePath(localMedia));
                            }
                            updateCover(filePathList);
                        }
                    }
                    @Override
                    public void onCancel() {
                        UIHelper.log("图片选择被取消.");
                    }
                });
    }

    /**
     * Reloads page 1 with the same own-page or other-user flag mapping as initViews.
     */
    @Override
    public void onRefresh() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        boolean isOtherUser = busUserInfo.getId()!=userInfo.getId() ;
        mPresenter.findPagePostListInfo(isOtherUser?1:0,busUserInfo.getId(),1);
    }

    /**
     * Posts the change to the layout's message queue so it runs after pending layout work. When
     * refreshing is true, it also starts a reload through onRefresh.
     */
    private void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
                if(refreshing){
                    UserCircleHomeActivity.this.onRefresh();
                }
            }
        });
    }

    /**
     * Fades the title bar in over one screen width of scrolling. For example, with y=540 and
     * screenWidth=1080, a=0.5 and the color is #8081d4fa. Values past the screen width are capped
     * at 1, which gives #FF81d4fa.
     */
    private void conversionHeaderColor(int y) {
        double a = y/ (float)screenWidth;
        String alpha =getAlpha(a>1?1:a);
        String color =String.format("#%s81d4fa",alpha);
        headerView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Turns a 0–1 fraction into a two-digit hex alpha. The fraction is rounded to two decimals,
     * scaled to 255 and rounded again. For example, 0.5 gives 128, or "80". 0.03 gives 7.65,
     * rounded to 8, padded to "08".
     */
    private String getAlpha(double alpha){
        double round = Math.round(Math.round(alpha*100)/(double)100*255);
        String hex = Integer.toHexString((int) round).toUpperCase();
        return hex.length()==1?"0"+hex:hex;
    }

    private void updateCover(List<String> paths) {
        // The dialog opened here is closed by the upload observer in initUploadPhotoObserve.
        showDialog();
        generalViewModel.uploadPhotos(paths);
    }
    /**
     * Joins the non-empty URLs with commas and no trailing comma. For example, ["a", "", "b"]
     * becomes "a,b". If nothing is left, a failure toast is shown and no request is sent.
     */
    private void changeCoverImgInfo(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (String path : list) {
            if(!StringUtils.isEmpty(path)){
                if(!StringUtils.isEmpty(sb.toString())){
                    path = ","+path;
                }
                sb.append(path);
            }
        }
        if(StringUtils.isEmpty(sb.toString())){
            UIHelper.showToast("图片上传失败!");
        }else{
            mPresenter.changeCoverImgInfo(sb.toString(),busUserInfo.getId());
        }
    }


    @Override
    public void onScrollY(int scrollY, boolean isTop) {
        // Pull-to-refresh is on only while the list is at the top, so scrolling back up through
        // the posts doesn't start a refresh.
        refreshLayout.setEnabled(isTop);
        conversionHeaderColor(scrollY);
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are added to the list, so the item is taken from the parent rather than the
        // adapter. A null item, as for the header, opens nothing.
        BusCircleInfo busCircleInfo = (BusCircleInfo)parent.getItemAtPosition(position);
        if(busCircleInfo!=null){
            Intent intent = new Intent(UserCircleHomeActivity.this, BusCircleDetailActivity.class);
            intent.putExtra("busCircleInfo",busCircleInfo);
            super.startActivity(intent);
        }
    }

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        if("GetPersonalPageInfo".equals(result.getTag())) {
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101&&!StringUtils.isEmpty(result.getData())) {
                HomePageInfo homePageInfo = new Gson().fromJson(result.getData(), HomePageInfo.class);
                initHomePage(homePageInfo);
            } else {
                UIHelper.showToast(result, "获取信息失败,请重试!");
            }
        }else if("newCancelFollow".equals(result.getTag())){
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101&&!StringUtils.isEmpty(result.getData())) {
                // The data is parsed as an int follow state. Non-numeric data would throw here.
                setFansOperate(Integer.parseInt(result.getData()));
            } else {
                UIHelper.showToast(result, "操作失败,请重试!");
            }
        }else if("changeCoverImgInfo".equals(result.getTag())){
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101&&!StringUtils.isEmpty(result.getData())) {
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                // Stores the new cover in the saved signed-in user. Then the header cover is
                // reloaded if it is still attached.
                userInfo.setCoverImg(result.getData());
                UserManager.Companion.getInstance().setUserInfo(userInfo);
                ImageView coverIv = super.findViewById(R.id.user_home_item_cover_iv);
                if(coverIv!=null){
                    String coverUrl = Tools.getSourceUrl(result.getData());
                    RequestOptions coverRequestOpt =new RequestOptions()
                            .placeholder(R.mipmap.default_user_cover)
                            .centerCrop();
                    Glide.with(BusApp.mContext).asBitmap().load(coverUrl).apply(coverRequestOpt).into(coverIv);
                }
            } else {
                UIHelper.showToast(result, "操作失败,请重试!");
            }
        } else if("findCommunityType".equals(result.getTag())){
            if(result.getStatus()==Constants.SUCCESS&&result.getCode()==101&&!StringUtils.isEmpty(result.getData())) {
                Type type = new TypeToken<ArrayList<CommunityTypeInfo>>() {}.getType();
                ArrayList<CommunityTypeInfo> typeInfoList = new Gson().fromJson(result.getData(), type);
                //跳转到用户校车信息发布页面
                Intent intent = new Intent(this, BusCirclePushActivity.class);
                intent.putParcelableArrayListExtra("communityTypeInfos",typeInfoList);
                intent.putExtra("typeId",1);
                super.startActivity(intent);
            }else{
                UIHelper.showToast(result,"获取标签失败,请稍后重试!");
            }
        }else if("findPagePostListInfo".equals(result.getTag())){
            // Load more is switched off first and turned back on only when a non-empty page still
            // has pages after it.
            springView.setEnableLoadMore(false);
            if(result.getStatus()==Constants.SUCCESS&&result.getCode()==101) {
                BusCircleList busCircleList =new Gson().fromJson(result.getData(), BusCircleList.class);
                if(busCircleList!=null&&busCircleList.getList()!=null&&busCircleList.getList().size()>0){
                    // The second argument tells the adapter whether this is page 1. An empty or
                    // failed reply leaves the current rows unchanged.
                    baseAdapter.onRefresh(busCircleList.getList(),busCircleList.getPageIndex()==1);
                    // For example, page 2 of 3 keeps load more on; page 3 of 3 turns it off.
                    springView.setEnableLoadMore(busCircleList.getPageIndex() < busCircleList.getPageCount());
                }
            }
            // Runs for success and failure alike, so neither refresh indicator is left spinning.
            refreshComplete();
            setRefreshing(refreshLayout,false);
        }

    }

    /**
     * Fills the header from the profile reply. Each count goes into the first child of its group,
     * so each group's first child must be a TextView. The groups are looked up through the
     * activity and are skipped when not attached.
     */
    private void initHomePage(HomePageInfo homePageInfo) {
        ViewGroup viewGroup = super.findViewById(R.id.user_home_item_attention_view);
        if(viewGroup!=null){
            TextView textView = (TextView)viewGroup.getChildAt(0);
            textView.setText(String.valueOf(homePageInfo.getFollowCount()));
        }
        viewGroup = super.findViewById(R.id.user_home_item_fans_view);
        if(viewGroup!=null){
            TextView textView = (TextView)viewGroup.getChildAt(0);
            textView.setText(String.valueOf(homePageInfo.getFansCount()));
        }
        viewGroup = super.findViewById(R.id.user_home_item_comment_view);
        if(viewGroup!=null){
            TextView textView = (TextView)viewGroup.getChildAt(0);
            textView.setText(String.valueOf(homePageInfo.getCommentCount()));
        }
        String coverUrl = Tools.getSourceUrl(busUserInfo.getCoverImg());

        // The cover is reloaded when the cover URL resolved from the intent's user is empty, or
        // doesn't equal the cover string in the reply.
        if(StringUtils.isEmpty(coverUrl)||!coverUrl.equals(homePageInfo.getCoverImg())){
            ImageView coverIv = super.findViewById(R.id.user_home_item_cover_iv);
            coverUrl = Tools.getSourceUrl(homePageInfo.getCoverImg());
            if(coverIv!=null){
                RequestOptions coverRequestOpt =new RequestOptions()
                        .placeholder(R.mipmap.default_user_cover)
                        .centerCrop();
                Glide.with(BusApp.mContext).asBitmap().load(coverUrl).apply(coverRequestOpt).into(coverIv);
            }

        }
        // Sets the follow button's text and its tag, which decides the next follow click.
        setFansOperate(homePageInfo.getIsFollow());
    }

    /**
     * Button layout: child 0 holds the "+" or "-" sign and child 1 holds the label.
     */
    private void setFansOperate(int isFollow) {
        ViewGroup viewGroup = super.findViewById(R.id.user_home_item_attention_operate_view);
        if(viewGroup!=null){
            TextView operateTv = (TextView)viewGroup.getChildAt(0);
            TextView operateFollowTv = (TextView)viewGroup.getChildAt(1);
            // For isFollow values 0 and 2 the button shows "+" with the follow label, and for
            // any other value it shows "-" with the unfollow label. The value is stored as the
            // view's tag so the next click can choose the request to send.
            if(isFollow==0||isFollow==2){
                operateTv.setText("+");
                operateFollowTv.setText("关注ta");
            }else{
                operateTv.setText("-");
                operateFollowTv.setText("取关ta");
            }
            viewGroup.setTag(isFollow);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int pageIndex = 1;
        if(baseAdapter!=null&&baseAdapter.getCount()>0){
            pageIndex =(int)Math.ceil(baseAdapter.getCount() / 20.0f)+1;
        }
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // Same own-page or other-user flag mapping as initViews and onRefresh.
        boolean isOtherUser = busUserInfo.getId()!=userInfo.getId() ;
        mPresenter.findPagePostListInfo(isOtherUser?1:0,busUserInfo.getId(),pageIndex);
    }
}
