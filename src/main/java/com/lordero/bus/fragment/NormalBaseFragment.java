/*
 * Base for fragments that build their views once the activity exists and load or pause content as
 * they become visible or hidden. onActivityCreated calls initViews, then applies the current
 * visibility. setUserVisibleHint records visibility and applies it again, calling loadData when
 * visible and fragmentHide when not, but only after the view exists. The inner listeners forward
 * clicks to the onDelayClick and onDelayItemClick hooks.
 */
package com.lordero.bus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lordero.bus.activity.R;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.listener.NoDoubleItemClickListener;
import com.lordero.bus.utils.UIHelper;

public abstract class NormalBaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    private boolean isVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException.
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    protected void initActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        visibleOperate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        visibleOperate();
    } 

    protected abstract void initViews(View root);

    private void visibleOperate() {
        // setUserVisibleHint can arrive before the view is created; returning here loses nothing
        // because onActivityCreated applies the recorded visibility afterwards.
        if (getView() == null) {
            return;
        }
        // This runs on every visibility change, so loadData may be called many times and
        // subclasses must guard against repeat loads.
        if (isVisible) {
            loadData();
        } else {
            fragmentHide();
        }
    }

    protected void setBarStatus(View root) {
        ViewGroup headerTitleLayout = root
                .findViewById(R.id.header_content_layout);
        // The root must contain header_content_layout; the status view is inserted at index 0,
        // ahead of the existing header children.
        headerTitleLayout.addView(UIHelper.createStatusView(0), 0);
    }

    protected void loadData() {
    }

    protected void onDelayClick(View v) {
    }

    protected void fragmentHide() {

    }

    protected void initListener(){

    }

    public void onDelayItemClick(AdapterView<?> parent, View view, int position,
                                 long id) {
        UIHelper.log("listView item click");
    }

    public class ClickListener extends NoDoubleClickListener{
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }

    public class ClickItemListener extends NoDoubleItemClickListener{
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDelayItemClick(parent,view,position,id);
        }
    }
}
