/*
 * Defines the lifecycle template every page follows and the two debounced listener types that
 * pages attach. Because initViews runs right after onMyCreate, a subclass must set its content
 * view in onMyCreate before any findViewById call. initListener can rely on the views that
 * initViews looked up.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.listener.NoDoubleItemClickListener;

/**
 * 所有页面的基类: onCreate 里依次调用 onMyCreate(设置布局) -> initViews -> initListener,
 * 点击事件经过防重复点击后交给 onDelayClick / onDelayItemClick, 公共头部的返回按钮关闭页面
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set before onMyCreate, so subclass code and inner listeners can use it as the Activity from
     * the first hook on.
     */
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        onMyCreate(savedInstanceState);
        initViews();
        initListener();
    }

    /**
     * 设置布局等创建工作
     */
    protected abstract void onMyCreate(Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 设置监听
     */
    protected abstract void initListener();

    /**
     * 防重复点击后的点击事件
     */
    protected abstract void onDelayClick(View v);

    /**
     * 防重复点击后的列表点击事件, 需要的页面自己重写
     */
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * An inner, not static, class so it can call finish and the outer page's onDelayClick; the
     * debounce itself lives in NoDoubleClickListener.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // 公共头部的返回按钮: 各页面只给它设了监听, 都不处理它, 这里统一关闭页面
            if (v.getId() == R.id.header_layout_left_operate_ib) {
                finish();
            } else {
                onDelayClick(v);
            }
        }
    }

    /**
     * Routes a debounced list item click to onDelayItemClick, which does nothing unless the page
     * overrides it.
     */
    public class ClickItemListener extends NoDoubleItemClickListener {

        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDelayItemClick(parent, view, position, id);
        }
    }
}
