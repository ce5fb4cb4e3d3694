/*
 * 替身服务器：福利活动的接口(商家分类与商家、扫商家码、优惠券类型与优惠券、领券、我的优惠券、下单抵扣、消费记录)
 * 和招聘(列表筛选、详情及详情网页)。同一组接口在几个虚构主机下(activity.bus-service.example、events.example、
 * coupon.transit.example、promo.transit.example)，按路径分派。
 * 数据：seed 的 merchantCategories、merchants(按活动 aid 与分类)、couponCenters、coupons(按类型与商家 mid，mid 0 为通用券)、
 * couponClaims(用户领券：每人每券一次，used 为已使用，过了 scsendperiod 为已过期)、orders(下单记录即消费记录)、recruits。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class CommerceRoutes {

    private static final int PAGE_SIZE = 20;

    private final Store store;
    private final Gson gson;

    CommerceRoutes(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    void register(StubServer server) {
        server.route(null, "/Category/getActivityType", this::activityTypes);
        server.route(null, "/Merchant/getMerchantByApp", this::merchants);
        server.route(null, "/Merchant/getMerchantById", r -> merchantReply(merchant(r.intParam("m_id", 0), aid(r))));
        server.route(null, "/Merchant/getMerchantByQrcode", r -> merchantReply(merchantByQrcode(r.param("m_qrcode"), aid(r))));
        server.route(null, "/Coupon/getCouponType", this::couponTypes);
        server.route(null, "/Coupon/getCouponByApp", this::coupons);
        server.route(null, "/Coupon/getCouponByUser", this::userCoupons);
        server.route(null, "/Coupon/setCouponByUser", this::claim);
        server.route(null, "/Coupon/getCouponByMid", this::usableCoupons);
        server.route(null, "/Coupon/deductionsByCoupon", this::order);
        server.route(null, "/Coupon/recordsConsumption", this::records);
        server.route(null, "/Recruit/getRecruitByApp", this::recruits);
        server.route(null, "/Recruit/getRecruitInfoById", r -> {
            JsonObject recruit = Store.find(store.array("recruits"), "id", r.intParam("r_id", 0));
            return recruit == null ? Reply.fail(102, null) : Reply.ok(recruit);
        });
        server.route(null, "/Recruit/detail", this::recruitPage);
    }

    private static int aid(Request r) {
        return r.intParam("m_aid", 0);
    }

    private static List<JsonObject> select(JsonArray array, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (test.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** 参数为空或“全部”时不筛选，否则与字段相等 */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || "全部".equals(filter) || filter.equals(value);
    }

    private static boolean contains(String keyword, String... values) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String v : values) {
            if (v.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** 第 pageIndex 页(每页 20 条)：{list, pageIndex, pageCount} */
    private Reply page(List<JsonObject> all, Request r) {
        int pageIndex = Math.max(1, r.intParam("pageIndex", 1));
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * PAGE_SIZE; i < Math.min(all.size(), pageIndex * PAGE_SIZE); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageIndex", pageIndex);
        data.addProperty("pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.ok(data);
    }

    private Reply activityTypes(Request r) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonObject c : select(store.array("merchantCategories"), c -> c.get("aid").getAsInt() == aid(r))) {
                list.add(c);
            }
            return Reply.ok(list);
        }
    }

    private Reply merchants(Request r) {
        synchronized (store) {
            String category = r.param("m_category");
            String keyword = r.param("m_sercher");
            return page(select(store.array("merchants"), m -> m.get("aid").getAsInt() == aid(r)
                    && matches(category, str(m, "category")) && contains(keyword, str(m, "mname"))), r);
        }
    }

    private JsonObject merchant(int id, int aid) {
        synchronized (store) {
            JsonObject m = Store.find(store.array("merchants"), "id", id);
            return m != null && m.get("aid").getAsInt() == aid ? m : null;
        }
    }

    private JsonObject merchantByQrcode(String qrcode, int aid) {
        synchronized (store) {
            List<JsonObject> found = select(store.array("merchants"),
                    m -> m.get("aid").getAsInt() == aid && str(m, "qrcode").equals(qrcode));
            return found.isEmpty() ? null : found.get(0);
        }
    }

    /** 找不到商家时 msg 为空，由应用显示它自己的提示 */
    private static Reply merchantReply(JsonObject merchant) {
        return merchant == null ? Reply.fail(102, null) : Reply.ok(merchant);
    }

    private Reply couponTypes(Request r) {
        synchronized (store) {
            List<JsonObject> found = select(store.array("couponCenters"), c -> c.get("aid").getAsInt() == aid(r));
            if (found.isEmpty()) {
                return Reply.fail(102, "活动没有优惠券");
            }
            JsonObject data = new JsonObject();
            data.add("topurl", found.get(0).get("topurl"));
            data.add("list", found.get(0).get("list"));
            return Reply.ok(data);
        }
    }

    private static boolean expired(JsonObject coupon) {
        return LocalDate.parse(str(coupon, "scsendperiod")).isBefore(LocalDate.now());
    }

    private JsonObject claimOf(int userId, int couponId) {
        List<JsonObject> found = select(store.array("couponClaims"),
                c -> c.get("userId").getAsInt() == userId && c.get("couponId").getAsInt() == couponId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** 给某个用户看的券：带上商家名、商家类型、商家网页和领取状态(0 未领 1 已领 2 已使用 3 已过期) */
    private JsonObject couponFor(JsonObject coupon, JsonObject claim) {
        JsonObject info = coupon.deepCopy();
        JsonObject m = Store.find(store.array("merchants"), "id", coupon.get("mid").getAsInt());
        info.addProperty("mname", m == null ? "" : str(m, "mname"));
        info.addProperty("mtype", m == null ? 0 : m.get("type").getAsInt());
        info.addProperty("mwebUrl", m == null ? "" : str(m, "webUrl"));
        int state = claim != null && claim.get("used").getAsBoolean() ? 2 : expired(coupon) ? 3 : claim != null ? 1 : 0;
        info.addProperty("lqstate", state);
        return info;
    }

    private Reply coupons(Request r) {
        synchronized (store) {
            String type = r.param("m_type");
            String keyword = r.param("m_sercher");
            int mid = r.intParam("m_id", 0);
            int uid = r.intParam("m_uid", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : select(store.array("coupons"), c -> c.get("aid").getAsInt() == aid(r)
                    && matches(type, str(c, "type")) && (mid <= 0 || c.get("mid").getAsInt() == mid))) {
                JsonObject info = couponFor(c, claimOf(uid, c.get("id").getAsInt()));
                if (contains(keyword, str(info, "mname"), str(info, "cname"))) {
                    list.add(info);
                }
            }
            return page(list, r);
        }
    }

    /** 我的优惠券：m_state 1 全部，2 未使用，3 已使用，4 已过期；最近领的在前 */
    private Reply userCoupons(Request r) {
        int uid = r.intParam("m_uid", 0);
        if (uid <= 0) {
            return Reply.fail(102, "请先登录!");
        }
        int state = r.intParam("m_state", 1);
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject claim : select(store.array("couponClaims"), c -> c.get("userId").getAsInt() == uid)) {
                JsonObject coupon = Store.find(store.array("coupons"), "id", claim.get("couponId").getAsInt());
                if (coupon.get("aid").getAsInt() != aid(r)) {
                    continue;
                }
                JsonObject info = couponFor(coupon, claim);
                int lqstate = info.get("lqstate").getAsInt();
                if (state == 1 || state == 2 && lqstate == 1 || state == 3 && lqstate == 2 || state == 4 && lqstate == 3) {
                    list.add(info);
                }
            }
            Collections.reverse(list);
            return page(list, r);
        }
    }

    /** 领券：每人每券一次，过期或领完的不能领 */
    private Reply claim(Request r) {
        int uid = r.intParam("m_uid", 0);
        if (uid <= 0) {
            return Reply.fail(102, "请先登录!");
        }
        synchronized (store) {
            JsonObject coupon = Store.find(store.array("coupons"), "id", r.intParam("m_cid", 0));
            if (coupon == null || coupon.get("aid").getAsInt() != aid(r)) {
                return Reply.fail(103, "优惠券不存在!");
            }
            if (claimOf(uid, coupon.get("id").getAsInt()) != null) {
                return Reply.fail(104, "您已经领取过该优惠券!");
            }
            if (expired(coupon)) {
                return Reply.fail(105, "优惠券已过期!");
            }
            if (coupon.get("clnumber").getAsInt() >= coupon.get("cfnumber").getAsInt()) {
                return Reply.fail(106, "优惠券已被领完!");
            }
            JsonArray claims = store.array("couponClaims");
            JsonObject claim = new JsonObject();
            claim.addProperty("id", claims.size() + 1);
            claim.addProperty("userId", uid);
            claim.addProperty("couponId", coupon.get("id").getAsInt());
            claim.addProperty("used", false);
            claim.addProperty("time", Store.now());
            claims.add(claim);
            coupon.addProperty("clnumber", coupon.get("clnumber").getAsInt() + 1);
            return Reply.ok(null);
        }
    }

    /** 用户在某商家可用(已领、未用、未过期)的券：mid 等于该商家的，或 mid 为 0 的通用券 */
    private List<JsonObject> usable(int uid, int aid, int mid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject claim : select(store.array("couponClaims"), c -> c.get("userId").getAsInt() == uid)) {
            JsonObject coupon = Store.find(store.array("coupons"), "id", claim.get("couponId").getAsInt());
            if (coupon.get("aid").getAsInt() == aid && coupon.get("mid").getAsInt() == mid
                    && !claim.get("used").getAsBoolean() && !expired(coupon)) {
                list.add(couponFor(coupon, claim));
            }
        }
        return list;
    }

    private Reply usableCoupons(Request r) {
        int uid = r.intParam("m_uid", 0);
        if (uid <= 0) {
            return Reply.fail(102, "请先登录!");
        }
        synchronized (store) {
            JsonObject data = new JsonObject();
            data.add("list", gson.toJsonTree(usable(uid, aid(r), r.intParam("m_mid", -1))));
            data.add("list2", gson.toJsonTree(usable(uid, aid(r), 0)));
            return Reply.ok(data);
        }
    }

    private static double money(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 下单：按券的规则算应付金额(先商家券：满减券满额减、现金券减、折扣券乘折扣/10；再减通用券；不低于 0)，
     * 与应用算的 m_ymoney 核对，券标为已使用，订单记为消费记录；data 为应付金额
     */
    private Reply order(Request r) {
        int uid = r.intParam("m_uid", 0);
        if (uid <= 0) {
            return Reply.fail(102, "请先登录!");
        }
        double total = money(r.param("m_xmoney"));
        if (total <= 0) {
            return Reply.fail(102, "请输入消费金额!");
        }
        synchronized (store) {
            JsonObject merchant = merchant(r.intParam("m_mid", 0), aid(r));
            if (merchant == null || merchant.get("status").getAsInt() != 1) {
                return Reply.fail(102, "活动暂未开始!");
            }
            JsonObject merchantCoupon = null;
            JsonObject generalCoupon = null;
            for (JsonObject c : usable(uid, aid(r), merchant.get("id").getAsInt())) {
                if (c.get("id").getAsInt() == r.intParam("m_cid", 0)) {
                    merchantCoupon = c;
                }
            }
            for (JsonObject c : usable(uid, aid(r), 0)) {
                if (c.get("id").getAsInt() == r.intParam("m_scid", 0)) {
                    generalCoupon = c;
                }
            }
            if (r.param("m_cid") != null && merchantCoupon == null || r.param("m_scid") != null && generalCoupon == null) {
                return Reply.fail(103, "优惠券不可用!");
            }
            double pay = total;
            List<String> remarks = new ArrayList<>();
            if (merchantCoupon != null) {
                String type = str(merchantCoupon, "csettype");
                double cmoney = merchantCoupon.get("cmoney").getAsDouble();
                if ("满减券".equals(type)) {
                    if (pay < merchantCoupon.get("cmaxmoney").getAsDouble()) {
                        return Reply.fail(103, "优惠券未达到使用条件!");
                    }
                    pay -= cmoney;
                } else if ("现金券".equals(type)) {
                    pay -= cmoney;
                } else if ("折扣券".equals(type)) {
                    pay = merchantCoupon.get("cdiscount").getAsDouble() / 10.0 * pay;
                }
                remarks.add(str(merchantCoupon, "cremarks"));
            }
            if (generalCoupon != null && pay > 0) {
                pay -= generalCoupon.get("cmoney").getAsDouble();
                remarks.add(str(generalCoupon, "cremarks"));
            }
            pay = Math.max(0, pay);
            if (Math.abs(pay - money(r.param("m_ymoney"))) >= 0.005) {
                return Reply.fail(104, "订单金额有误,请重新下单!");
            }
            for (JsonObject c : new JsonObject[]{merchantCoupon, generalCoupon}) {
                if (c != null) {
                    claimOf(uid, c.get("id").getAsInt()).addProperty("used", true);
                }
            }
            JsonArray orders = store.array("orders");
            JsonObject order = new JsonObject();
            order.addProperty("id", orders.size() + 1);
            order.addProperty("userId", uid);
            order.addProperty("aid", aid(r));
            order.addProperty("mid", merchant.get("id").getAsInt());
            order.addProperty("cid", merchantCoupon == null ? 0 : merchantCoupon.get("id").getAsInt());
            order.addProperty("scid", generalCoupon == null ? 0 : generalCoupon.get("id").getAsInt());
            order.addProperty("xmoney", String.format(Locale.US, "%.2f", total));
            order.addProperty("ymoney", String.format(Locale.US, "%.2f", pay));
            order.addProperty("yhmoney", String.format(Locale.US, "%.2f", total - pay));
            order.addProperty("cremarks", String.join("，", remarks));
            order.addProperty("remark", r.param("m_bremark") == null ? "" : r.param("m_bremark"));
            order.addProperty("time", Store.now());
            orders.add(order);
            return Reply.ok(order.get("ymoney").getAsString());
        }
    }

    /** 消费记录：这个用户在本活动下的订单，最近的在前 */
    private Reply records(Request r) {
        int uid = r.intParam("m_uid", 0);
        if (uid <= 0) {
            return Reply.fail(102, "请先登录!");
        }
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : select(store.array("orders"), o -> o.get("userId").getAsInt() == uid
                    && o.get("aid").getAsInt() == aid(r))) {
                JsonObject m = Store.find(store.array("merchants"), "id", o.get("mid").getAsInt());
                JsonObject record = new JsonObject();
                record.add("ucltime", o.get("time"));
                record.add("ydmoney", o.get("xmoney"));
                record.add("ymoney", o.get("ymoney"));
                record.add("yhmoney", o.get("yhmoney"));
                record.add("mname", m.get("mname"));
                record.add("mlbdes", m.get("mlbdes"));
                record.add("micourl", m.get("micourl"));
                record.add("cremarks", o.get("cremarks"));
                list.add(record);
            }
            Collections.reverse(list);
            return page(list, r);
        }
    }

    /** 招聘：按地区、职位、薪资筛选(“全部”不筛选)，关键词查职位名、公司和职位类别；最新发布的在前 */
    private Reply recruits(Request r) {
        synchronized (store) {
            List<JsonObject> list = select(store.array("recruits"), j -> matches(r.param("m_region"), str(j, "rregion"))
                    && matches(r.param("m_rposition"), str(j, "rposition")) && matches(r.param("m_rpay"), str(j, "rpay"))
                    && contains(r.param("m_sercher"), str(j, "rtitle"), str(j, "rcname"), str(j, "rposition")));
            list.sort((a, b) -> str(b, "ssystime").compareTo(str(a, "ssystime")));
            return page(list, r);
        }
    }

    /** 招聘详情网页(rurl 指向这里)，由记录生成 */
    private Reply recruitPage(Request r) {
        JsonObject j;
        synchronized (store) {
            j = Store.find(store.array("recruits"), "id", r.intParam("id", 0));
        }
        if (j == null) {
            Reply reply = Reply.bytes("<html><body>招聘信息不存在</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            reply.httpStatus = 404;
            return reply;
        }
        String html = "<html><body><h3>" + str(j, "rtitle") + "</h3><p>" + str(j, "rcname") + " · " + str(j, "rregion")
                + " · " + str(j, "rpay") + "</p><p>" + str(j, "rdetails") + "</p><p>联系人：" + str(j, "rcontacts")
                + " " + str(j, "rcphone") + "</p></body></html>";
        return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
