/*
 * 替身(replacement)：应用后台各服务器(api.bus-service.example:8182/msgj/...、forum.transit.example/Bbs/... 等虚构主机)
 * 的一个小型可运行替代，数据在内存里，由 seed.json 初始化。应用只通过设置到达这里：JVM 标准代理属性
 * (http.proxyHost=127.0.0.1, http.proxyPort=端口)，所以请求行里带着原来的主机名；按请求路径分派，
 * 两个主机路径相同时再按主机区分。表单参数进，{status, code, msg, data} 出(RequestManager 解析的格式)。
 * 同时启动 Netty 推送通道的替代(PushServer，push.example:3213，经 -Djdk.net.hosts.file 指到本机)。
 * 各部分的接口在各自的 *Routes 类里。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** 成功状态，与应用的 Constants.SUCCESS 相同 */
    public static final int SUCCESS = 292;
    public static final int ERROR = 291;

    /** 一个接口 */
    public interface Route {
        Reply handle(Request request);
    }

    /** 收到的请求：主机、路径和参数(查询串与表单合并)；方法、请求头和原样的请求体(表单以外的上传用) */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public String method = "GET";
        public com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();
        public byte[] body = new byte[0];

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        public String param(String key) {
            return params.get(key);
        }

        public int intParam(String key, int defaultValue) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }

    /** 回复：JSON 信封，或原样的字节(图片等静态文件) */
    public static class Reply {
        final int status;
        final int code;
        final String msg;
        final Object data;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        int httpStatus = 200;

        Reply(int status, int code, String msg, Object data) {
            this.status = status;
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(SUCCESS, 101, "", data);
        }

        /** 业务上的失败：status 仍为 292，code 说明原因 */
        public static Reply fail(int code, String msg) {
            return new Reply(SUCCESS, code, msg, null);
        }

        public static Reply error(String msg) {
            return new Reply(ERROR, 0, msg, null);
        }

        public static Reply bytes(byte[] body, String contentType) {
            Reply reply = new Reply(SUCCESS, 101, "", null);
            reply.body = body;
            reply.contentType = contentType;
            return reply;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private PushServer push;

    public StubServer(Store store) {
        this.store = store;
        new StartRoutes(store, gson).register(this);
        new WalletRoutes(store, gson).register(this);
        new AccountRoutes(store).register(this);
        new CommerceRoutes(store, gson).register(this);
        new WaitRoutes(store).register(this);
        new LinesRoutes(store).register(this);
        new CircleRoutes(store, gson).register(this);
        new MessageRoutes(store, gson).register(this);
    }

    public Store store() {
        return store;
    }

    public PushServer push() {
        return push;
    }

    /** 按路径注册；host 不为空时只对该主机生效(两个主机路径相同时用)；path 为 "/*" 时接下该主机的所有路径 */
    public void route(String host, String path, Route route) {
        routes.put(host == null ? path : host + path, route);
    }

    /** 在给定端口启动 HTTP(0 = 任选空闲端口)；pushPort > 0 时同时启动推送通道 */
    public StubServer start(int httpPort, int pushPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        if (pushPort > 0) {
            push = new PushServer(store, gson).start(pushPort);
        }
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (push != null) {
            push.stop();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            String header = exchange.getRequestHeaders().getFirst("Host");
            host = header == null ? "" : header.replaceFirst(":\\d+$", "");
        }
        Request request = new Request(host, uri.getPath());
        parse(uri.getRawQuery(), request.params);
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
        }
        String contentType = request.headers.getFirst("Content-Type");
        if (contentType == null || contentType.contains("form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Route route = routes.get(host + request.path);
        if (route == null) {
            route = routes.get(request.path);
        }
        if (route == null) {
            route = routes.get(host + "/*");
        }
        Reply reply;
        if (route == null) {
            reply = Reply.error("no such endpoint: " + host + request.path);
            reply.httpStatus = 404;
        } else {
            try {
                reply = route.handle(request);
            } catch (RuntimeException e) {
                reply = Reply.error(String.valueOf(e.getMessage()));
                reply.httpStatus = 500;
            }
        }
        byte[] body = reply.body != null ? reply.body : envelope(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String envelope(Reply reply) {
        JsonObject json = new JsonObject();
        json.addProperty("status", reply.status);
        json.addProperty("code", reply.code);
        json.addProperty("msg", reply.msg);
        JsonElement data = gson.toJsonTree(reply.data);
        json.add("data", data);
        return gson.toJson(json);
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** 启动命令：java stubserver.StubServer <http端口> [推送端口]，数据为 seed.json */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18182;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 3213;
        StubServer server = new StubServer(Store.seeded()).start(httpPort, pushPort);
        System.out.println("stub server on 127.0.0.1:" + server.port() + ", push on " + pushPort);
    }
}
