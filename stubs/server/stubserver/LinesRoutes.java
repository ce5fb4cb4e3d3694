/*
 * 替身服务器：线路、站点与收藏的接口(线路列表、线路详情、经过某站的线路、按名称找线路、线路轨迹、
 * 收藏站点的保存/删除/查询)。都由种子里的线路(站点按上行顺序，下行为倒序)、站点、车辆与 collects 现算；
 * 车辆位置与推送通道(PushServer)同出 Store.busInfos。同一路径在几个虚构主机下都有调用，只按路径分派。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class LinesRoutes {

    private final Store store;

    LinesRoutes(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route(null, "/msgj/line/list", this::lineList);
        server.route(null, "/msgj/line/byId", this::lineById);
        server.route(null, "/msgj/line/byName", this::lineByName);
        server.route(null, "/msgj/line/site", this::linesOfStop);
        server.route(null, "/msgj/Line/allCord", this::lineCords);
        server.route(null, "/msgj/collect/save", this::collectSave);
        server.route(null, "/msgj/collect/delete", this::collectDelete);
        server.route(null, "/msgj/collect/find", this::collectFind);
    }

    /** 全部线路(上行)；请求不带地区，列出所有地区的线路，按地区排 */
    private Reply lineList(Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement area : store.array("areas")) {
            for (JsonElement e : store.array("lines")) {
                JsonObject line = e.getAsJsonObject();
                if (line.get("areaId").getAsInt() == area.getAsJsonObject().get("id").getAsInt()) {
                    list.add(lineInfo(line, 0, false));
                }
            }
        }
        return Reply.ok(list);
    }

    /** 线路某方向的详情：站点、车辆、该用户在这条线路这个方向上的收藏 */
    private Reply lineById(Request request) {
        JsonObject line = store.line("l_id", request.intParam("l_id", 0));
        if (line == null) {
            return Reply.fail(102, "没有找到该线路!");
        }
        int state = request.intParam("state", 0) == 1 ? 1 : 0;
        JsonObject info = lineInfo(line, state, true);
        int userId = request.intParam("userId", 0);
        JsonArray collects = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.array("collects")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userId").getAsInt() == userId && c.get("l_id").getAsInt() == line.get("l_id").getAsInt()
                        && c.get("state").getAsInt() == state) {
                    collects.add(collectInfo(c, false));
                }
            }
        }
        info.add("collectinfos", collects);
        return Reply.ok(info);
    }

    /** 按线路名(不含方向)找线路，回上行 */
    private Reply lineByName(Request request) {
        String name = request.param("l_name");
        for (JsonElement e : store.array("lines")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("l_name").getAsString().equals(name)) {
                return Reply.ok(lineInfo(line, 0, false));
            }
        }
        return Reply.fail(102, "没有找到该条线路信息!");
    }

    /** 经过某站的线路，两个方向各一条，带站点与车辆 */
    private Reply linesOfStop(Request request) {
        int stopId = request.intParam("id", 0);
        if (store.stop(stopId) == null) {
            return Reply.fail(102, "没有找到该站点!");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("lines")) {
            JsonObject line = e.getAsJsonObject();
            if (passes(line, stopId)) {
                list.add(lineInfo(line, 0, true));
                list.add(lineInfo(line, 1, true));
            }
        }
        return Reply.ok(list);
    }

    /** 线路某方向的轨迹：按站序经过各站，相邻两站间补上中点 */
    private Reply lineCords(Request request) {
        JsonObject line = store.line("l_copy_id", request.intParam("l_copy_id", 0));
        if (line == null) {
            return Reply.fail(102, "没有找到该线路!");
        }
        List<JsonObject> stops = store.stopsOf(line, request.intParam("state", 0) == 1 ? 1 : 0);
        JsonArray cords = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            JsonObject stop = stops.get(i);
            if (i > 0) {
                JsonObject prev = stops.get(i - 1);
                cords.add(cord((prev.get("latitude").getAsDouble() + stop.get("latitude").getAsDouble()) / 2,
                        (prev.get("longitude").getAsDouble() + stop.get("longitude").getAsDouble()) / 2));
            }
            cords.add(cord(stop.get("latitude").getAsDouble(), stop.get("longitude").getAsDouble()));
        }
        return Reply.ok(cords);
    }

    /** 收藏线路上的一站：回新收藏的 c_id；已收藏过时回原来的；站不在线路上时回 -1 */
    private Reply collectSave(Request request) {
        int userId = request.intParam("u_id", 0);
        if (store.userById(userId) == null) {
            return Reply.fail(103, "请先登录!");
        }
        JsonObject line = store.line("l_id", request.intParam("l_id", 0));
        int stopId = request.intParam("s_id", 0);
        int state = request.intParam("state", 0) == 1 ? 1 : 0;
        if (line == null || !passes(line, stopId)) {
            return Reply.ok(-1);
        }
        synchronized (store) {
            int next = 1;
            for (JsonElement e : store.array("collects")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userId").getAsInt() == userId && c.get("l_id").getAsInt() == line.get("l_id").getAsInt()
                        && c.get("s_id").getAsInt() == stopId && c.get("state").getAsInt() == state) {
                    return Reply.ok(c.get("c_id").getAsInt());
                }
                next = Math.max(next, c.get("c_id").getAsInt() + 1);
            }
            JsonObject c = new JsonObject();
            c.addProperty("c_id", next);
            c.addProperty("userId", userId);
            c.addProperty("l_id", line.get("l_id").getAsInt());
            c.addProperty("s_id", stopId);
            c.addProperty("state", state);
            store.array("collects").add(c);
            return Reply.ok(next);
        }
    }

    /** 取消收藏：回删掉的 c_id */
    private Reply collectDelete(Request request) {
        int id = request.intParam("c_id", 0);
        synchronized (store) {
            JsonArray collects = store.array("collects");
            for (int i = 0; i < collects.size(); i++) {
                if (collects.get(i).getAsJsonObject().get("c_id").getAsInt() == id) {
                    collects.remove(i);
                    return Reply.ok(id);
                }
            }
        }
        return Reply.fail(102, "该收藏已取消!");
    }

    /** 用户的收藏：每条带线路(该方向的站点与车辆)和收藏的站 */
    private Reply collectFind(Request request) {
        int userId = request.intParam("userId", 0);
        if (store.userById(userId) == null) {
            return Reply.fail(103, "请先登录!");
        }
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.array("collects")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userId").getAsInt() == userId) {
                    list.add(collectInfo(c, true));
                }
            }
        }
        return Reply.ok(list);
    }

    /** Collectinfo：c_id、收藏的站(mSiteInfo)，withLine 时带线路(mLineInfo) */
    private JsonObject collectInfo(JsonObject c, boolean withLine) {
        JsonObject info = new JsonObject();
        info.addProperty("c_id", c.get("c_id").getAsInt());
        JsonObject stop = store.stop(c.get("s_id").getAsInt());
        JsonObject site = new JsonObject();
        site.addProperty("s_id", stop.get("s_id").getAsInt());
        site.addProperty("s_name", stop.get("s_name").getAsString());
        info.add("mSiteInfo", site);
        if (withLine) {
            info.add("mLineInfo", lineInfo(store.line("l_id", c.get("l_id").getAsInt()), c.get("state").getAsInt(), true));
        }
        return info;
    }

    /** LineInfo：线路字段与起终点("起点:终点")；full 时带该方向的站点(index 从 1 起)与车辆 */
    private JsonObject lineInfo(JsonObject line, int state, boolean full) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"l_id", "l_copy_id", "areaId"}) {
            info.addProperty(key, line.get(key).getAsInt());
        }
        info.addProperty("state", state);
        for (String key : new String[]{"l_name", "start_time", "end_time", "xx_start_time", "xx_end_time"}) {
            info.addProperty(key, line.get(key).getAsString());
        }
        if (line.has("l_remark")) {
            info.addProperty("l_remark", line.get("l_remark").getAsString());
        }
        List<JsonObject> up = store.stopsOf(line, 0);
        String first = up.get(0).get("s_name").getAsString();
        String last = up.get(up.size() - 1).get("s_name").getAsString();
        info.addProperty("l_sxpz", first + ":" + last);
        info.addProperty("l_xxpz", last + ":" + first);
        JsonArray sites = new JsonArray();
        if (full) {
            List<JsonObject> stops = store.stopsOf(line, state);
            for (int i = 0; i < stops.size(); i++) {
                JsonObject site = stops.get(i).deepCopy();
                site.addProperty("index", i + 1);
                sites.add(site);
            }
        }
        info.add("siteList", sites);
        info.add("busList", full ? store.busInfos(line, state) : new JsonArray());
        info.add("collectinfos", new JsonArray());
        return info;
    }

    private static boolean passes(JsonObject line, int stopId) {
        for (JsonElement id : line.getAsJsonArray("stops")) {
            if (id.getAsInt() == stopId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject cord(double latitude, double longitude) {
        JsonObject cord = new JsonObject();
        cord.addProperty("latitude", latitude);
        cord.addProperty("longitude", longitude);
        return cord;
    }
}
