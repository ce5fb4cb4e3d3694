/*
 * MobTech SMSSDK (短信验证码) 的替身 (stand-in)。
 * 真正的 SDK 通过 Mob 的服务器给手机发送验证码并在服务器上校验。该服务没有重建，本替身在本进程内完成同样的事：
 * - getVerificationCode 生成一个随机 4 位验证码，"发送"到替身自己的收件箱 (手机号 -> 最后一次发送的验证码)，
 *   可用 getLastSentCode(phone) 读取 (运行时或测试中代替用户看短信)，并写一行日志；
 * - submitVerificationCode 只接受最后一次发给该手机号的验证码，校验通过后该验证码作废，错误的验证码一律拒绝；
 * - 结果像真实 SDK 一样在后台线程通知已注册的 EventHandler.afterEvent，失败时 data 是 Throwable，
 *   其 message 为 {"status":..,"detail":..,"description":..} 形式的 JSON (状态码与真实 SDK 相同：
 *   603 手机号码不正确，466 验证码为空，468 验证码错误)。
 * 不发送真实短信，不联网。
 */
package cn.smssdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps each sent code until it is verified or replaced by a newer send for the same phone, with
 * no expiry and no send limit, unlike the SMS service.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** 收件箱：手机号 -> 最后一次发送且尚未校验通过的验证码 */
    private static final Map<String, String> inbox = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** 单个后台线程按调用顺序派发事件 */
    private static final ExecutorService dispatcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SMSSDK-event");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * 给手机号发送验证码 (发到替身的收件箱)。
     */
    public static void getVerificationCode(final String country, final String phone) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                if (!isValidPhone(country, phone)) {
                    fireError(EVENT_GET_VERIFICATION_CODE, 603, "请填写正确的手机号码", "手机号码格式不正确");
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                inbox.put(phone, code);
                Log.i(TAG, "短信已发送到 +" + country + " " + phone + "：验证码 " + code);
                // 成功时真实 SDK 的 data 为是否智能验证 (Boolean)
                fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        });
    }

    /**
     * 校验验证码：只有最后一次发给该手机号的验证码能通过，通过后作废。
     */
    public static void submitVerificationCode(final String country, final String phone, final String code) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                if (!isValidPhone(country, phone)) {
                    fireError(EVENT_SUBMIT_VERIFICATION_CODE, 603, "请填写正确的手机号码", "手机号码格式不正确");
                    return;
                }
                if (code == null || code.trim().isEmpty()) {
                    fireError(EVENT_SUBMIT_VERIFICATION_CODE, 466, "校验的验证码为空", "验证码为空");
                    return;
                }
                String sent = inbox.get(phone);
                if (sent == null || !sent.equals(code.trim()) || !inbox.remove(phone, sent)) {
                    fireError(EVENT_SUBMIT_VERIFICATION_CODE, 468, "需要校验的验证码错误", "验证码错误");
                    return;
                }
                HashMap<String, Object> data = new HashMap<>();
                data.put("country", country);
                data.put("phone", phone);
                fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
            }
        });
    }

    /** 替身收件箱中最后一次发给该手机号且尚未使用的验证码，没有时为 null (代替用户查看短信)。 */
    public static String getLastSentCode(String phone) {
        return phone == null ? null : inbox.get(phone);
    }

    private static boolean isValidPhone(String country, String phone) {
        if (phone == null || !phone.matches("\\d+")) {
            return false;
        }
        // 中国大陆手机号：11 位，以 1 开头
        if ("86".equals(country)) {
            return phone.length() == 11 && phone.charAt(0) == '1';
        }
        return phone.length() >= 5 && phone.length() <= 15;
    }

    private static void fireError(int event, int status, String detail, String description) {
        String message;
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("detail", detail);
            json.put("description", description);
            message = json.toString();
        } catch (JSONException e) {
            message = "{\"status\":" + status + ",\"detail\":\"" + detail + "\"}";
        }
        fire(event, RESULT_ERROR, new Throwable(message));
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            try {
                handler.afterEvent(event, result, data);
            } catch (RuntimeException e) {
                Log.e(TAG, "afterEvent failed", e);
            }
        }
    }
}
