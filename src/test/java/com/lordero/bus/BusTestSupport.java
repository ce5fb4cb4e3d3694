/*
 * Provides the helpers the Robolectric tests share. startServer runs a freshly seeded stub server
 * on a free HTTP port, plus a push port, and points the JVM-wide HTTP proxy at it, so the app's
 * HTTP requests reach the stub. logIn copies a stub user into the app's UserManager. waitFor pumps
 * the main looper until a condition holds. nextStartedActivity and launch turn the intents the app
 * records into real activities. exitStatusOf catches System.exit calls through a temporary
 * SecurityManager.
 */
package com.lordero.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * 测试共用：在本进程里起替身服务器(HTTP 任选空闲端口，推送 3213)，应用经 JVM 代理属性到达它；
 * 主线程消息循环的推进与等待；按应用发出的 Intent 启动下一个页面。
 */
public final class BusTestSupport {

    /** 应用连 push.example:3213；-Dstub.pushPort=0 时不起推送通道(几个测试进程同时运行时用) */
    public static final int PUSH_PORT = Integer.getInteger("stub.pushPort", 3213);

    private BusTestSupport() {
    }

    /** 起一个新数据的替身服务器，并把 HTTP 代理指向它 */
    public static StubServer startServer() throws IOException {
        // Port 0 asks the system for any free HTTP port; the actual port is read back through
        // port().
        StubServer server = new StubServer(Store.seeded()).start(0, PUSH_PORT);
        // These properties are JVM-wide. Each startServer call redirects proxied HTTP to the
        // newest server, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** 起替身服务器，应用处在已同意条款、已选眉山(地区 1)的状态 */
    public static StubServer startServerInMeishan() throws IOException {
        StubServer server = startServer();
        // These settings skip the compliance prompt and area choice, so a test can start on the
        // main screens directly.
        Tools.updateBusLiftSp("complianceAuth", "true");
        AreaManager.Companion.getInstance().setAreaId(1);
        return server;
    }

    /** 以替身服务器上这个手机号的用户登录：存下的用户与登录成功后应用存下的相同 */
    public static UserInfo logIn(StubServer server, String phone) {
        // The user is parsed from the stub store's current JSON, so a later edit to the store
        // reaches the app only after logIn is called again.
        UserInfo user = new Gson().fromJson(server.store().userByPhone(phone), UserInfo.class);
        UserManager.Companion.getInstance().setUserInfo(user);
        return user;
    }

    /** 推进主线程，直到条件成立；超时则返回 false */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs posted work. Sleeping between checks lets background
            // threads finish their requests.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last pump and check after the deadline, so a condition that becomes true right at
        // the timeout still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** 运行 action，截下其中的 System.exit：返回退出码；没有调用 System.exit 时返回 null */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        // The array lets the anonymous SecurityManager record the exit code it intercepts.
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException with no recorded code did not come from an exit, so it is
            // rethrown.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // The previous manager is restored in finally, even if action throws.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** 应用最近发出的启动页面的 Intent(取出后清掉)；没有则为 null */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 按 Intent 启动它指向的页面 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The cast is unchecked: the caller's T must match the component the intent names, or
            // a ClassCastException follows when the result is used.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
