/*
 * 替身服务器：等车页与乘车的接口——附近站点和红包(find/siteAndRedPacket)、乘车码(Device/ScanCode/CreatePhoneCode)、
 * 扫码上车扣费(Npay/deductionN，记入 rides)、领红包(Npay/getRedEnvelopes，每人每个红包只领一次，记入 redClaims)。
 * 数据在 seed.json：stops、lines(车牌)、fares(各线路每人票价，分)、redPackets(位置、广告、moneyType 1 现金分/2 积分、
 * amount 每份数额、count 剩余份数、boarding 为 true 的只在上车成功时发放)、users(balance 分、integral)。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class WaitRoutes {

    private static final double EARTH_KM = 6371.0;

    private final Store store;

    WaitRoutes(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route(null, "/msgj/find/siteAndRedPacket", this::siteAndRedPacket);
        server.route(null, "/Device/ScanCode/CreatePhoneCode", this::createPhoneCode);
        server.route(null, "/msgj/Npay/deductionN", this::deduction);
        server.route(null, "/msgj/Npay/getRedEnvelopes", this::getRedEnvelopes);
    }

    /** lat/lon 周围 dist 公里内的站点(由近到远)，以及该用户还能领的地图红包 */
    private Reply siteAndRedPacket(Request request) {
        double lat;
        double lon;
        double dist;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lon = Double.parseDouble(request.param("lon"));
            dist = request.param("dist") == null ? 0.6 : Double.parseDouble(request.param("dist"));
        } catch (RuntimeException e) {
            return Reply.fail(102, "坐标有误");
        }
        int userId = request.intParam("u_id", 0);
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement e : store.array("stops")) {
            JsonObject stop = e.getAsJsonObject();
            if (km(lat, lon, stop) <= dist) {
                stops.add(stop);
            }
        }
        stops.sort((a, b) -> Double.compare(km(lat, lon, a), km(lat, lon, b)));
        JsonArray siteInfos = new JsonArray();
        for (JsonObject stop : stops) {
            siteInfos.add(stop.deepCopy());
        }
        JsonArray redPackets = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.array("redPackets")) {
                JsonObject packet = e.getAsJsonObject();
                if (!isTrue(packet, "boarding") && available(packet, userId) && km(lat, lon, packet) <= dist) {
                    redPackets.add(publicPacket(packet));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("siteInfos", siteInfos);
        data.add("redPackets", redPackets);
        return Reply.ok(data);
    }

    /** 乘车码：由用户、次序和时间算出的内容；余额不够最低票价时 code 102 */
    private Reply createPhoneCode(Request request) {
        synchronized (store) {
            JsonObject user = store.userById(request.intParam("userId", 0));
            if (user == null) {
                return Reply.fail(103, "用户不存在");
            }
            int minFare = Integer.MAX_VALUE;
            for (java.util.Map.Entry<String, JsonElement> fare : store.object("fares").entrySet()) {
                minFare = Math.min(minFare, fare.getValue().getAsInt());
            }
            if (balance(user) < minFare) {
                return Reply.fail(102, "余额不足,请先充值");
            }
            JsonArray codes = store.array("rideCodes");
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String content = "MSGJ" + user.get("id").getAsInt() + "-" + (codes.size() + 1) + "-" + time;
            JsonObject record = new JsonObject();
            record.addProperty("userId", user.get("id").getAsInt());
            record.addProperty("code", content);
            record.addProperty("location", request.param("location"));
            codes.add(record);
            return new Reply(StubServer.SUCCESS, 200, "", content);
        }
    }

    /** 扫码上车：按车牌找线路，票价 × 人数从余额扣除，记一条 rides；余额不足 code 102 */
    private Reply deduction(Request request) {
        synchronized (store) {
            JsonObject user = store.userById(request.intParam("m_userId", 0));
            if (user == null || !user.get("phone").getAsString().equals(request.param("m_userPhone"))) {
                return Reply.fail(103, "用户信息有误");
            }
            int pno = request.intParam("m_pno", 0);
            if (pno < 1) {
                return Reply.fail(104, "上车人数有误");
            }
            String carno = request.param("m_carno");
            JsonObject line = lineOfBus(carno);
            if (line == null) {
                return Reply.fail(105, "无效的乘车二维码");
            }
            int money = store.object("fares").get(String.valueOf(line.get("l_id").getAsInt())).getAsInt() * pno;
            if (balance(user) < money) {
                return Reply.fail(102, "余额不足,请充值");
            }
            user.addProperty("balance", balance(user) - money);
            JsonObject redStation = null;
            for (JsonElement e : store.array("redPackets")) {
                JsonObject packet = e.getAsJsonObject();
                if (isTrue(packet, "boarding") && available(packet, user.get("id").getAsInt())) {
                    redStation = publicPacket(packet);
                    break;
                }
            }
            String time = Store.now();
            JsonObject ride = store.addRecord("rides", user.get("id").getAsInt(), time);
            ride.addProperty("phone", user.get("phone").getAsString());
            ride.addProperty("carno", carno);
            ride.addProperty("lineName", line.get("l_name").getAsString());
            ride.addProperty("pno", String.valueOf(pno));
            ride.addProperty("amount", money / 100.0);
            ride.addProperty("money", money);
            ride.addProperty("fmode", 1);
            ride.addProperty("fndt", time);
            ride.add("redStation", redStation);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"amount", "carno", "fmode", "fndt", "pno", "redStation"}) {
                data.add(key, ride.get(key));
            }
            return Reply.ok(data);
        }
    }

    /** 领红包：每人每个红包一次，份数领完为止；现金入红包金额 redMoney(分)，积分入积分并记 pointRecords */
    private Reply getRedEnvelopes(Request request) {
        synchronized (store) {
            JsonObject user = store.userById(request.intParam("m_userId", 0));
            if (user == null || !user.get("phone").getAsString().equals(request.param("m_userPhone"))) {
                return Reply.fail(103, "用户信息有误");
            }
            int userId = user.get("id").getAsInt();
            JsonObject packet = Store.find(store.array("redPackets"), "id", request.intParam("m_redid", 0));
            if (packet == null) {
                return Reply.fail(104, "红包不存在");
            }
            if (claimed(packet, userId)) {
                return Reply.fail(105, "您已领过这个红包");
            }
            if (packet.get("count").getAsInt() <= 0) {
                return Reply.fail(106, "红包已被领完");
            }
            packet.addProperty("count", packet.get("count").getAsInt() - 1);
            int type = packet.get("moneyType").getAsInt();
            int number = packet.get("amount").getAsInt();
            String time = Store.now();
            JsonObject claim = store.addRecord("redClaims", userId, time);
            claim.addProperty("redId", packet.get("id").getAsInt());
            claim.addProperty("type", type);
            claim.addProperty("number", number);
            if (type == 1) {
                user.addProperty("redMoney", (user.has("redMoney") ? user.get("redMoney").getAsInt() : 0) + number);
            } else {
                user.addProperty("integral", user.get("integral").getAsInt() + number);
                JsonObject point = store.addRecord("pointRecords", userId, time);
                point.addProperty("change", number);
                point.addProperty("reason", "领取红包");
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.addProperty("number", number);
            return Reply.ok(data);
        }
    }

    private JsonObject lineOfBus(String plate) {
        for (JsonElement e : store.array("lines")) {
            for (JsonElement bus : e.getAsJsonObject().getAsJsonArray("buses")) {
                if (bus.getAsJsonObject().get("b_plate_num").getAsString().equals(plate)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private boolean available(JsonObject packet, int userId) {
        return packet.get("count").getAsInt() > 0 && !claimed(packet, userId);
    }

    private boolean claimed(JsonObject packet, int userId) {
        for (JsonElement e : store.array("redClaims")) {
            JsonObject claim = e.getAsJsonObject();
            if (claim.get("redId").getAsInt() == packet.get("id").getAsInt() && claim.get("userId").getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    /** 发给客户端的红包字段(RedPacket)，不含份数和数额 */
    private static JsonObject publicPacket(JsonObject packet) {
        JsonObject copy = new JsonObject();
        for (String key : new String[]{"id", "name", "latitude", "longitude", "redType", "redUrl", "url", "showTime"}) {
            copy.add(key, packet.get(key));
        }
        return copy;
    }

    private static boolean isTrue(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsInt() : 0;
    }

    /** 两点间的球面距离(公里) */
    private static double km(double lat, double lon, JsonObject point) {
        double lat2 = point.get("latitude").getAsDouble();
        double lon2 = point.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(a));
    }
}
