/*
 * Scans a QR code through the camera preview and acts on the decoded text. The camera is opened
 * only once the preview surface exists: onResume opens it at once if hasSurface is set, otherwise
 * registers this activity as the SurfaceHolder callback so surfaceCreated opens it, and onPause
 * stops the decode handler and closes the camera driver. Decoded text starting with "http" opens
 * in a web page; any other text goes to a presenter request chosen by the intent's type. The
 * presenter's reply comes back through findDataCallBack, which routes by tag to a result screen or
 * a toast.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.lordero.bus.activity.commerce.OrderConfirmationActivity;
import com.lordero.bus.entity.GetOnBusResult;
import com.lordero.bus.entity.MerchantInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.listener.PermissionsResultListener;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.CaptureMicaPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.PermissionsUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.zxing.camera.CameraManager;
import com.lordero.bus.zxing.decoding.CaptureActivityHandler;
import com.lordero.bus.zxing.decoding.InactivityTimer;
import com.lordero.bus.zxing.view.ViewfinderView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * 功能:二维码扫描识别界面
 */
public class CaptureMicaActivity extends BaseMvpActivity<IBaseView,CaptureMicaPresenter> implements IBaseView, SurfaceHolder.Callback, CaptureActivityHandler.CaptureListener {
    /**
     * Created in initCamera, set to null in onPause so the next resume builds a fresh one;
     * getHandler hands it to the capture code.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; set in surfaceCreated, cleared in surfaceDestroyed,
     * read by onResume to choose between opening the camera now or waiting.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private Button flashLightBt;

    private SurfaceView surfaceView;
    private ViewGroup bannerView;
    private ImageButton leftIb;

    /**
     * Selects what a non-link scan does: 1 sends a boarding request, 2 looks up a merchant; any
     * other value makes such a scan do nothing further.
     */
    private int type;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture_mica);
    }

    @Override
    protected void initViews() {
        viewfinderView = (ViewfinderView) findViewById(R.id.activity_capture_mica_scanner_view);
        flashLightBt = (Button) findViewById(R.id.activity_capture_mica_flash_light_bt);
        surfaceView = (SurfaceView) findViewById(R.id.activity_capture_mica_preview_view);
        bannerView = (ViewGroup) findViewById(R.id.activity_capture_mica_banner_view);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView headerTv = (TextView) findViewById(R.id.header_layout_content_tv);
        // Defaults to 1, the boarding request, when the intent carries no "type".
        type = getIntent().getIntExtra("type",1);
        UIHelper.initBanner(this, bannerView);
        inactivityTimer = new InactivityTimer(this);
        leftIb.setImageResource(R.mipmap.back_icon);
        // CameraManager.get is used by initCamera, onPause and the flashlight button, so this init
        // has to have happened before any of them.
        CameraManager.init(getApplication());
        requestCameraPermission();
        headerTv.setText(R.string.app_name);
    }

    private void requestCameraPermission() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If camera permission is refused, a settings dialog is shown instead of scanning.
        PermissionsUtils.Companion.checkCameraPermissions(fragmentManager, new PermissionsResultListener() {
            @Override
            public void checkPermissionsResult(boolean isEnable) {
                if(!isEnable){
                    showOpenSettingsDialog("相机权限被禁用,请去应用设置中开启相关权限!");
                }
            }
        });
    }

    private void showOpenSettingsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Not cancelable, so the user must choose: cancel finishes the activity, settings opens
        // the app's settings page while this screen stays open.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UIHelper.startAppSettings(mActivity);
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // With a surface already present the camera opens right away; otherwise opening waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type is set for camera preview on older platform versions; newer
            // versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped before the camera driver is closed below, and nulled
            // so initCamera creates a new one on the next resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String result = rawResult.getText();
        // An empty decode shows a toast and closes the scanner.
        if (StringUtils.isEmpty(result)) {
            UIHelper.showToast("扫码失败,请稍后重试!");
            finish();
        }else{
            // The "http" prefix matches both http and https links.
            if(result.startsWith("http")){
                Intent intent = new Intent(mActivity,NetWebActivity.class);
                WebInfo webInfo = new WebInfo("巴士生活", result);
                intent.putExtra("webInfo",webInfo);
                startActivity(intent);
                finish();
            }else{
                if(type == 1){
                    String upCarNumber = getIntent().getStringExtra("upCarNumber");
                    // Sends the scanned code with the intent's "upCarNumber"; the reply arrives in
                    // findDataCallBack tagged "sweepTheCodeOn".
                    mPresenter.sweepTheCodeOn(result,upCarNumber);
                }else if(type == 2){
                    // The reply arrives in findDataCallBack tagged "findMerchantInfo".
                    mPresenter.findMerchantInfo(result);
                }
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Failures to open the camera are swallowed: the method returns before a handler
            // exists, so no decoding takes place.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so repeated calls do not start a second one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    @Override
    public void initListener() {
        flashLightBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        switch (v.getId()) {
            case R.id.activity_capture_mica_flash_light_bt:
                // The torch state is read from the button's label: if it shows the open-flashlight
                // text the torch is switched on, otherwise off, and onTorchOn/onTorchOff swap the
                // label so the next tap toggles back.
                String text = ((TextView) v).getText().toString();
                if ("点击打开手电筒".equals(text)) {
                    CameraManager.get().openFlashlight();
                    onTorchOn();
                } else {
                    CameraManager.get().closeFlashlight();
                    onTorchOff();
                }
                break;
        }
    }

    private void onTorchOn() {
        flashLightBt.setText("点击关闭手电筒");
        Drawable icon = ContextCompat.getDrawable(this,R.mipmap.icon_flash_light_sel);
        flashLightBt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null,
                null);
    }

    public void onTorchOff() {
        flashLightBt.setText("点击打开手电筒");
        Drawable icon = ContextCompat.getDrawable(this,R.mipmap.icon_flash_light);
        flashLightBt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null,
                null);
    }

    @Override
    public void findDataCallBack(com.lordero.bus.entity.Result resultValue, Object object) {
        if("sweepTheCodeOn".equals(resultValue.getTag())){
            if(resultValue.getStatus() == Constants.SUCCESS){
                // Code 101 with data parses the boarding details and passes them to the success
                // screen; code 102 opens the price-error screen; any other code, or a failed
                // status, opens the scan-error screen. Every branch finishes this activity.
                if(resultValue.getCode() == 101 && !StringUtils.isEmpty(resultValue.getData())){
                    Gson gson = new Gson();
                    GetOnBusResult busResult = gson.fromJson(resultValue.getData(),GetOnBusResult.class);
                    Intent intent = new Intent(this, GetOnBusSuccessActivity.class);
                    intent.putExtra("redPacket", busResult.getRedStation());
                    intent.putExtra("upCarNumber", busResult.getPno());
                    intent.putExtra("upTime", busResult.getFndt());
                    intent.putExtra("carNo",busResult.getCarno());
                    startActivity(intent);
                    finish();
                }else if(resultValue.getCode() == 102){
                    startActivity(new Intent(this, GetOnBusPriceErrorActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(this, GetOnBusScanErrorActivity.class));
                    finish();
                }
            }else{
                startActivity(new Intent(this, GetOnBusScanErrorActivity.class));
                finish();
            }
        }else if("findMerchantInfo".equals(resultValue.getTag())){
            if(resultValue.getStatus() == Constants.SUCCESS && resultValue.getCode() == 101) {
                Gson gson = new Gson();
                // Gson returns null for null or empty input, which the check below turns into an
                // invalid-scan toast.
                MerchantInfo merchantInfo = gson.fromJson(resultValue.getData(), MerchantInfo.class);
                if(merchantInfo != null){
                    // Only merchant status 1 leads to order confirmation with the merchant's id
                    // and name; any other status shows a not-started toast.
                    if(merchantInfo.getStatus() == 1){
                        Intent intent = new Intent(this, OrderConfirmationActivity.class);
                        intent.putExtra("mId",merchantInfo.getId());
                        intent.putExtra("mName",merchantInfo.getMname());
                        startActivity(intent);
                        finish();
                    }else{
                        UIHelper.showToast(resultValue, "活动暂未开始!");
                        finish();
                    }
                }else{
                    UIHelper.showToast(resultValue, "无效的扫码!");
                    finish();
                }
            }else{
                UIHelper.showToast(resultValue, "无效的扫码!");
                finish();
            }
        }else{
            // A reply with an unknown tag is treated as an invalid scan.
            UIHelper.showToast(resultValue, "无效的扫码!");
            finish();
        }
    }

    /**
     * 创建具体子类继承的P层
     */
    @Override
    public CaptureMicaPresenter createPresenter() {
        return new CaptureMicaPresenter();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against the surface callback opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers the callback and waits instead of opening a
        // camera with no surface.
        hasSurface = false;
    }

    private void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as scan feedback.
        vibrator.vibrate(200);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
}
