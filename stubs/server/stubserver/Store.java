/*
 * 替身服务器(stubs/server)的内存数据：由 seed.json 初始化(两个地区、线路与站点和车辆、几个用户、地点、
 * 参数、活动、广告)，运行中各接口在这里读写。高德替身的地点与线路取自同一个文件。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {

    public final JsonObject seed;
    /** 客户端上传的搜索地址记录与线路站点记录 */
    public final List<JsonElement> searchAddresses = new ArrayList<>();
    public final List<JsonElement> searchLineSites = new ArrayList<>();
    /** 当前版本信息；为 null 时表示客户端已是最新 */
    public JsonObject version;

    public Store(JsonObject seed) {
        this.seed = seed;
        this.version = seed.has("version") && seed.get("version").isJsonObject() ? seed.getAsJsonObject("version") : null;
    }

    /** 读取类路径上的 stubserver/seed.json */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed.json not found on the class path", e);
        }
    }

    public JsonArray array(String name) {
        return seed.getAsJsonArray(name);
    }

    public JsonObject object(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public synchronized JsonObject userByPhone(String phone) {
        for (JsonElement e : array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("phone").getAsString().equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized JsonObject userById(int id) {
        return find(array("users"), "id", id);
    }

    public JsonObject stop(int id) {
        return find(array("stops"), "s_id", id);
    }

    /** 线路某方向的站点：state 0 上行(按 stops 顺序)，1 下行(倒序) */
    public List<JsonObject> stopsOf(JsonObject line, int state) {
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement id : line.getAsJsonArray("stops")) {
            stops.add(stop(id.getAsInt()));
        }
        if (state == 1) {
            java.util.Collections.reverse(stops);
        }
        return stops;
    }

    /** 线路：按 l_id 或 l_copy_id 找；没有时为 null */
    public JsonObject line(String key, int value) {
        return find(array("lines"), key, value);
    }

    /** 数组里 key 的值为 value 的第一条；没有时为 null */
    public static JsonObject find(JsonArray array, String key, int value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * 线路某方向车辆的位置(BusInfo)：种子里 index 为车辆所在站在该方向站序中的位置(0 起)，arrive 为 0 时
     * 已驶离该站、在去下一站的路上(坐标取两站中点)。回给应用的 index 与站点的 index 一样从 1 起。
     */
    public synchronized JsonArray busInfos(JsonObject line, int state) {
        List<JsonObject> stops = stopsOf(line, state);
        JsonArray buses = new JsonArray();
        for (JsonElement b : line.getAsJsonArray("buses")) {
            JsonObject bus = b.getAsJsonObject();
            if (bus.get("state").getAsInt() != state) {
                continue;
            }
            int index = bus.get("index").getAsInt();
            boolean arrived = !bus.has("arrive") || bus.get("arrive").getAsInt() == 1;
            JsonObject stop = stops.get(index);
            JsonObject next = arrived || index + 1 >= stops.size() ? stop : stops.get(index + 1);
            JsonObject info = new JsonObject();
            info.addProperty("b_id", bus.get("b_id").getAsInt());
            info.addProperty("l_copy_id", line.get("l_copy_id").getAsInt());
            info.addProperty("b_plate_num", bus.get("b_plate_num").getAsString());
            info.addProperty("b_driver", bus.get("b_driver").getAsString());
            info.addProperty("index", index + 1);
            info.addProperty("state", state);
            info.addProperty("isArriveSite", arrived ? 1 : 0);
            info.addProperty("b_latitude", (stop.get("latitude").getAsDouble() + next.get("latitude").getAsDouble()) / 2);
            info.addProperty("b_longitude", (stop.get("longitude").getAsDouble() + next.get("longitude").getAsDouble()) / 2);
            info.addProperty("b_sd", 0);
            buses.add(info);
        }
        return buses;
    }

    /** 所有车辆前进半站：到站的驶离，在路上的到达下一站；到终点后回到起点站 */
    public synchronized void advanceBuses() {
        for (JsonElement e : array("lines")) {
            JsonObject line = e.getAsJsonObject();
            int count = line.getAsJsonArray("stops").size();
            for (JsonElement b : line.getAsJsonArray("buses")) {
                JsonObject bus = b.getAsJsonObject();
                int index = bus.get("index").getAsInt();
                boolean arrived = !bus.has("arrive") || bus.get("arrive").getAsInt() == 1;
                if (arrived && index < count - 1) {
                    bus.addProperty("arrive", 0);
                } else {
                    bus.addProperty("index", arrived ? 0 : index + 1);
                    bus.addProperty("arrive", 1);
                }
            }
        }
    }

    /** 新的公交圈消息(点赞、关注、回复)：按用户 id 取出后清空 */
    public synchronized JsonArray takeCircleNews(int uid) {
        JsonObject news = seed.getAsJsonObject("circleNews");
        JsonArray list = news == null ? null : news.getAsJsonArray(String.valueOf(uid));
        JsonArray result = list == null ? new JsonArray() : list.deepCopy();
        if (list != null) {
            news.add(String.valueOf(uid), new JsonArray());
        }
        return result;
    }

    /** 在记录数组(没有时建一个空的)后追加一条：下一个 id、用户 id 与时间，其余字段由调用者填 */
    public synchronized JsonObject addRecord(String name, int userId, String time) {
        if (!seed.has(name)) {
            seed.add(name, new JsonArray());
        }
        JsonArray records = array(name);
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId(records));
        record.addProperty("userId", userId);
        record.addProperty("time", time);
        records.add(record);
        return record;
    }

    /** 记录时间的格式 "yyyy-MM-dd HH:mm:ss" */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    public static int nextId(JsonArray records) {
        int max = 0;
        for (JsonElement e : records) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
