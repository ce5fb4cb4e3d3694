/*
 * 极光推送 (JPush) SDK 的替身 (stand-in)。
 * 真正的 JPush 把标签/别名上报给极光的推送服务器；该服务没有重建，所以这里只把最后一次设置的
 * 标签和别名保存在本进程的静态变量里 (可由 getTags/getAlias 读取)，不联网、不推送。
 * 只包含项目调用的成员：setTags / setAlias / deleteAlias。
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Set<String> tags = Collections.emptySet();
    private static String alias;

    /** 设置标签 (覆盖之前的标签)，sequence 为调用方的请求序号。 */
    public static synchronized void setTags(Context context, int sequence, Set<String> tagSet) {
        tags = tagSet == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tagSet));
    }

    /** 设置别名 (覆盖之前的别名)。 */
    public static synchronized void setAlias(Context context, int sequence, String aliasName) {
        alias = aliasName;
    }

    /** 删除别名。 */
    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** 最后一次设置的标签 (替身的读取方法)。 */
    public static synchronized Set<String> getTags() {
        return tags;
    }

    /** 当前别名，未设置或已删除时为 null (替身的读取方法)。 */
    public static synchronized String getAlias() {
        return alias;
    }
}
