/*
 * A base activity that asks for runtime permissions one at a time. initViews takes the
 * permission-to-app-op map from the subclass and builds the list of permissions not yet held.
 * requestPermission asks only for the head of that list. onRequestPermissionsResult either shows a
 * rationale dialog or drops the head and moves on. When the list is empty, or the system is older
 * than 6.0, onGranted is called. Subclasses must let initViews run before calling
 * requestPermission, because the pending list is created there.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BasePermissionActivity<V extends IBaseView, T extends BasePresenter<V>> extends
        BaseMvpActivity<V, T>{

    /**
     * Marks results that belong to this class's own requests, so results from other request codes
     * are ignored here.
     */
    private static final int REQUEST_PERMISSION_CODE = 0x66;

    //权限操作集合
    private HashMap<String,String> permissionOps;
    //未获取到的权限
    private List<String> notGainPermLists;

    @Override
    protected void initViews() {
        // Must come before the next line, because getNotGainPermission reads this field and would
        // find it null otherwise.
        permissionOps = getPermissionOps();
        notGainPermLists = getNotGainPermission();
    }

    /**
     * 获取权限与对应操作的集合，由子类实现
     */
    protected abstract HashMap<String, String> getPermissionOps();

    /**
     * 获取未获得的权限
     */
    private List<String> getNotGainPermission(){
        // Stays empty below 6.0 or when the subclass returns no map, so requestPermission then
        // goes straight to onGranted.
        List<String> tempList = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(permissionOps!=null){
               for(String key:permissionOps.keySet()){
                   // A key is kept only when the check against its app-op name fails. Iteration
                   // follows HashMap order, so the request order is not the insertion order.
                   if(!(UIHelper.isGetPermission(key,permissionOps.get(key))))
                       tempList.add(key);
               }
            }
        }
        return tempList;
    }

    /**
     * 请求权限
     */
    protected void requestPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){ //系统版本大于6.0权限才需要动态申请
            if(notGainPermLists.size()>0){
                // Only the first pending permission is requested. The rest wait until its result
                // arrives and requestNextPermission removes it.
                ActivityCompat.requestPermissions(this, new String[]{notGainPermLists.get(0)}, REQUEST_PERMISSION_CODE);
            }else{
                // An empty list means nothing is left to ask for.
                onGranted();
            }

        }else{
            onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permissionName;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only a real denial with non-empty arrays leads to the rationale branch. Null or
            // empty arrays are treated like a grant and the chain moves on.
            if (grantResults != null && grantResults.length > 0 && permissions != null && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) { // 没有获取到权限
                // This is false after "don't ask again", so in that case the permission is skipped
                // instead of showing the dialog again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(BasePermissionActivity.this, permissions[0])) { // 用户曾经拒绝过该权限，现在需要给用户提示
                    // Maps four known permissions to a display name for the dialog. Any other
                    // permission gets a generic word.
                    if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                        permissionName = "存储";
                    }else if(android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])){
                        permissionName = "定位";
                    }else if(android.Manifest.permission.READ_PHONE_STATE.equals(permissions[0])){
                        permissionName = "读取手机状态";
                    }else if(android.Manifest.permission.CAMERA.equals(permissions[0])){
                        permissionName = "相机";
                    }else{
                        permissionName = "该";
                    }
                    //向用户解释为何需要此权限
                    showPermissionRationaleDialog(String.format(super.getString(R.string.perm_rat_title), permissionName));
                } else {
                    //进行下一个权限的申请
                    requestNextPermission();
                }
            } else {
                requestNextPermission();
            }
        }
    }

    /**
     * 权限提示对话框
     */
    private void showPermissionRationaleDialog(String title){
        // The dialog cannot be cancelled, so the user must press one of the two buttons, and each
        // button continues the chain.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setCancelable(false);
        // "Later" gives up on the current permission and moves to the next one.
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消不处理继续下一个权限
                requestNextPermission();
            }
        });
        // The head is not removed here, so "open now" asks for the same permission again. This can
        // repeat until it is granted, blocked or put off.
        builder.setPositiveButton("马上开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //再次申请当前权限
                requestPermission();
            }
        });
        builder.show();
    }

    private void requestNextPermission(){
        // The guard keeps remove(0) from throwing when the list is already empty.
        // requestPermission then reaches onGranted.
        if(notGainPermLists.size()>0){
            notGainPermLists.remove(0);
        }
        requestPermission();
    }
    
    /**
     * Runs when nothing is left to request, even if some permissions were denied along the way, so
     * subclasses must still check what they hold.
     */
    protected abstract void onGranted();

}
