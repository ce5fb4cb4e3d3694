/*
 * 替身服务器：钱包的接口(余额、红包金额与乘车券、账单、充值下单、积分兑换乘车券)。
 * 余额(分)、领到的红包金额 redMoney(分)、乘车券张数 rideCards 记在用户上；账单由 rides(乘车扣费)、
 * recharges(充值订单，只列已支付的)与 rideCardRecords(乘车券的来历)算出。充值下单只记一笔未支付的订单：
 * 本机没有微信，不会有支付结果，这里也没有任何入账的路径。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class WalletRoutes {

    /** 充值档位 m_moneyType 1..4 对应的金额(分) */
    private static final int[] MONEY_OF_TYPE = {0, 500, 1000, 2000, 5000};
    private static final String[] AREA_NAMES = {"", "东坡区", "仁寿县"};

    private final Store store;
    private final Gson gson;

    WalletRoutes(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    void register(StubServer server) {
        server.route(null, "/msgj/Npay/getUserInfoN", this::wallet);
        server.route(null, "/msgj/pay/placeOrder", this::placeOrder);
        server.route(null, "/msgj/user/integralConvert", this::integralConvert);
        server.route(null, "/Rsc/ScanCode/GetScanPayInfo", this::msBills);
        server.route(null, "/msgj/Record/findBillRechargeRecord",
                request -> rsBills(request, "recharges", this::isPaid, this::rechargeBill));
        server.route(null, "/msgj/Record/findBillConsumeRecord",
                request -> rsBills(request, "rides", e -> true, this::rideBill));
        server.route(null, "/msgj/Record/carrollRecord",
                request -> rsBills(request, "rideCardRecords", e -> true, this::cardBill));
    }

    /** m_userId 与 m_userPhone 对得上的用户；否则 null */
    private JsonObject user(Request request) {
        JsonObject user = store.userById(request.intParam("m_userId", 0));
        return user != null && user.get("phone").getAsString().equals(request.param("m_userPhone")) ? user : null;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String strOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Reply wallet(Request request) {
        synchronized (store) {
            JsonObject user = user(request);
            if (user == null) {
                return Reply.fail(102, "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("cashfee", String.valueOf(intOf(user, "balance")));
            data.addProperty("mdegree", String.valueOf(intOf(user, "redMoney")));
            data.addProperty("caroll", intOf(user, "rideCards"));
            return Reply.ok(data);
        }
    }

    private Reply placeOrder(Request request) {
        int moneyType = request.intParam("m_moneyType", 0);
        int areaId = request.intParam("areaId", 0);
        if (moneyType < 1 || moneyType >= MONEY_OF_TYPE.length || areaId < 1 || areaId >= AREA_NAMES.length) {
            return Reply.fail(103, "充值参数错误");
        }
        synchronized (store) {
            JsonObject user = user(request);
            if (user == null) {
                return Reply.fail(102, "用户不存在");
            }
            JsonArray recharges = store.array("recharges");
            JsonObject order = new JsonObject();
            order.addProperty("id", Store.nextId(recharges));
            order.addProperty("userId", intOf(user, "id"));
            order.addProperty("moneyType", moneyType);
            order.addProperty("money", MONEY_OF_TYPE[moneyType]);
            order.addProperty("areaId", areaId);
            order.addProperty("state", "unpaid");
            order.addProperty("time", Store.now());
            recharges.add(order);
            // 微信 APP 支付的预支付单：商户号与密钥没有配置，只有微信客户端才能拿它去付款
            JsonObject data = new JsonObject();
            data.addProperty("appid", "wx-appid-not-set");
            data.addProperty("partnerid", "mch-id-not-set");
            data.addProperty("prepayid", "prepay-" + order.get("id").getAsInt());
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("appkey", "wx-key-not-set");
            return Reply.ok(data);
        }
    }

    /** 按参数里的兑换规则把积分整张换成乘车券：扣积分、加券、记下积分与乘车券的变动；回复剩余积分 */
    private Reply integralConvert(Request request) {
        synchronized (store) {
            JsonObject user = store.userById(request.intParam("userId", 0));
            JsonObject params = store.object("params");
            if (user == null) {
                return Reply.fail(102, "用户不存在");
            }
            if (params == null || intOf(params, "isConvert") == 0) {
                return Reply.fail(104, "活动未开始");
            }
            int convertNum = intOf(params, "convertNum");
            int integral = intOf(user, "integral");
            if (convertNum <= 0 || integral < convertNum) {
                return Reply.fail(103, "积分不足");
            }
            int cards = integral / convertNum;
            int used = cards * convertNum;
            user.addProperty("integral", integral - used);
            user.addProperty("rideCards", intOf(user, "rideCards") + cards);
            String time = Store.now();
            JsonObject point = store.addRecord("pointRecords", intOf(user, "id"), time);
            point.addProperty("change", -used);
            point.addProperty("reason", "兑换乘车券" + cards + "张");
            JsonObject card = store.addRecord("rideCardRecords", intOf(user, "id"), time);
            card.addProperty("count", cards);
            card.addProperty("reason", "积分兑换");
            return Reply.ok(String.valueOf(integral - used));
        }
    }

    private boolean isPaid(JsonObject recharge) {
        return "paid".equals(strOf(recharge, "state"));
    }

    /** 某用户的记录，新的在前 */
    private List<JsonObject> of(String name, int userId, Predicate<JsonObject> filter, String timeKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array(name)) {
            JsonObject o = e.getAsJsonObject();
            if (intOf(o, "userId") == userId && filter.test(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> strOf(o, timeKey)).reversed());
        return list;
    }

    /** 一页：{list, pageIndex, pageCount} */
    private JsonObject page(List<JsonObject> all, int pageIndex, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        int index = Math.max(pageIndex, 1);
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageIndex", index);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        return data;
    }

    /** 眉山账单：乘车扣费(付款方式 fmode 1 为及时付款，其它为延时付款)与已支付的充值；feestate 0 全部、1 及时、2 延时 */
    private Reply msBills(Request request) {
        int feestate = request.intParam("feestate", 0);
        int uid = request.intParam("uid", 0);
        synchronized (store) {
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject ride : of("rides", uid, e -> true, "fndt")) {
                JsonObject bill = new JsonObject();
                bill.addProperty("orderType", 1);
                bill.addProperty("money", intOf(ride, "money"));
                bill.addProperty("feeState", intOf(ride, "fmode") == 1 ? 1 : 2);
                bill.addProperty("carNum", strOf(ride, "carno"));
                bill.addProperty("lineName", strOf(ride, "lineName"));
                bill.addProperty("payTime", strOf(ride, "fndt"));
                bill.addProperty("describe", "乘车" + strOf(ride, "pno") + "人");
                bills.add(bill);
            }
            for (JsonObject recharge : of("recharges", uid, this::isPaid, "time")) {
                JsonObject bill = new JsonObject();
                bill.addProperty("orderType", 2);
                bill.addProperty("money", intOf(recharge, "money"));
                bill.addProperty("feeState", 1);
                bill.addProperty("carNum", "");
                bill.addProperty("lineName", "");
                bill.addProperty("payTime", strOf(recharge, "time"));
                bill.addProperty("describe", "微信充值·" + AREA_NAMES[intOf(recharge, "areaId") == 2 ? 2 : 1]);
                bills.add(bill);
            }
            bills.removeIf(b -> feestate == 1 && intOf(b, "feeState") != 1 || feestate == 2 && intOf(b, "feeState") == 1);
            bills.sort(Comparator.comparing((JsonObject o) -> strOf(o, "payTime")).reversed());
            return Reply.ok(page(bills, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        }
    }

    /** 仁寿账单：某类记录按页换成 RsBillInfo */
    private Reply rsBills(Request request, String name, Predicate<JsonObject> filter, Function<JsonObject, JsonObject> toBill) {
        synchronized (store) {
            JsonObject user = user(request);
            if (user == null) {
                return Reply.fail(102, "用户不存在");
            }
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject o : of(name, intOf(user, "id"), filter, "rides".equals(name) ? "fndt" : "time")) {
                JsonObject bill = toBill.apply(o);
                bill.addProperty("id", intOf(o, "id"));
                bill.addProperty("uid", String.valueOf(intOf(user, "id")));
                bill.addProperty("uphone", strOf(user, "phone"));
                bill.addProperty("ucny", "CNY");
                bill.addProperty("suetime", bill.get("sustime").getAsString());
                bills.add(bill);
            }
            return Reply.ok(page(bills, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        }
    }

    private JsonObject rechargeBill(JsonObject recharge) {
        JsonObject bill = new JsonObject();
        bill.addProperty("umoney", intOf(recharge, "money"));
        bill.addProperty("utrade", "电子公交卡充值");
        bill.addProperty("utransactionid", "R" + intOf(recharge, "id"));
        bill.addProperty("utradetype", "微信支付");
        bill.addProperty("ustate", strOf(recharge, "state"));
        bill.addProperty("udetail", "充值到" + AREA_NAMES[intOf(recharge, "areaId") == 2 ? 2 : 1] + "电子公交卡");
        bill.addProperty("sustime", strOf(recharge, "time"));
        return bill;
    }

    private JsonObject rideBill(JsonObject ride) {
        JsonObject bill = new JsonObject();
        bill.addProperty("umoney", intOf(ride, "money"));
        bill.addProperty("utrade", "乘车扣费");
        bill.addProperty("utradetype", "余额");
        bill.addProperty("udetail", strOf(ride, "lineName") + " " + strOf(ride, "carno") + " 乘车" + strOf(ride, "pno") + "人");
        bill.addProperty("sustime", strOf(ride, "fndt"));
        return bill;
    }

    private JsonObject cardBill(JsonObject card) {
        JsonObject bill = new JsonObject();
        bill.addProperty("umoney", 0);
        bill.addProperty("utrade", "乘车券");
        bill.addProperty("udetail", strOf(card, "reason") + "乘车券" + intOf(card, "count") + "张");
        bill.addProperty("sustime", strOf(card, "time"));
        return bill;
    }
}
