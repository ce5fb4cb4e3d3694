/*
 * 替身服务器：账户部分的接口(手机号登录即按手机号查找或新建用户、微信 openId 查找与绑定、换绑手机号、
 * 每日签到加积分、条款已读、注销账户、最近乘车记录、常见问题、分享领券每周一次)。
 * 用户在 seed 的 users 里原地修改，新用户按下一个 id 追加；签到积分写入 pointRecords；乘车记录读 rides。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer.Reply;

class AccountRoutes {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Store store;

    /** 发出过的最大用户 id：注销的用户从 users 里删去，他的 id 也不再发给别人 */
    private int lastUserId;

    AccountRoutes(Store store) {
        this.store = store;
        this.lastUserId = Store.nextId(store.array("users")) - 1;
    }

    void register(StubServer server) {
        server.route(null, "/msgj/user/login", request -> {
            String phone = request.param("userPhone");
            if (!isPhone(phone)) {
                return Reply.fail(102, "手机号码格式错误");
            }
            synchronized (store) {
                JsonObject user = store.userByPhone(phone);
                return Reply.ok(user != null ? user : newUser(phone, "", "", "", ""));
            }
        });
        server.route(null, "/msgj/user/findUser", request -> {
            String openId = request.param("params");
            if (openId == null || openId.isEmpty()) {
                return Reply.fail(102, "缺少微信账号");
            }
            // 没有绑定该微信的用户时 data 为空：客户端转去绑定手机号
            return Reply.ok(userBy("weChatOpenId", openId));
        });
        server.route(null, "/msgj/user/loginByWx", request -> {
            String phone = request.param("phone");
            String openId = request.param("wxOpenId");
            if (!isPhone(phone) || openId == null || openId.isEmpty()) {
                return Reply.fail(102, "参数错误");
            }
            synchronized (store) {
                JsonObject user = store.userByPhone(phone);
                if (user == null) {
                    return Reply.ok(newUser(phone, openId, request.param("nickName"), request.param("avatar"),
                            request.param("sex")));
                }
                user.addProperty("weChatOpenId", openId);
                return Reply.ok(user);
            }
        });
        // 个人资料的修改(UserDetail/UserUpdate)走其他主机；换绑手机号(type 4)由绑定页经 app.example 发来
        server.route("app.example", "/msgj/user/update", request -> {
            String phone = request.param("value");
            if (!"4".equals(request.param("type")) || !isPhone(phone)) {
                return Reply.fail(102, "参数错误");
            }
            synchronized (store) {
                JsonObject user = store.userById(request.intParam("userid", 0));
                if (user == null) {
                    return Reply.fail(102, "用户不存在");
                }
                JsonObject owner = store.userByPhone(phone);
                if (owner != null && owner != user) {
                    return Reply.fail(109, "电话号码已被使用!");
                }
                user.addProperty("phone", phone);
                JsonObject typeValue = new JsonObject();
                typeValue.addProperty("type", 4);
                typeValue.addProperty("value", phone);
                return Reply.ok(typeValue);
            }
        });
        server.route(null, "/msgj/signin", request -> {
            String time = request.param("signindate");
            if (parse(time) == null) {
                return Reply.fail(102, "签到时间错误");
            }
            synchronized (store) {
                JsonObject user = store.userById(request.intParam("userid", 0));
                if (user == null) {
                    return Reply.fail(102, "用户不存在");
                }
                String last = text(user, "signindate");
                if (last.length() >= 10 && last.substring(0, 10).equals(time.substring(0, 10))) {
                    return Reply.fail(102, "今天已经签到过了!");
                }
                user.addProperty("signindate", time);
                user.addProperty("integral", user.get("integral").getAsInt() + 10);
                JsonObject record = store.addRecord("pointRecords", user.get("id").getAsInt(), time);
                record.addProperty("change", 10);
                record.addProperty("reason", "每日签到");
                return Reply.ok(time);
            }
        });
        server.route(null, "/msgj/udateUserReadState", request -> {
            synchronized (store) {
                JsonObject user = store.userById(request.intParam("userId", 0));
                if (user == null) {
                    return Reply.fail(102, "用户不存在");
                }
                user.addProperty("iread", 1);
                return Reply.ok(null);
            }
        });
        // code 0 已注销；101 账户里还有余额，须到线下办理；status 客户端不看
        server.route(null, "/Device/ScanCode/UserCacelInfo", request -> {
            synchronized (store) {
                JsonObject user = store.userById(request.intParam("userId", 0));
                if (user == null) {
                    return Reply.fail(102, "用户不存在");
                }
                if (user.has("balance") && user.get("balance").getAsInt() > 0) {
                    return Reply.fail(101, "");
                }
                store.array("users").remove(user);
                return new Reply(StubServer.SUCCESS, 0, "", null);
            }
        });
        server.route(null, "/msgj/Record/latelyRecord", request -> {
            long now = System.currentTimeMillis();
            JsonObject latest = null;
            synchronized (store) {
                for (JsonElement e : list("rides")) {
                    JsonObject ride = e.getAsJsonObject();
                    Date time = parse(text(ride, "fndt"));
                    if (ride.get("userId").getAsInt() == request.intParam("m_userId", 0) && time != null
                            && now - time.getTime() <= 5 * 60 * 1000L && now >= time.getTime()
                            && (latest == null || text(ride, "fndt").compareTo(text(latest, "fndt")) > 0)) {
                        latest = ride;
                    }
                }
            }
            if (latest == null) {
                return Reply.fail(102, "最近五分钟无乘车记录!");
            }
            JsonObject result = new JsonObject();
            for (String key : new String[]{"amount", "carno", "fmode", "fndt", "pno", "redStation"}) {
                result.add(key, latest.get(key));
            }
            return Reply.ok(result);
        });
        server.route(null, "/Problem/getProblemByApp", request -> {
            JsonObject data = new JsonObject();
            data.add("list", list("faqs"));
            return Reply.ok(data);
        });
        server.route(null, "/api/user/findShareCard", request -> {
            synchronized (store) {
                JsonObject user = store.userById(request.intParam("m_userId", 0));
                if (user == null || !text(user, "phone").equals(request.param("m_userPhone"))) {
                    return Reply.error("用户不存在");
                }
                Date last = parse(text(user, "sharetime"));
                if (last != null && weekStart(last) == weekStart(new Date())) {
                    return Reply.fail(102, "");
                }
                String time = new SimpleDateFormat(TIME).format(new Date());
                user.addProperty("sharetime", time);
                // 分享得一张免费乘车券：记在钱包的乘车券里
                user.addProperty("rideCards", (user.has("rideCards") ? user.get("rideCards").getAsInt() : 0) + 1);
                JsonObject card = store.addRecord("rideCardRecords", user.get("id").getAsInt(), time);
                card.addProperty("count", 1);
                card.addProperty("reason", "分享得券");
                return Reply.ok(null);
            }
        });
    }

    /** 新用户：按下一个 id 追加到 users，未读条款、无积分 */
    private JsonObject newUser(String phone, String openId, String nickname, String avatar, String sex) {
        JsonArray users = store.array("users");
        JsonObject user = new JsonObject();
        lastUserId = Math.max(Store.nextId(users), lastUserId + 1);
        user.addProperty("id", lastUserId);
        user.addProperty("phone", phone);
        user.addProperty("nickname", nickname == null || nickname.isEmpty()
                ? "用户" + phone.substring(phone.length() - 4) : nickname);
        user.addProperty("avatar", avatar == null ? "" : avatar);
        user.addProperty("coverImg", "");
        user.addProperty("sex", sex == null ? "" : sex);
        user.addProperty("constellation", "");
        user.addProperty("weChatOpenId", openId);
        user.addProperty("integral", 0);
        user.addProperty("imark", 0);
        user.addProperty("iread", 0);
        user.addProperty("signindate", "");
        user.addProperty("sharetime", "");
        user.addProperty("balance", 0);
        users.add(user);
        return user;
    }

    private JsonObject userBy(String key, String value) {
        synchronized (store) {
            for (JsonElement e : store.array("users")) {
                if (value.equals(text(e.getAsJsonObject(), key))) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    /** seed 里的记录数组，没有时建一个空的 */
    private JsonArray list(String name) {
        synchronized (store) {
            if (!store.seed.has(name)) {
                store.seed.add(name, new JsonArray());
            }
            return store.array(name);
        }
    }


    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** "yyyy-MM-dd HH:mm:ss"(或只有日期)；不合格式时为 null */
    private static Date parse(String time) {
        if (time == null || time.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat(time.length() >= 19 ? TIME : "yyyy-MM-dd").parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 所在周(周一开始)第一天零点的时间 */
    private static long weekStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
