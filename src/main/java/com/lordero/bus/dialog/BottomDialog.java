/*
 * Shows a layout at the bottom of the screen as a full-width dialog. The layout id and dim amount
 * are set through chained setters, and show then hands the dialog to the FragmentManager passed to
 * create. onCreateView inflates the layout and gives it to the ViewListener, and onStart stretches
 * the window and dims what lies behind it. The layout id and dim amount survive recreation through
 * the saved state but the listener does not, so a recreated dialog dismisses itself.
 */
package com.lordero.bus.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lordero.bus.activity.R;

/**
 * 从屏幕底部弹出的对话框：内容由布局资源生成，生成后交给 ViewListener 绑定控件。
 * 用法：BottomDialog.create(fm).setViewListener(...).setLayoutRes(...).setDimAmount(...).show()
 */
public class BottomDialog extends DialogFragment {

    /**
     * Bundle keys for the two values that outlive recreation.
     */
    private static final String KEY_LAYOUT_RES = "bottom_layout_res";
    private static final String KEY_DIM = "bottom_dim";
    private static final String TAG = "bottom_dialog";

    /**
     * Set only in create and used by show, so instances meant to be shown must come from create.
     */
    private FragmentManager mFragmentManager;
    @LayoutRes
    private int mLayoutRes;
    /**
     * Default dim when setDimAmount is not called; the window's range runs from 0 for no dimming
     * to 1 for fully dark.
     */
    private float mDimAmount = 0.2f;
    private ViewListener mViewListener;

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.mFragmentManager = manager;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the style applies to its window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
        // Non-null state means the system recreated this fragment, so the setter values are
        // restored from the bundle.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            if (mViewListener == null) {
                // 重建后监听器已丢失，内容无法绑定，直接关闭
                dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the layout set by setLayoutRes or restored in onCreate.
        View view = inflater.inflate(mLayoutRes, container, false);
        if (mViewListener != null) {
            mViewListener.bindView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog window there is nothing to size or dim.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied in onStart because the window exists only after the dialog has been created.
        params.dimAmount = mDimAmount;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // The dim flag is what makes dimAmount take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putFloat(KEY_DIM, mDimAmount);
        super.onSaveInstanceState(outState);
    }

    public BottomDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(@LayoutRes int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dim) {
        mDimAmount = dim;
        return this;
    }

    /**
     * Uses the fixed tag, so the dialog can be found in the manager under that tag.
     */
    public BottomDialog show() {
        show(mFragmentManager, TAG);
        return this;
    }

    /**
     * 对话框内容生成后回调，用于查找和绑定控件
     */
    public interface ViewListener {
        /**
         * Called with the inflated root each time the view is created, before it is returned to
         * the dialog.
         */
        void bindView(View view);
    }
}
