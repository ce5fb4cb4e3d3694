/*
 * Reacts to two push-SDK broadcasts whose extra carries a JSON payload, which is parsed into a
 * Result. A tapped notification opens the app or routes the Result through UIHelper. A received
 * notification is re-broadcast on Constants.JPUSH_ACTION with the Result under the key result.
 * Empty or unparsable payloads are ignored.
 */
package com.lordero.bus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordero.bus.entity.Result;
import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.SystemUtils;
import com.lordero.bus.utils.UIHelper;

import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        //点击
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String str = bundle.getString("cn.jpush.android.EXTRA");
            if (!StringUtils.isEmpty(str)) {
                Result result = getResult(str);
                if (result != null) {
                    startActivity(result, context);
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {//接收
            String str = bundle.getString("cn.jpush.android.EXTRA");
            if (!StringUtils.isEmpty(str)) {
                Result result = getResult(str);
                if (result != null) {
                    Intent filterIntent = new Intent(Constants.JPUSH_ACTION);
                    filterIntent.putExtra("result", result);
                    context.sendBroadcast(filterIntent);
                }
            }
        }
    }

    /**
     * Missing fields fall back to the optInt and optString defaults, so {"result":"x"} becomes
     * code 0 with result x. Only text that is not a JSON object yields null.
     */
    private Result getResult(String str) {
        try {
            JSONObject object = new JSONObject(str);
            int code = object.optInt("code");
            String result = object.optString("result");
            return new Result(code, result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the app is not running, its launch intent is started with NEW_TASK, which is required
     * when starting an activity from a receiver context, and the Result travels as the extra
     * result.
     */
    private void startActivity(Result result, Context context) {
        if (SystemUtils.isAppAlive(context, "com.lordero.bus.activity")) {
            UIHelper.startPushCollectorSkip(result);
        } else {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lordero.bus.activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("result", result);
            context.startActivity(intent);
        }
    }
}
