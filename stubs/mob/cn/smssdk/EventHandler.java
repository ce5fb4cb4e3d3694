/*
 * MobTech SMSSDK 中 EventHandler 的替身 (stand-in)：短信验证码事件的回调，由 SMSSDK 替身在后台线程调用。
 */
package cn.smssdk;

public class EventHandler {

    public EventHandler() {
    }

    /**
     * @param event  事件：SMSSDK.EVENT_GET_VERIFICATION_CODE (2) 或 SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE (3)
     * @param result SMSSDK.RESULT_COMPLETE (-1) 成功，SMSSDK.RESULT_ERROR (0) 失败
     * @param data   成功时为事件数据，失败时为 Throwable (message 为 {"status":..,"detail":..} 形式的 JSON)
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
