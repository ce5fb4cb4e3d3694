/*
 * Displays the rider's boarding QR code and links to the bill and recharge screens. On start it
 * asks WaitCarPresenter for the code content and may show a one-off notice dialog; the refresh
 * view asks again. findDataCallBack encodes a successful payload into a 400x400 QR bitmap on a
 * background thread and sets it on the image view. The bill and recharge screens open only for a
 * logged-in user, and the bill screen is chosen by area id.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.WaitCarPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 乘车二维码
 */
public class RideQrCodeActivity extends BaseMvpActivity<IBaseView, WaitCarPresenter> implements IBaseView {
    private ImageButton leftIb;
    private View refreshView;
    private ImageView qrCodeIv;
    private View zhangDanView;
    private View chongZhiView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_ride_qrcode);
    }

    @Override
    public void initViews() {
        zhangDanView = super.findViewById(R.id.activity_ride_qrcode_zhangdan_view);
        chongZhiView = super.findViewById(R.id.activity_ride_qrcode_chongzhi_view);
        refreshView = super.findViewById(R.id.activity_ride_qrcode_refresh_view);
        TextView headerTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        qrCodeIv = (ImageView) super.findViewById(R.id.activity_ride_qr_code_iv);

        leftIb.setImageResource(R.mipmap.back_icon);
        // The request runs while the dialog is up; its answer arrives later in findDataCallBack.
        mPresenter.findRideQrCode();
        headerTv.setText("乘车二维码");
        showFirstTransferDialog();
    }

    private void showFirstTransferDialog() {
        // The flag is kept as a string with default "false", so the notice shows until the user
        // confirms with the box ticked.
        String isShowTransfer = Tools.getBusLiftParam("isShowTransfer", "false");
        if (!Tools.getStringFormatBoolean(isShowTransfer)) {
            View notifView = LayoutInflater.from(this).inflate(R.layout.ride_qr_code_notif_item, null);
            final CheckBox notifyItemCb = (CheckBox) notifView.findViewById(R.id.ride_qr_code_notify_item_cb);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("通告");
            builder.setView(notifView);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the checkbox state only on confirm. An unticked box stores "false", so
                    // the notice appears again next time.
                    Tools.updateBusLiftSp("isShowTransfer", String.valueOf(notifyItemCb.isChecked()));
                }
            });
            // Not cancelable, so the confirm button is the only way to close it and save the
            // choice.
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void initListener() {
        chongZhiView.setOnClickListener(new ClickListener());
        zhangDanView.setOnClickListener(new ClickListener());
        refreshView.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_ride_qrcode_refresh_view) {
            mPresenter.findRideQrCode();
        } else if (v.getId() == R.id.activity_ride_qrcode_zhangdan_view) {
            // Area id 2 opens RsWalletDetailsActivity; any other area keeps
            // MsWalletDetailsActivity.
            Class<?> activityClass = MsWalletDetailsActivity.class;
            if (AreaManager.Companion.getInstance().getAreaId() == 2) {
                activityClass = RsWalletDetailsActivity.class;
            }
            startActivityClass(activityClass);
        } else if (v.getId() == R.id.activity_ride_qrcode_chongzhi_view) {
            startActivityClass(RechargeActivity.class);
        }
    }

    private void startActivityClass(Class<?> activityClass) {
        // Without a login the user is sent to the login screen instead of the target.
        if (UIHelper.checkUserLogin()) {
            Intent intent = new Intent(mActivity, activityClass);
            super.startActivity(intent);
        } else UIHelper.startLoginActivity();
    }

    @Override
    public WaitCarPresenter createPresenter() {
        return new WaitCarPresenter();
    }

    @Override
    public void findDataCallBack(Result res, Object tag) {
        // A payload is drawn only with success status, code 200 and non-empty data. Otherwise code
        // 102 swaps in an error image, and anything else shows a toast and leaves the current
        // image.
        if (res.getStatus() == Constants.SUCCESS && res.getCode() == 200 && !StringUtils.isEmpty(res.getData())) {
            //获取刷新二维码
            new AsyncTask<String, Void, Bitmap>() {
                // Encoding runs on AsyncTask's thread pool, not the default serial executor, so it
                // is not queued behind other tasks. onPostExecute sets the bitmap on the main
                // thread and keeps the old image when encoding returned null.
                protected Bitmap doInBackground(String... params) {
                    return getRideQrCode(params[0]);
                }

                protected void onPostExecute(Bitmap result) {
                    if (result != null) qrCodeIv.setImageBitmap(result);
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res.getData());
        } else if (res.getCode() == 102)
            qrCodeIv.setImageResource(R.mipmap.ride_qrcode_error);
        else UIHelper.showToast(res, "获取乘车码失败,请重试!");
    }

    /**
     * 生成乘车二维码图片
     *
     * @param url 二维码内容
     * @return 二维码图片,生成失败时为null
     */
    public Bitmap getRideQrCode(String url) {
        // Hints: error correction level M, UTF-8 so non-ASCII content encodes, and a quiet-zone
        // margin of one module.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);//设置QR二维码的纠错级别为M
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//编码
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap result = null;
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            // Produces a 400x400 pixel bitmap. A WriterException is only logged and null is
            // returned, which callers must handle.
            result = barcodeEncoder.encodeBitmap(url, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (WriterException e) {
            UIHelper.log("生成二维码失败:" + e.getMessage());
        }
        return result;
    }
}
