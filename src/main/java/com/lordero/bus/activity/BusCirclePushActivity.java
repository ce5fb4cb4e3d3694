/*
 * Lets a user compose and publish a community post: one tag picked from the types passed in the
 * intent, text typed with an emoji panel, and images attached from the gallery. Publishing starts
 * in the no-argument submit(). With no images it posts straight to the presenter. With images it
 * starts an upload on GeneralViewModel, and the observer registered in onMyCreate calls the
 * three-argument submit once the uploaded URLs arrive. The emoji panel and the soft keyboard take
 * turns, switched by switchIb; a worker thread plus mHandler message 1000 shows the panel only
 * after the keyboard has gone. The recent-emoji list is loaded in initViews and saved in
 * onDestroy.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BusCirclePushAdapter;
import com.lordero.bus.adapter.FaceGVAdapter;
import com.lordero.bus.adapter.FaceVPAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.engine.GlideEngine;
import com.lordero.bus.engine.ImageFileCompressEngine;
import com.lordero.bus.entity.CommunityTypeInfo;
import com.lordero.bus.entity.EmojiInfo;
import com.lordero.bus.entity.OSSUploadInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RecentEmojiManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.PermissionsUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.EmojiIndicatorView;
import com.lordero.bus.vm.BusCircleCommunity;
import com.lordero.bus.vm.GeneralViewModel;
import com.lordero.bus.utils.Constants;
import com.galvolix.curvy.dating.woomax.engine.MeSandboxFileEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusCirclePushActivity extends BaseMvpActivity<IBaseView, BusCirclePresenter>
        implements IBaseView, Handler.Callback, ViewPager.OnPageChangeListener {

    /**
     * 表情面板
     */
    private View emojiView;
    /**
     * 图片
     */
    private GridView gridView;
    private BusCirclePushAdapter baseAdapter;
    private EditText contentEt;
    /**
     * 表情
     */
    private EmojiIndicatorView faceIndicator;
    private ViewPager faceViewPager;
    private ImageButton switchIb;
    private RadioGroup tagRGroup;
    /**
     * 类型标签
     */
    private ArrayList<CommunityTypeInfo> communityTypeInfos;
    private ImageButton leftIb;
    private Button rightBt;
    private Button emojiConfirmBt;
    private Handler mHandler;
    private ArrayList<EmojiInfo> emojiList;
    private RecentEmojiManager recentManager;
    private ArrayList<EmojiInfo> recentlyEmojiList;
    /**
     * Obtained in onCreate; it runs the photo upload and publishes the result that
     * initUploadPhotoObserve listens for.
     */
    private GeneralViewModel generalViewModel;

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already non-null for any hook the base class
        // runs during its onCreate, such as the observer registration in onMyCreate that reads it.
        generalViewModel = new ViewModelProvider(this).get(GeneralViewModel.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_bus_circle_push);
        initUploadPhotoObserve();
    }

    private void initUploadPhotoObserve() {
        // Bound to this activity's lifecycle, so upload results are delivered only while the
        // activity is started. They are then turned into the final post.
        generalViewModel.getBusCircleCommunity().observe(this, new Observer<BusCircleCommunity>() {
            @Override
            public void onChanged(BusCircleCommunity busCircleCommunity) {
                // The progress dialog opened in submit() is closed on every result, including one
                // with no uploads. In that case nothing is posted.
                dismissDialog();
                List<OSSUploadInfo> uploadList = busCircleCommunity.getOssUploadList();
                if (uploadList != null && uploadList.size() > 0) {
                    // Keys are each upload's sort value, and SparseArray keeps keys ordered, so
                    // URLs come out in sort order whatever order the uploads finished in. Example:
                    // sorts 2,0,1 come out as 0,1,2. A repeated sort keeps only the last URL.
                    SparseArray<String> photoUrls = new SparseArray<String>();
                    for (OSSUploadInfo ossUploadInfo: uploadList) {
                        photoUrls.append(ossUploadInfo.getSort(), ossUploadInfo.getUrl());
                    }
                    submit(photoUrls,busCircleCommunity.getCommunityTypeInfo(),busCircleCommunity.getContent());
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // Must be read before initBusCircleTag below, which iterates this list to build the tag
        // buttons.
        communityTypeInfos = super.getIntent().getParcelableArrayListExtra("communityTypeInfos");
        this.emojiView = super.findViewById(R.id.activity_bus_circle_push_emoji_layout);
        this.contentEt = super.findViewById(R.id.activity_bus_circle_push_content_et);
        this.faceIndicator = super.findViewById(R.id.face_write_item_indicator_view);
        this.switchIb = super.findViewById(R.id.activity_bus_circle_push_switch_ib);
        this.tagRGroup = super.findViewById(R.id.activity_bus_circle_push_tag_rg);
        this.emojiConfirmBt = super.findViewById(R.id.face_write_item_confirm_bt);
        this.leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        this.rightBt =  super.findViewById(R.id.header_layout_right_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);

        this.gridView = super.findViewById(R.id.activity_bus_circle_push_gv);
        this.faceViewPager = super.findViewById(R.id.face_write_item_vp);

        this.baseAdapter = new BusCirclePushAdapter(BusApp.mContext);

        this.recentManager = RecentEmojiManager.make(this);

        this.leftIb.setImageResource(R.mipmap.back_icon);
        this.emojiView.setBackgroundColor(Color.WHITE);
        this.gridView.setAdapter(this.baseAdapter);
        // Callbacks go to handleMessage on the main thread; the emoji switch's worker thread posts
        // through it.
        this.mHandler = new Handler(this);
        this.rightBt.setText("发布");
        contentTv.setText("巴士圈");

        this.initBusCircleTag();
        this.initEmojiData();
        this.initEmojiVPager();
    }

    /**
     * 初始化Emoji数据
     */
    private void initEmojiData() {
        // Full emoji set that initEmojiVPager pages through. recentlyEmojiList below is kept
        // separately and saved on destroy.
        this.emojiList = EmojiUtils.getEmojiList();
        try {
            // Loads the saved recent list that onDestroy writes under the same "recentFace" key;
            // without a saved one it starts empty. If loading throws, a log line is written and it
            // starts empty.
            if (recentManager.getCollection("recentFace") != null) {
                this.recentlyEmojiList = (ArrayList<EmojiInfo>) recentManager.getCollection("recentFace");
            } else {
                this.recentlyEmojiList = new ArrayList<>();
            }
        }catch (Exception e){
            this.recentlyEmojiList = new ArrayList<>();
            UIHelper.log( "初始化Emoji失败!");
        }
    }

    /**
     * 初始化ViewPager表情
     */
    private void initEmojiVPager(){
        // The indicator and the pager are sized by the same getPagerCount, so each page has one
        // indicator dot.
        this.initIndicator(emojiList);

        // Cleared first so that rebuilding never appends a second set of pages to the shared list.
        this.viewPagerItems.clear();
        for (int i = 0; i < this.getPagerCount(emojiList); i++) {
            viewPagerItems.add(getViewPagerItem(i,emojiList));
        }
        //填充ViewPager的数据适配器
        FaceVPAdapter vpAdapter = new FaceVPAdapter(viewPagerItems);
        faceViewPager.setAdapter(vpAdapter);
    }


    /**
     * A 3 by 7 grid gives 21 cells per page. One cell is reserved for the delete key, so each page
     * holds 20 emojis.
     */
    private final int rows = 3, columns = 7;

    /**
     * 设置表情指示器
     * @param pagerList
     */
    private void initIndicator(ArrayList<EmojiInfo> pagerList) {
        faceIndicator.init(this.getPagerCount(pagerList));
    }

    /**
     * 根据表情数量获取页数(每页最后一格为删除键)
     * @param faceList
     * @return
     */
    private int getPagerCount(ArrayList<EmojiInfo> faceList) {
        int count = faceList.size();
        // Ceiling division by 20 emojis per page. Example: 45 emojis gives 45 % 20 = 5, not zero,
        // so 45 / 20 + 1 = 3 pages; 40 emojis gives exactly 2. An empty list gives 0 pages.
        return count % (this.rows * this.columns - 1) == 0 ?  count / (this.rows * this.columns - 1) :count / (this.rows * this.columns - 1)+1;
    }

    /**
     * Shared page views handed to FaceVPAdapter; index i is the page built for page number i.
     */
    private final ArrayList<View> viewPagerItems = new ArrayList<View>();


    /**
     * 获取表情填充ViewPager的布局视图
      * @param position 页码
     * @param pagerList 表情列表
     * @return 表情的View布局
     */
    private View getViewPagerItem(int position,ArrayList<EmojiInfo> pagerList) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView gridView = (GridView) inflater.inflate(R.layout.input_face_grid, null);// 表情网格

        //放置表情
        List<EmojiInfo> subList = new ArrayList<>();
        //每页表情数(最后一格为删除键)
        int curPageSize = this.rows * this.columns - 1;
        // Takes the slice [position*20, min((position+1)*20, size)). Example: page 2 of 45 emojis
        // takes indices 40 to 44.
        subList.addAll(pagerList.subList(position * curPageSize,
                (position + 1) * curPageSize > pagerList.size() ? pagerList.size() : (position + 1) * curPageSize));
        // A short last page is padded with nulls up to 20, so the delete key always lands at index
        // 20. Example: 5 emojis get 15 nulls.
        if (subList.size() < curPageSize) {
            for (int i = subList.size(); i < curPageSize; i++) {
                subList.add(null);
            }
        }
        EmojiInfo deleteIcon = new EmojiInfo();
        deleteIcon.setImageUri(R.mipmap.d_delat);
        subList.add(deleteIcon);

        gridView.setAdapter(new FaceGVAdapter(mActivity, subList));    // 获得表情控件适配器
        gridView.setNumColumns(this.columns);  // 设置表情网格的列数

        // 点击表情时执行操作
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
                                    View view, // The view within the AdapterView that was clicked
                                    int position, // The position of the view in the adapter
                                    long id// The row id of the item that was clicked
            ) {
                // Index 20 (curPageSize) is always the delete cell appended after the padding.
                // Clicking a null padding cell reaches onEmojiClick and insertToRecentList with
                // null, and both skip the insert.
                if (position == curPageSize) { //删除键
                    onEmojiDelete();
                    return;
                }
                //发送表情对应的标志
                onEmojiClick(subList.get(position));
                //插入最近使用列表
                insertToRecentList(subList.get(position));
            }

        });
        return gridView;
    }

    /**
     * 删除表情符号
     */
    private void onEmojiDelete() {
        // A synthetic backspace key-down flagged as coming from the soft keyboard. Dispatched to
        // the EditText, it removes the character before the cursor, just as pressing the key
        // would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD|KeyEvent.FLAG_KEEP_TOUCH_MODE);
        contentEt.dispatchKeyEvent(event);
    }

    /**
     *  展示刚刚输入的文字
     */
    private void displayTextView() {
        String text = contentEt.getText().toString();
        // Re-renders the whole current text through EmojiUtils, so inserted emoji codes are shown
        // in their displayed form.
        EmojiUtils.handlerEmojiText(contentEt, text, mActivity,false);
    }

    /**
     * 表情被点击时执行，将表情符号转换为文字描述的形式显示在编辑框
     * @param emojiInfo
     */
    public void onEmojiClick(EmojiInfo emojiInfo) {
        // 获取当前光标的位置
        int curIdx = contentEt.getSelectionStart();
        if (emojiInfo != null) {
            Editable editable = contentEt.getEditableText(); //以便向光标所在位置插入内容
            // getSelectionStart returns a negative value when the field has no selection, so the
            // text is appended at the end instead.
            if (curIdx < 0)				// 没有焦点现象
                editable.append(emojiInfo.getContent());
                // 如果获得焦点，那么在光标所在位置插入表情的描述性文字
            else
                editable.insert(curIdx, emojiInfo.getContent());
            // Moves the cursor just past the inserted text. setSelection below puts it back there
            // after displayTextView has rewritten the field.
            curIdx += emojiInfo.getContent().length();// 设置新的光标所在位置
        }
        displayTextView();
        contentEt.setSelection(curIdx);
    }
    /**
     * 插入到最近使用表中表信息列表中
     * @param faceInfo
     */
    private void insertToRecentList(EmojiInfo faceInfo) {
        if (faceInfo != null) {
            // An emoji already in the list swaps places with the one at index 0. This brings it to
            // the front without changing the list length.
            if (this.recentlyEmojiList.contains(faceInfo)) { //表情在最近使用列表中存在
                int i = this.recentlyEmojiList.indexOf(faceInfo); //找到该表情所在位置
                EmojiInfo temp = this.recentlyEmojiList.get(0);
                this.recentlyEmojiList.set(i, temp);
                this.recentlyEmojiList.set(0, faceInfo);
            }else { //表情在最近表情列表中不存在
                // A new emoji drops index 19 once the list holds 20, then goes in at the front, so
                // the list stays at 20 when it started at 20 or fewer.
                if (this.recentlyEmojiList.size() == 20) {
                    this.recentlyEmojiList.remove(19);
                }
                this.recentlyEmojiList.add(0, faceInfo);
            }
        }
    }


    private void initBusCircleTag() {
         // Adds one RadioButton per community type. The CommunityTypeInfo is stored as the
         // button's tag, and submit() reads it back from the checked button.
         for(int i = 0; i < communityTypeInfos.size(); i ++) {
             View radioView = LayoutInflater.from(this).inflate(R.layout.bus_circle_tag_item,null);
             CommunityTypeInfo info = communityTypeInfos.get(i);
             RadioButton radioButton = (RadioButton) radioView;
             radioButton.setText(info.gettName());
             radioButton.setTag(info);
             tagRGroup.addView(radioView);
             // Read only after addView, because the button was inflated with no parent. addView
             // supplies the RadioGroup.LayoutParams that this cast expects.
             RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
             int margin = super.getResources().getDimensionPixelSize(R.dimen.item_10);
             // Every button gets a right margin of item_10 except the last, so there is space
             // between tags but none after the final one.
             if(i == communityTypeInfos.size() -1) {
                 margin = 0;
             }
             layoutParams.setMargins(0,0,margin,0);
         }
    }

    @Override
    protected void initListener() {
        /**
         * 图片
         */
        this.gridView.setOnItemClickListener(new BaseActivity.ClickItemListener());
        /**
         * 表情确定
         */
        this.emojiConfirmBt.setOnClickListener(new ClickListener());
        /**
         * 输入框
         */
        this.contentEt.setOnClickListener(new ClickListener());
        /**
         * 表情切换
         */
        this.switchIb.setOnClickListener(new ClickListener());
        /**
         * 发布
         */
        this.rightBt.setOnClickListener(new ClickListener());
        /**
         * 返回
         */
        this.leftIb.setOnClickListener(new ClickListener());
        
        this.faceViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Toggles between the emoji panel and the keyboard, and switchIb's icon shows the other
        // choice.
        if(v.getId() == R.id.activity_bus_circle_push_switch_ib) { //表情
            if(emojiView.isShown()){ //表情面板已经显示
                UIHelper.showKeyBoard(contentEt); //切换为键盘显示
                emojiView.setVisibility(View.GONE);
                switchIb.setImageResource(R.mipmap.icon_face);
            }else {
                UIHelper.hideSoftInput(contentEt);
                switchIb.setImageResource(R.mipmap.icon_keybord);
                // The panel is not shown at once. This thread polls the keyboard height until it
                // reads zero, then posts message 1000 so handleMessage makes the panel visible on
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int keyHeight = UIHelper.getKeyBoardHeight(mActivity);
                        while (keyHeight > 0) {
                            keyHeight = UIHelper.getKeyBoardHeight(mActivity);
                            UIHelper.log("键盘高度:" + keyHeight);
                        }
                        mHandler.sendEmptyMessage(1000);
                    }
                }).start();
            }
        }else if(v.getId() == R.id.activity_bus_circle_push_content_et) { //输入框
            emojiView.setVisibility(View.GONE);
            switchIb.setImageResource(R.mipmap.icon_face);
            if(!UIHelper.isKeyBoardShow(mActivity)){
                UIHelper.showKeyBoard(contentEt);
            }
        }else if(v.getId() == R.id.face_write_item_confirm_bt) {
            emojiView.setVisibility(View.GONE);
            switchIb.setImageResource(R.mipmap.icon_face);
        }else if(v.getId() == R.id.header_layout_right_operate_ib) { //按钮
            // Only a logged-in user reaches submit(); otherwise the login screen opens and the
            // draft stays on this screen.
            if(UIHelper.checkUserLogin()){ //检测用户登录是否登录
                submit();
            }else { //用户没有登录
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * 发布提交
     */
    private void submit() {
        // getCheckedRadioButtonId returns -1 when no tag is checked.
        int resId = tagRGroup.getCheckedRadioButtonId();
        if(resId == -1) {
            UIHelper.showToast("请选择文章标签!");
            return;
        }
        String content = contentEt.getText().toString();
        if(StringUtils.isEmpty(content)){
            UIHelper.showToast("请说点什么吧!");
            return;
        }

        // The tag set on this button in initBusCircleTag gives the chosen CommunityTypeInfo.
        CommunityTypeInfo communityTypeInfo = (CommunityTypeInfo) tagRGroup.findViewById(resId).getTag();
        final SparseArray<String> photoUrls = new SparseArray<String>();

        // With images, the post is finished later by the initUploadPhotoObserve callback, and the
        // dialog stays up until then. Without images, an empty SparseArray leads to an empty
        // pictures string.
        List<String> photoList = baseAdapter.getObjects();
        if(photoList.size() > 0) {
            showDialog();
            generalViewModel.uploadBusCirclePhotos(photoList,communityTypeInfo,content);
        }else { //没有上传图片
            submit(photoUrls,communityTypeInfo,content);
        }
    }

    private void submit(SparseArray<String> photoUrls,CommunityTypeInfo communityTypeInfo,String content){
        StringBuffer picturesBuffer = new StringBuffer();
        // Joins non-empty URLs with commas in key order and skips empty entries. Example: {0:"a",
        // 1:"", 2:"b"} becomes "a,b".
        for(int i = 0; i < photoUrls.size(); i ++){
            String photoUrl = photoUrls.valueAt(i);
            if(!StringUtils.isEmpty(photoUrl)) {
                if(!StringUtils.isEmpty(picturesBuffer.toString())) {
                    photoUrl = ","+photoUrl;
                }
                picturesBuffer.append(photoUrl);
            }
        }
        mPresenter.addPostPush(communityTypeInfo.gettId(),content,picturesBuffer.toString());
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 1000 comes only from the emoji-switch thread once the keyboard has gone. Every
        // message is reported as handled.
        if(msg.what == 1000) {
            emojiView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Counts as published only when the status is SUCCESS and the code is 101. The screen then
        // closes; any other result keeps the draft and shows a retry message.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            UIHelper.showToast(result,"发布成功!");
           super.finish();
        }else {
            UIHelper.showToast(result,"发布失败,请重试!");
        }
    }

    @Override
    public void onDelayItemClick(AdapterView<?> adapterView,View view, int position, long id) {
        // With fewer than 9 photos, the final grid position opens the picker. Any other position,
        // and every position once 9 are attached, opens the preview screen with all current URLs
        // and the clicked index.
        if(baseAdapter.getObjectCount() < 9 && position ==  (baseAdapter.getCount() - 1)) {
           startImageSelectActivity();
        }else {
            Intent intent = new Intent(this,NativeImageCheckActivity.class);
            intent.putStringArrayListExtra("Urls",baseAdapter.getObjects());
            intent.putExtra("position",position);
            // Request code 10010 is matched in onActivityResult to take back the list returned by
            // the preview.
            super.startActivityForResult(intent,10010);
        }
    }

    private void startImageSelectActivity(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"从手机相册中选择"};
        // The one dialog item asks for storage permission through PermissionsUtils. The picker
        // opens only if permission is granted; otherwise a dialog offers to go to the app's system
        // settings.
        builder.setItems(items, (dialog, which) -> {
            FragmentManager manager = super.getSupportFragmentManager();
            PermissionsUtils.Companion.checkStoragePermissions(manager, result -> {
                if (result) {
                    startPictureSelector();
                    return;
                }
                showOpenSettingsDialog("存储权限被禁用,请去应用设置中开启相关权限!");
            });
        });
        builder.show();
    }

    private void startPictureSelector(){
        // Gallery picker for images only, taking 1 to 9 images filtered by file size. Each chosen
        // item is turned into a path with Tools.getImagePath and passed to the grid adapter.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new ImageFileCompressEngine())
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .setMaxSelectNum(9)
                .setMinSelectNum(1)
                .setFilterMaxFileSize(5120L)
                .setFilterMinFileSize(200L)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                          List<String> reviewUrls = new ArrayList<>();
                          for(LocalMedia localMedia: result){
                              reviewUrls.add(Tools.getImagePath(localMedia));
                          }
                          baseAdapter.onRefresh(reviewUrls,true);
                    }

                    @Override
                    public void onCancel() {
                        UIHelper.log("图片选择被取消.");
                    }
                });
    }

    private void showOpenSettingsDialog(final String remindMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(remindMsg);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", (dialog, which) -> {
            Uri uri = Uri.parse("package:com.lordero.bus.activity");
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the preview started with 10010 and carrying data is used.
        // Its "Urls" list is passed to the grid adapter, and a missing list is ignored.
        if(requestCode == 10010 && resultCode == Activity.RESULT_OK && data != null){ //返回
            ArrayList<String> reviewUrls = data.getStringArrayListExtra("Urls");
            if(reviewUrls != null){
                baseAdapter.onRefresh(reviewUrls,true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 当前页卡编号
     */
    private int oldPosition = 0;
    /**
     * ViewPager 滑动监听 ---- 开始
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // The indicator is driven from the previous page to the new one, and the new page is then
        // remembered for the next swipe.
        this.faceIndicator.playBy(oldPosition, position);
        this.oldPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * ViewPager 滑动监听 ---- 结束
     */

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Saved under the same "recentFace" key that initEmojiData reads, so recent emojis
            // carry over to the next time this screen opens. A failed write is only logged.
            this.recentManager.putCollection("recentFace",this.recentlyEmojiList);
        } catch (IOException e) {
            UIHelper.log(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open emoji panel and stays on this screen. Only when the panel is hidden
        // does back go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && emojiView.isShown()) {
            emojiView.setVisibility(View.GONE);
            switchIb.setImageResource(R.mipmap.icon_face);
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen always resumes with the panel hidden and the emoji icon on switchIb, matching
        // the state that onKeyDown and the confirm button leave.
        emojiView.setVisibility(View.GONE);
        switchIb.setImageResource(R.mipmap.icon_face);
    }
}
