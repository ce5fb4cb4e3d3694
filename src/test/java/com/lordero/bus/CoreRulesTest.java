/*
 * Checks two rules the pages rely on: a RequestManager callback arrives on the main looper
 * carrying the tag it was built with, and it still arrives once the StubServer has been stopped.
 * post drives one asynchronous request and asserts both rules before returning the Result. The
 * test calls it twice, first against a running server and then after stopping it.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * 各页面依赖的规则：请求回调总在主线程、服务器不通时也回调
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The Result and the callback's looper are kept in one-element arrays because the lambda can
     * only write through effectively final references.
     */
    private static Result post(String url, List<NormalParam> params) {
        Result[] result = new Result[1];
        Looper[] looper = new Looper[1];
        new RequestManager("tag", r -> {
            result[0] = r;
            looper[0] = Looper.myLooper();
        }).postAsync(url, params);
        // The outcome of waitFor is not asserted here; if no callback comes within 10000 ms,
        // looper[0] stays null and the assertSame below fails.
        waitFor(() -> result[0] != null, 10000);
        assertSame(Looper.getMainLooper(), looper[0]);
        assertEquals("tag", result[0].getTag());
        return result[0];
    }

    @Test
    public void requestsParseTheEnvelopeAndStillCallBackWhenTheServerIsDown() throws IOException {
        StubServer server = BusTestSupport.startServer();
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("phone", "13800000002"));
        Result ok = post("http://api.bus-service.example:8182/msgj/init_data", params);
        assertEquals(292, ok.getStatus());
        assertEquals(101, ok.getCode());
        // data 以文本交给调用方
        assertEquals(true, ok.getData().contains("\"nickname\":\"眉山小李\""));
        // Stopping the server before the second post is what sends that call down the
        // unreachable-server path, which must still call back with status 291.
        server.stop();

        Result down = post("http://api.bus-service.example:8182/msgj/init_data", params);
        assertEquals(291, down.getStatus());
    }
}
