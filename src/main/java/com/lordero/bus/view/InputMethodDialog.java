/*
 * Full-screen input dialog for writing a comment or a reply, with an emoji panel. onAttach sets
 * the host activity and the recent-emoji store, onCreate loads the emoji lists, and onCreateView
 * reads the cId, rId and nickName arguments, binds the views and builds a ViewPager whose pages
 * each hold up to 20 emojis. Tapping an emoji inserts its text at the cursor and moves it to the
 * front of the recent list, which is saved under the "recentFace" key when the view is destroyed.
 * The send action or the confirm button posts the text through the presenter, and findDataCallBack
 * refreshes a BusCircleDetailActivity host and dismisses on success.
 */
package com.lordero.bus.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.FaceGVAdapter;
import com.lordero.bus.adapter.FaceVPAdapter;
import com.lordero.bus.entity.CircleCommentInfo;
import com.lordero.bus.entity.EmojiInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RecentEmojiManager;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InputMethodDialog extends BaseMvpDialog<IBaseView, BusCirclePresenter> implements IBaseView, Handler.Callback, TextView.OnEditorActionListener, View.OnClickListener {

    private EditText contentEt;
    private View emojiView;
    private Button emojiConfirmBt;
    private ViewPager faceViewPager;
    private ImageButton switchIb;
    private EmojiIndicatorView faceIndicator;
    private ArrayList<EmojiInfo> emojiList;
    /**
     * Most recently picked emojis, newest first and capped at 20 entries by insertToRecentList;
     * loaded in initEmoji and written back in onDestroyView.
     */
    private ArrayList<EmojiInfo> recentlyEmojiList;
    private RecentEmojiManager recentManager;
    /**
     * Created in initEmojiFragment on the thread running onCreateView, so the keyboard-polling
     * thread in onClick can post message 1000 back to handleMessage, which changes the emoji
     * view's visibility.
     */
    private Handler mHandler;
    private int cId;
    /**
     * Both come from the arguments with a default of 0 and are sent unchanged with each submit; an
     * rId of 0 also picks the success toast text.
     */
    private int rId;
    private final int rows = 3;
    /**
     * A page is a 7-column by 3-row grid of 21 cells: 20 hold emojis and the last holds the delete
     * button, hence the repeated columns * rows - 1.
     */
    private final int columns = 7;
    /**
     * Reused for every build of the pager and cleared first in initViewPager, so pages are not
     * added twice.
     */
    private final ArrayList<View> viewPagerItems = new ArrayList<>();

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after onAttach, because it reads recentManager, which onAttach creates.
        initEmoji();
        super.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    private void initEmoji() {
        emojiList = EmojiUtils.getEmojiList();
        try {
            // Any failure reading or casting the stored collection falls back to an empty recent
            // list and is only logged, so the dialog still opens.
            if (recentManager.getCollection("recentFace") != null) {
                recentlyEmojiList = (ArrayList<EmojiInfo>) recentManager.getCollection("recentFace");
            } else {
                recentlyEmojiList = new ArrayList<>();
            }
        } catch (Exception e) {
            recentlyEmojiList = new ArrayList<>();
            UIHelper.log("\u521d\u59cb\u5316Emoji\u5931\u8d25!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws; both onAttach overloads set the
        // same fields, so either callback path leaves the dialog ready.
        mActivity = (FragmentActivity) context;
        recentManager = RecentEmojiManager.make(mActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        recentManager = RecentEmojiManager.make(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_method_dialog, container, false);
        // Binds contentEt, so it must come before the requestFocus call below.
        initEmojiFragment(view);
        contentEt.requestFocus();
        // ADJUST_RESIZE shrinks the window above the soft keyboard, keeping the input row visible.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    private void initEmojiFragment(View view) {
        cId = super.getArguments().getInt("cId", 0);
        rId = super.getArguments().getInt("rId", 0);
        // A non-empty nickName turns the hint into a reply hint; with no nickName the layout's own
        // hint stays.
        String name = super.getArguments().getString("nickName");
        faceViewPager = view.findViewById(R.id.face_write_item_vp);
        emojiView = view.findViewById(R.id.comment_pop_emoji_layout);
        switchIb = view.findViewById(R.id.input_method_dialog_switch_ib);
        contentEt = view.findViewById(R.id.input_method_dialog_content_et);
        emojiConfirmBt = view.findViewById(R.id.face_write_item_confirm_bt);
        faceIndicator = view.findViewById(R.id.face_write_item_indicator_view);
        if (!StringUtils.isEmpty(name)) {
            contentEt.setHint("\u56de\u590d:" + name);
        }
        emojiConfirmBt.setOnClickListener(this);
        switchIb.setOnClickListener(this);
        contentEt.setOnClickListener(this);
        contentEt.setOnEditorActionListener(this);
        mHandler = new Handler(this);
        initViews();
    }

    private void initViews() {
        initViewPager(emojiList);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submit();
        }
        // Returning false lets the EditText still run its default handling for the action after
        // submit.
        return false;
    }

    private void submit() {
        String content = contentEt.getText().toString();
        // Empty text shows a toast and sends nothing.
        if (StringUtils.isEmpty(content)) {
            UIHelper.showToast("\u8bf7\u8f93\u5165\u4f60\u60f3\u53d1\u8868\u7684\u8bc4\u8bba!");
            return;
        }
        mPresenter.addPostReplyInfo(cId, rId, content);
    }

    @Override
    public void onClick(View view) {
        // The switch button toggles between keyboard and emoji panel; the panel is shown only
        // after the keyboard has closed, so the two do not stack while the keyboard is closing.
        if (view.getId() == R.id.input_method_dialog_switch_ib) {
            if (emojiView.isShown()) {
                UIHelper.showKeyBoard(contentEt);
                emojiView.setVisibility(View.GONE);
                switchIb.setImageResource(R.mipmap.icon_face);
            } else {
                //尝试显示Emoji和显示键盘
                UIHelper.hideSoftInput(contentEt);
                switchIb.setImageResource(R.mipmap.icon_keybord);
                // The worker thread polls UIHelper.getKeyBoardHeight until it reports 0 or less,
                // then hands off to mHandler so the emoji view is changed on the thread that
                // created it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int height = UIHelper.getKeyBoardHeight(mActivity);
                        while (height > 0) {
                            height = UIHelper.getKeyBoardHeight(mActivity);
                            UIHelper.log("\u952e\u76d8\u9ad8\u5ea6:" + height);
                        }
                        //键盘收起后,显示Emoji View
                        mHandler.sendEmptyMessage(1000);
                    }
                }).start();
            }
        } else if (view.getId() == R.id.input_method_dialog_content_et) {
            // Tapping the text field returns to keyboard mode: the panel is hidden and the
            // keyboard opened only if it is not already showing.
            emojiView.setVisibility(View.GONE);
            switchIb.setImageResource(R.mipmap.icon_face);
            if (!UIHelper.isKeyBoardShow(mActivity)) {
                UIHelper.showKeyBoard(contentEt);
            }
        } else if (view.getId() == R.id.face_write_item_confirm_bt) {
            submit();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1000 is the only message sent to mHandler, by the keyboard-polling thread in onClick.
        if (msg.what == 1000) {
            //尝试显示Emoji
            emojiView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private void initViewPager(ArrayList<EmojiInfo> emojiList) {
        intiIndicator(emojiList);
        viewPagerItems.clear();
        // An empty emoji list gives zero pages and an empty pager.
        for (int i = 0; i < getPagerCount(emojiList); i++) {
            viewPagerItems.add(getViewPagerItem(i, emojiList));
        }
        FaceVPAdapter faceVPAdapter = new FaceVPAdapter(viewPagerItems);
        faceViewPager.setAdapter(faceVPAdapter);
        // The listener remembers the last selected page, so faceIndicator.playBy gets both
        // positions; swiping from page 0 to 1 calls playBy(0, 1).
        faceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //老的角标
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //不用实现
            }

            @Override
            public void onPageSelected(int position) {
                faceIndicator.playBy(oldPosition, position);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //空实现
            }
        });
    }

    private void intiIndicator(ArrayList<EmojiInfo> emojiList) {
        faceIndicator.init(getPagerCount(emojiList));
    }

    private int getPagerCount(ArrayList<EmojiInfo> emojiList) {
        int count = emojiList.size();
        //如果正好最后一页放满
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    private View getViewPagerItem(final int position, final ArrayList<EmojiInfo> emojiList) {
        GridView gridView = (GridView) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.input_face_grid, null);

        /**
         * 注意这里不能直接使用EmojiList,因为在下面的gridView设置adapter中，我们有多添加了一个，如果直接使用EmojiList
         * 会报集合越界异常，因为删除按钮按理说仅仅是个按钮，不属于集合，在EmojiList中不存在。
         * 所以，在这里重新创建一个list,能包含删除按钮，而且不影响到EmojiList，当上拉下拉时仍然完好的显示所有表情
         */
        List<EmojiInfo> subList = new ArrayList<>();
        // Slice bounds for this page: with 45 emojis, page 2 runs from 40 to 60, clamped to 45,
        // giving 5 emojis.
        int startIndex = position * (columns * rows - 1);
        int endIndex = (position + 1) * (columns * rows - 1);
        if (endIndex > emojiList.size()) {
            endIndex = emojiList.size();
        }
        subList.addAll(emojiList.subList(startIndex, endIndex));
        // Pads with nulls up to 20 entries so the delete button lands in the last cell; the
        // 5-emoji page above gets 15 nulls.
        if (subList.size() < columns * rows - 1) {
            for (int i = subList.size(); i < columns * rows - 1; i++) {
                subList.add(null);
            }
        }
        //删除按钮也要占位!
        final EmojiInfo emojiInfo = new EmojiInfo();
        //用删除图标作为删除按钮的区分标示
        emojiInfo.setImageUri(R.mipmap.d_delat);
        // The delete entry sits at index 20, the position the click listener tests for.
        subList.add(emojiInfo);

        //使用Gridview解决
        gridView.setAdapter(new FaceGVAdapter(mActivity, subList));
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果是点击最后一个
                if (position == columns * rows - 1) {
                    //点击了删除按钮
                    onEmojiDelete();
                } else {
                    // A null padding cell reaches onEmojiClick, which then only re-renders the
                    // text, and insertToRecentList, which ignores it.
                    onEmojiClick(subList.get(position));
                    insertToRecentList(subList.get(position));
                }
            }
        });
        return gridView;
    }


    /**
     * 输入框中模拟删除按钮的点击
     */
    private void onEmojiDelete() {
        // A single ACTION_DOWN for KEYCODE_DEL makes the EditText delete before the cursor as a
        // backspace key would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        contentEt.dispatchKeyEvent(event);
    }

    private void displayTextView() {
        String emojiStr = contentEt.getText().toString();
        // Hands the whole current text to EmojiUtils.handlerEmojiText together with contentEt
        // after each emoji insert.
        EmojiUtils.handlerEmojiText(contentEt, emojiStr, mActivity, false);
    }

    public void onEmojiClick(EmojiInfo emojiInfo) {
        // Cursor position where the emoji text goes; a negative value means no cursor, in which
        // case the text is appended.
        int index = contentEt.getSelectionStart();
        if (emojiInfo != null) {
            Editable editable = contentEt.getEditableText();
            if (index < 0) {
                editable.append(emojiInfo.getContent());
            } else {
                editable.insert(index, emojiInfo.getContent());
            }
            // Moves the saved cursor past the inserted text, so inserting a 4-character code at
            // index 3 gives 7 and setSelection below puts the cursor after the emoji once the text
            // is re-rendered.
            index += emojiInfo.getContent().length();
        }
        displayTextView();
        contentEt.setSelection(index);
    }

    /**
     * 插入最近使用表情集合
     */
    private void insertToRecentList(EmojiInfo emojiInfo) {
        if (emojiInfo != null) {
            // An emoji already in the list swaps places with the first entry instead of shifting
            // the others: picking C from [A, B, C] gives [C, B, A].
            if (recentlyEmojiList.contains(emojiInfo)) {
                int index = recentlyEmojiList.indexOf(emojiInfo);
                EmojiInfo firstEmoji = recentlyEmojiList.get(0);
                recentlyEmojiList.set(index, firstEmoji);
                recentlyEmojiList.set(0, emojiInfo);
            } else {
                // A new emoji goes to the front; when the list already holds 20, the last one is
                // dropped first, keeping at most 20.
                if (recentlyEmojiList.size() == 20) {
                    recentlyEmojiList.remove(19);
                }
                recentlyEmojiList.add(0, emojiInfo);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Saves under the same key initEmoji reads, so the recent order carries over to the
            // next opening; a write failure is only logged.
            recentManager.putCollection("recentFace", recentlyEmojiList);
        } catch (IOException e) {
            UIHelper.log(e.getMessage());
        }
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {

        // Success needs a SUCCESS status, code 101 and non-empty data; anything else shows a
        // failure toast and leaves the dialog open with its text.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            // Only refreshes when the host class is assignable from BusCircleDetailActivity; the
            // returned data is parsed as a CircleCommentInfo and passed to the host's onRefresh.
            if (mActivity.getClass().isAssignableFrom(BusCircleDetailActivity.class)) {
                CircleCommentInfo commentInfo = new Gson().fromJson(result.getData(), CircleCommentInfo.class);
                ((BusCircleDetailActivity) mActivity).onRefresh(commentInfo);
            }
            // An rId of 0 selects the comment message, any other value the reply message.
            UIHelper.showToast(rId == 0 ? "\u8bc4\u8bba\u6210\u529f!" : "\u56de\u590d\u6210\u529f!");
            super.dismiss();
        } else {
            UIHelper.showToast(result, "\u53d1\u5e03\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
        }

    }
}
