/*
 * 替身服务器：启动流程的接口(初始化数据、版本、搜索记录同步、公交圈新消息)，以及广告图片。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

import stubserver.StubServer.Reply;

class StartRoutes {

    private final Store store;
    private final Gson gson;

    StartRoutes(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    void register(StubServer server) {
        server.route(null, "/msgj/init_data", request -> {
            JsonObject data = new JsonObject();
            String phone = request.param("phone");
            data.add("userInfo", phone == null ? null : store.userByPhone(phone));
            data.add("versionInfo", store.version);
            JsonObject ad = store.object("ad");
            data.add("adInfo", ad);
            JsonArray cacheAds = new JsonArray();
            if (ad != null) {
                cacheAds.add(ad);
            }
            data.add("cacheAdInfos", cacheAds);
            data.add("bannerInfo", store.object("banner"));
            data.add("paramInfo", store.object("params"));
            data.add("activityInfo", store.object("activityInfo"));
            data.addProperty("showQQAdScale", 0);
            data.addProperty("isShowBannerAd", false);
            data.addProperty("isShowPlatformAd", false);
            return Reply.ok(data);
        });
        server.route(null, "/msgj/version", request -> Reply.ok(store.version));
        server.route(null, "/msgj/sync/addressLists", request -> sync(request, store.searchAddresses));
        server.route(null, "/msgj/sync/lineSiteLists", request -> sync(request, store.searchLineSites));
        server.route(null, "/Bbs/category/GetUserThumbsUpFollowReplyInfo",
                request -> Reply.ok(store.takeCircleNews(request.intParam("uid", 0))));
        server.route(null, "/img/ad.png", request -> image("ad.png"));
    }

    /** 保存客户端上传的一批记录(data 为 JSON 数组) */
    private Reply sync(StubServer.Request request, java.util.List<JsonElement> into) {
        JsonElement data;
        try {
            data = JsonParser.parseString(request.param("data"));
        } catch (RuntimeException e) {
            return Reply.fail(102, "数据格式错误");
        }
        if (!data.isJsonArray()) {
            return Reply.fail(102, "数据格式错误");
        }
        synchronized (into) {
            for (JsonElement e : data.getAsJsonArray()) {
                into.add(e);
            }
        }
        return Reply.ok(null);
    }

    private Reply image(String name) {
        try (InputStream in = StartRoutes.class.getResourceAsStream("/stubserver/" + name)) {
            return Reply.bytes(in.readAllBytes(), "image/png");
        } catch (IOException | NullPointerException e) {
            return Reply.error("no image " + name);
        }
    }
}
