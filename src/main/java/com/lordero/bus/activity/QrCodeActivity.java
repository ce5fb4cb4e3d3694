/*
 * Shows a QR code download screen: a fixed layout with a back icon and the header text "二维码下载".
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class QrCodeActivity extends BaseActivity {

    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_qr_code);
    }

    @Override
    public void initViews() {
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText("二维码下载");
    }

    @Override
    public void initListener() {
        // onDelayClick below handles no ids, so this listener triggers no action defined in this
        // class.
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

    }
}
