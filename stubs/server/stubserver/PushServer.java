/*
 * 替身服务器：Netty 推送通道(push.example:3213)的替代。帧为 UTF-8 JSON，以 "$_$" 结尾。
 * 建立通道(msgType 3)回 4；心跳(1)回 1；订阅(2，tag 为逗号分隔的 l_copy_id_state_areaId)记在连接上，
 * 并立即推送这些线路方向的车辆位置；之后每次 tick() 车辆前进半站，再推给订阅了的连接(msgType 0，
 * content 为 LineBusInfos 的 JSON 文本，tag 为 l_copy_id_state)。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushServer {

    private static final String DELIMITER = "$_$";

    private final Store store;
    private final Gson gson;
    private final Set<Connection> connections = new CopyOnWriteArraySet<>();
    private ServerSocket serverSocket;
    private ScheduledExecutorService timer;

    PushServer(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    PushServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Connection c = new Connection(serverSocket.accept());
                    connections.add(c);
                    // stop() 在接受与加入之间关掉了通道时，这个连接不会被它关掉，这里关掉
                    if (serverSocket.isClosed()) {
                        c.close();
                        return;
                    }
                    new Thread(c::read, "push-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "push-tick");
            t.setDaemon(true);
            return t;
        });
        // 车辆每 stub.pushTick 秒(默认 15)前进一次；0 表示只在调用 tick() 时前进(测试用)
        int period = Integer.getInteger("stub.pushTick", 15);
        if (period > 0) {
            timer.scheduleAtFixedRate(this::tick, period, period, TimeUnit.SECONDS);
        }
        return this;
    }

    void stop() {
        timer.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    /** 车辆前进半站(到站 → 驶离 → 到下一站，到终点后从头开始)，再推给订阅者 */
    public void tick() {
        store.advanceBuses();
        for (Connection c : connections) {
            c.pushAll();
        }
    }

    /** 一条线路某方向的车辆位置 LineBusInfos；没有这条线路时返回 null */
    JsonObject lineBusInfos(int copyId, int state) {
        JsonObject line = store.line("l_copy_id", copyId);
        if (line == null) {
            return null;
        }
        JsonObject infos = new JsonObject();
        infos.addProperty("tag", copyId + "_" + state);
        infos.addProperty("pushTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        infos.add("busInfos", store.busInfos(line, state));
        return infos;
    }

    private class Connection {
        final Socket socket;
        final Set<String> tags = new CopyOnWriteArraySet<>();
        String clientId = "";

        Connection(Socket socket) {
            this.socket = socket;
        }

        void read() {
            try (InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    frame.write(b);
                    String text = frame.toString(StandardCharsets.UTF_8);
                    if (text.endsWith(DELIMITER)) {
                        frame.reset();
                        onFrame(text.substring(0, text.length() - DELIMITER.length()));
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            } finally {
                close();
            }
        }

        void onFrame(String text) {
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            int msgType = msg.has("msgType") ? msg.get("msgType").getAsInt() : -1;
            if (msg.has("clientId")) {
                clientId = msg.get("clientId").getAsString();
            }
            if (msgType == 3) {
                send(message(4));
            } else if (msgType == 1) {
                send(message(1));
            } else if (msgType == 2) {
                tags.clear();
                String tag = msg.has("tag") ? msg.get("tag").getAsString() : "";
                for (String t : tag.split(",")) {
                    if (!t.isEmpty()) {
                        tags.add(t);
                    }
                }
                pushAll();
            }
        }

        /** 给每个订阅的线路方向推一帧 */
        void pushAll() {
            for (String tag : tags) {
                String[] parts = tag.split("_");
                if (parts.length < 2) {
                    continue;
                }
                JsonObject infos;
                try {
                    infos = lineBusInfos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (infos != null) {
                    JsonObject push = message(0);
                    push.addProperty("content", gson.toJson(infos));
                    send(push);
                }
            }
        }

        JsonObject message(int msgType) {
            JsonObject msg = new JsonObject();
            msg.addProperty("clientId", clientId);
            msg.addProperty("msgType", msgType);
            msg.addProperty("sourceType", 0);
            return msg;
        }

        synchronized void send(JsonObject msg) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((gson.toJson(msg) + DELIMITER).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
