/*
 * Shows a loading dialog in dialog_fragment_style with a transparent window background and a title
 * supplied by the caller's arguments.
 */
package com.lordero.bus.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;

public class LoadingDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);

        //将背景设置为透明(去除黑色背景)
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView loadingTitleTv = view.findViewById(R.id.dialog_loading_title_tv);
        // strId must be a string resource id in the arguments; a missing key reads as 0, which
        // setText(int) cannot resolve, and absent arguments leave getArguments returning null.
        loadingTitleTv.setText(getArguments().getInt("strId"));
        return view;
    }

}
