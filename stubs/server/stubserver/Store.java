/*
 * 替身服务器(stubs/server)的内存数据：由 seed.json 初始化(两个地区、线路与站点和车辆、几个用户、地点、
 * 参数、活动、广告)，运行中各接口在这里读写。高德替身的地点与线路取自同一个文件。
 */
package stubserver;

import com.google.gson.Gson;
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
        for (JsonElement e : array("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject stop(int id) {
        for (JsonElement e : array("stops")) {
            if (e.getAsJsonObject().get("s_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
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

    public static int nextId(JsonArray records) {
        int max = 0;
        for (JsonElement e : records) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    public String toJson(Object o) {
        return new Gson().toJson(o);
    }
}
