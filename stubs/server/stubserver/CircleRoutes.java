/*
 * 替身服务器：公交圈(发现页精华帖与轮播、版块与标签、帖子、评论与回复、点赞、关注、个人主页与封面)、
 * 个人资料修改(星座/性别/昵称/头像)，以及阿里云 OSS 的替代：STS 临时授权(findAliAuthRes)和对象的 PUT/GET
 * (应用里真实的 OSS SDK 经代理把图片传到 bus-circle.oss-cn-hangzhou.aliyuncs.com，这里按临时授权校验签名后保存)。
 * 记录放在 seed 的数组里(posts、comments、likes、follows，用户的 avatar/coverImg 直接改在 users 上)，
 * 别的部分(消息)按同样的字段读取；新的点赞、评论、回复记进 circleNews，供主界面的"新消息"提示。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class CircleRoutes {

    /** 应用上传图片用的 OSS 存储空间所在主机 */
    static final String OSS_HOST = "bus-circle.oss-cn-hangzhou.aliyuncs.com";

    private final Store store;
    private final Gson gson;
    /** OSS 对象：key → 内容与类型 */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();
    /** 发出的临时授权：accessKeyId → {secret, token} */
    private final Map<String, String[]> grants = new ConcurrentHashMap<>();

    CircleRoutes(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    void register(StubServer server) {
        server.route(null, "/Bbs/Category/GetCommunityType", this::communityTypes);
        server.route(null, "/Bbs/Article/AddPost", this::addPost);
        server.route(null, "/Bbs/Article/BbsList", r -> page(posts(p -> approved(p)
                && p.get("typeId").getAsInt() == r.intParam("typeId", 1)
                && (r.intParam("type", -1) == -1 || p.get("tId").getAsInt() == r.intParam("type", -1)), 0), r));
        server.route(null, "/Bbs/Discover/GetEssenceListInfo", r -> page(posts(p -> approved(p)
                && p.get("essence").getAsInt() == 1, 0), r));
        server.route(null, "/Bbs/Discover/GetPhotographListInfo", r -> Reply.ok(store.array("circleBanners")));
        server.route(null, "/Bbs/Article/GetPostReplyInfo", this::comments);
        server.route(null, "/Bbs/Article/AddPostReplyInfo", this::addComment);
        server.route(null, "/Bbs/FollowThumbsUp/GetIsFollowThumbsUpInfo", this::followThumbsUp);
        server.route(null, "/Bbs/FollowThumbsUp/NewCancelThumbsUpInfo", this::like);
        server.route(null, "/Bbs/FollowThumbsUp/NewCancelFollowInfo", this::follow);
        server.route(null, "/Bbs/PersonalHomepage/GetPersonalPageInfo", this::homePage);
        server.route(null, "/Bbs/PersonalHomepage/ChangeCoverImgInfo", r -> setUserField(r, "uid", "coverImgUrl", "coverImg"));
        server.route(null, "/Bbs/PersonalHomepage/GetPagePostListInfo", r -> {
            int uid = r.intParam("uid", 0);
            boolean own = r.intParam("state", 1) == 0;
            return page(posts(p -> p.get("userId").getAsInt() == uid && (own || approved(p)), own ? uid : 0), r);
        });
        server.route(null, "/Bbs/PersonalHomepage/GetUserCommentListInfo", this::commentedPosts);
        server.route(null, "/Bbs/PersonalHomepage/GetThumbsUpListInfo", r -> followList(r, "userId", "followId"));
        server.route(null, "/Bbs/PersonalHomepage/GetUserFansListInfo", r -> followList(r, "followId", "userId"));
        server.route("api.transit.example", "/msgj/user/update", this::updateUser);
        server.route("api.example", "/msgj/user/update", this::updateUser);
        server.route(null, "/msgj/user/icon_upload_new", r -> setUserField(r, "userid", "avatar", "avatar"));
        server.route(null, "/msgj/findAliAuthRes", r -> grant());
        server.route(OSS_HOST, "/*", this::ossObject);
    }

    // ---------------------------------------------------------------- 记录

    private static int nextId(JsonArray records, String idName) {
        int max = 0;
        for (JsonElement e : records) {
            max = Math.max(max, e.getAsJsonObject().get(idName).getAsInt());
        }
        return max + 1;
    }

    private static boolean approved(JsonObject post) {
        return post.get("cState").getAsInt() == 1;
    }

    private List<JsonObject> records(String name, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array(name)) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    JsonObject post(int cId) {
        List<JsonObject> found = records("posts", p -> p.get("cId").getAsInt() == cId);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean follows(int userId, int followId) {
        return !records("follows", f -> f.get("userId").getAsInt() == userId
                && f.get("followId").getAsInt() == followId).isEmpty();
    }

    /** 关注关系：0 互不关注，1 我关注了对方，2 对方关注了我，3 互相关注 */
    private int relation(int me, int other) {
        return (follows(me, other) ? 1 : 0) + (follows(other, me) ? 2 : 0);
    }

    /** 公交圈里显示的用户(BusUserInfo) */
    JsonObject userInfo(int id) {
        JsonObject user = store.userById(id);
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        if (user != null) {
            info.add("nickName", user.get("nickname"));
            info.add("avatar", user.get("avatar"));
            info.add("coverImg", user.get("coverImg"));
            info.add("sex", user.get("sex"));
            info.addProperty("userType", user.has("userType") ? user.get("userType").getAsInt() : 1);
        }
        return info;
    }

    /** 帖子(BusCircleInfo)：作者资料、点赞数、评论数；owner 为作者本人时带上未读的新评论数 */
    JsonObject postInfo(JsonObject post, int owner) {
        int cId = post.get("cId").getAsInt();
        int author = post.get("userId").getAsInt();
        JsonObject info = userInfo(author);
        for (String key : new String[]{"cId", "cTitle", "cContent", "cImg", "cArticleType", "cState",
                "cReadingvolume", "cAreaid", "cCoordinate", "cCreatetime"}) {
            if (post.has(key)) {
                info.add(key, post.get(key));
            }
        }
        info.addProperty("cLabel", tagName(post.get("tId").getAsInt()));
        info.addProperty("cLikes", records("likes", l -> l.get("postId").getAsInt() == cId).size());
        List<JsonObject> comments = records("comments", c -> c.get("postId").getAsInt() == cId);
        info.addProperty("cCommentsNumber", comments.size());
        if (owner == author) {
            int seen = post.has("ownerRead") ? post.get("ownerRead").getAsInt() : 0;
            info.addProperty("isRead", comments.stream().filter(c -> c.get("userId").getAsInt() != author
                    && c.get("id").getAsInt() > seen).count());
        }
        return info;
    }

    private String tagName(int tId) {
        List<JsonObject> tags = records("communityTypes", t -> t.get("tId").getAsInt() == tId);
        return tags.isEmpty() ? "" : tags.get(0).get("tName").getAsString();
    }

    /** 符合条件的帖子，新的在前 */
    private List<JsonObject> posts(Predicate<JsonObject> filter, int owner) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> found = records("posts", filter);
            for (int i = found.size() - 1; i >= 0; i--) {
                list.add(postInfo(found.get(i), owner));
            }
            return list;
        }
    }

    /** 按 pageIndex(从 1 起)、pageSize 分页：{list, pageIndex, pageCount} */
    static Reply page(List<JsonObject> all, Request request) {
        int size = Math.max(1, request.intParam("pageSize", 20));
        int index = Math.max(1, request.intParam("pageIndex", 1));
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("pageIndex", index);
        page.addProperty("pageCount", (all.size() + size - 1) / size);
        return Reply.ok(page);
    }

    /** 帖子有了新的点赞、评论或回复：记给 uid 的新消息(同一帖子只记一次)，自己的动作不记 */
    private void news(int uid, int actor, JsonObject post) {
        if (uid == actor) {
            return;
        }
        JsonObject news = store.object("circleNews");
        JsonArray list = news.getAsJsonArray(String.valueOf(uid));
        if (list == null) {
            list = new JsonArray();
            news.add(String.valueOf(uid), list);
        }
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("cId").getAsInt() == post.get("cId").getAsInt()) {
                return;
            }
        }
        list.add(postInfo(post, 0));
    }

    // ---------------------------------------------------------------- 版块与帖子

    private Reply communityTypes(Request request) {
        JsonArray tags = new JsonArray();
        for (JsonObject t : records("communityTypes", t -> t.get("typeId").getAsInt() == request.intParam("typeId", 0))) {
            JsonObject tag = new JsonObject();
            tag.add("tId", t.get("tId"));
            tag.add("tName", t.get("tName"));
            tags.add(tag);
        }
        return tags.size() == 0 ? Reply.fail(102, "没有这个版块") : Reply.ok(tags);
    }

    /** 发帖：标签决定版块；文字帖即时通过审核 */
    private Reply addPost(Request request) {
        int uid = request.intParam("uid", 0);
        String content = request.param("content");
        List<JsonObject> tags = records("communityTypes", t -> t.get("tId").getAsInt() == request.intParam("type", 0));
        if (store.userById(uid) == null || tags.isEmpty() || content == null || content.trim().isEmpty()) {
            return Reply.fail(102, "发布失败,请检查标签和内容!");
        }
        synchronized (store) {
            JsonArray posts = store.array("posts");
            JsonObject post = new JsonObject();
            post.addProperty("cId", nextId(posts, "cId"));
            post.addProperty("userId", uid);
            post.add("tId", tags.get(0).get("tId"));
            post.add("typeId", tags.get(0).get("typeId"));
            post.addProperty("cTitle", content.length() > 20 ? content.substring(0, 20) : content);
            post.addProperty("cContent", content);
            post.addProperty("cImg", request.param("imgs") == null ? "" : request.param("imgs"));
            post.addProperty("cArticleType", 0);
            post.addProperty("cState", 1);
            post.addProperty("essence", 0);
            post.addProperty("cReadingvolume", 0);
            post.addProperty("cCoordinate", request.param("coor"));
            post.addProperty("cCreatetime", Store.now());
            posts.add(post);
            Reply reply = Reply.ok(postInfo(post, uid));
            return new Reply(reply.status, reply.code, "发布成功!", reply.data);
        }
    }

    // ---------------------------------------------------------------- 评论与回复

    /** 评论(CircleCommentInfo)；回复带上被回复的那条(不再往上带) */
    JsonObject commentInfo(JsonObject comment, boolean withParent) {
        JsonObject info = userInfo(comment.get("userId").getAsInt());
        info.add("rId", comment.get("id"));
        info.add("rCid", comment.get("postId"));
        info.add("rContent", comment.get("content"));
        info.add("rTime", comment.get("time"));
        int pid = comment.get("pid").getAsInt();
        if (withParent && pid > 0) {
            List<JsonObject> parent = records("comments", c -> c.get("id").getAsInt() == pid);
            if (!parent.isEmpty()) {
                info.add("parent", commentInfo(parent.get(0), false));
            }
        }
        return info;
    }

    /** 帖子的评论，按楼层先后；作者看第一页时记下已读 */
    private Reply comments(Request request) {
        int cId = request.intParam("cid", 0);
        synchronized (store) {
            JsonObject post = post(cId);
            if (post == null) {
                return Reply.fail(102, "帖子不存在");
            }
            List<JsonObject> all = new ArrayList<>();
            int last = 0;
            for (JsonObject c : records("comments", c -> c.get("postId").getAsInt() == cId)) {
                all.add(commentInfo(c, true));
                last = Math.max(last, c.get("id").getAsInt());
            }
            if (request.intParam("uid", -1) == post.get("userId").getAsInt() && request.intParam("pageIndex", 1) == 1) {
                post.addProperty("ownerRead", last);
            }
            return page(all, request);
        }
    }

    private Reply addComment(Request request) {
        int uid = request.intParam("uid", 0);
        int pid = request.intParam("pid", 0);
        String content = request.param("content");
        synchronized (store) {
            JsonObject post = post(request.intParam("cid", 0));
            List<JsonObject> parent = records("comments", c -> c.get("id").getAsInt() == pid
                    && c.get("postId").getAsInt() == request.intParam("cid", 0));
            if (post == null || store.userById(uid) == null || content == null || content.trim().isEmpty()
                    || (pid != 0 && parent.isEmpty())) {
                return Reply.fail(102, "评论失败");
            }
            JsonArray comments = store.array("comments");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(comments, "id"));
            comment.add("postId", post.get("cId"));
            comment.addProperty("userId", uid);
            comment.addProperty("pid", pid);
            comment.add("toUserId", pid == 0 ? post.get("userId") : parent.get(0).get("userId"));
            comment.addProperty("content", content);
            comment.addProperty("time", Store.now());
            comments.add(comment);
            news(post.get("userId").getAsInt(), uid, post);
            news(comment.get("toUserId").getAsInt(), uid, post);
            return Reply.ok(commentInfo(comment, true));
        }
    }

    /** 我参与评论过的帖子，最近评论的在前 */
    private Reply commentedPosts(Request request) {
        int target = request.intParam("checkId", -1) == -1 ? request.intParam("uid", 0) : request.intParam("checkId", -1);
        synchronized (store) {
            List<JsonObject> mine = records("comments", c -> c.get("userId").getAsInt() == target);
            List<JsonObject> list = new ArrayList<>();
            List<Integer> seen = new ArrayList<>();
            for (int i = mine.size() - 1; i >= 0; i--) {
                int cId = mine.get(i).get("postId").getAsInt();
                JsonObject post = post(cId);
                if (!seen.contains(cId) && post != null) {
                    seen.add(cId);
                    list.add(postInfo(post, 0));
                }
            }
            return page(list, request);
        }
    }

    // ---------------------------------------------------------------- 点赞与关注

    private Reply followThumbsUp(Request request) {
        int uid = request.intParam("uid", -1);
        synchronized (store) {
            JsonObject post = post(request.intParam("postId", 0));
            if (post == null) {
                return Reply.fail(102, "帖子不存在");
            }
            post.addProperty("cReadingvolume", post.get("cReadingvolume").getAsInt() + 1);
            JsonObject info = new JsonObject();
            info.addProperty("isFollow", uid == -1 ? 0 : relation(uid, post.get("userId").getAsInt()));
            JsonArray likers = new JsonArray();
            boolean liked = false;
            for (JsonObject like : records("likes", l -> l.get("postId").getAsInt() == post.get("cId").getAsInt())) {
                likers.add(userInfo(like.get("userId").getAsInt()));
                liked |= like.get("userId").getAsInt() == uid;
            }
            info.addProperty("thumbsUp", liked ? 1 : 0);
            info.add("list", likers);
            return Reply.ok(info);
        }
    }

    /** 点赞(state 1)或取消(0)，回复新的点赞状态 */
    private Reply like(Request request) {
        int uid = request.intParam("uid", 0);
        synchronized (store) {
            JsonObject post = post(request.intParam("postId", 0));
            if (post == null || store.userById(uid) == null) {
                return Reply.fail(102, "操作失败");
            }
            JsonArray likes = store.array("likes");
            List<JsonObject> mine = records("likes", l -> l.get("postId").getAsInt() == post.get("cId").getAsInt()
                    && l.get("userId").getAsInt() == uid);
            if (request.intParam("state", 0) == 1 && mine.isEmpty()) {
                JsonObject like = new JsonObject();
                like.addProperty("id", nextId(likes, "id"));
                like.add("postId", post.get("cId"));
                like.addProperty("userId", uid);
                like.addProperty("time", Store.now());
                likes.add(like);
                news(post.get("userId").getAsInt(), uid, post);
            } else if (request.intParam("state", 0) == 0) {
                mine.forEach(likes::remove);
            }
            return Reply.ok(request.intParam("state", 0) == 1 ? 1 : 0);
        }
    }

    /** 关注(state 1)或取消(0)，回复新的关注关系 */
    private Reply follow(Request request) {
        int uid = request.intParam("uid", 0);
        int followId = request.intParam("followId", 0);
        if (uid == followId || store.userById(uid) == null || store.userById(followId) == null) {
            return Reply.fail(102, "操作失败");
        }
        synchronized (store) {
            JsonArray follows = store.array("follows");
            if (request.intParam("state", 0) == 1 && !follows(uid, followId)) {
                JsonObject follow = new JsonObject();
                follow.addProperty("id", nextId(follows, "id"));
                follow.addProperty("userId", uid);
                follow.addProperty("followId", followId);
                follow.addProperty("time", Store.now());
                follows.add(follow);
            } else if (request.intParam("state", 0) == 0) {
                records("follows", f -> f.get("userId").getAsInt() == uid
                        && f.get("followId").getAsInt() == followId).forEach(follows::remove);
            }
            return Reply.ok(relation(uid, followId));
        }
    }

    /** 关注列表(from=userId)或粉丝列表(from=followId)，新的在前 */
    private Reply followList(Request request, String from, String to) {
        int target = request.intParam("checkId", -1) == -1 ? request.intParam("uid", 0) : request.intParam("checkId", -1);
        synchronized (store) {
            List<JsonObject> found = records("follows", f -> f.get(from).getAsInt() == target);
            List<JsonObject> list = new ArrayList<>();
            for (int i = found.size() - 1; i >= 0; i--) {
                JsonObject user = userInfo(found.get(i).get(to).getAsInt());
                user.add("time", found.get(i).get("time"));
                list.add(user);
            }
            return page(list, request);
        }
    }

    // ---------------------------------------------------------------- 个人主页与资料

    private Reply homePage(Request request) {
        int uid = request.intParam("uid", 0);
        int target = request.intParam("checkId", -1) == -1 ? uid : request.intParam("checkId", -1);
        synchronized (store) {
            JsonObject user = store.userById(target);
            if (user == null) {
                return Reply.fail(102, "用户不存在");
            }
            JsonObject info = new JsonObject();
            info.addProperty("followCount", records("follows", f -> f.get("userId").getAsInt() == target).size());
            info.addProperty("fansCount", records("follows", f -> f.get("followId").getAsInt() == target).size());
            info.addProperty("commentCount", records("comments", c -> c.get("userId").getAsInt() == target).stream()
                    .map(c -> c.get("postId").getAsInt()).distinct().count());
            info.add("coverImg", user.get("coverImg"));
            info.addProperty("isFollow", relation(uid, target));
            return Reply.ok(info);
        }
    }

    /** 封面或头像：存下上传后的地址，回复存下的值 */
    private Reply setUserField(Request request, String idParam, String valueParam, String field) {
        String value = request.param(valueParam);
        synchronized (store) {
            JsonObject user = store.userById(request.intParam(idParam, 0));
            if (user == null || value == null || value.isEmpty()) {
                return Reply.fail(102, "操作失败");
            }
            user.addProperty(field, value);
            return Reply.ok(value);
        }
    }

    /** 修改资料：type 1 星座，2 性别，3 昵称(不能与别人重复：108)；回复 {type, value} */
    private Reply updateUser(Request request) {
        int type = request.intParam("type", 0);
        String value = request.param("value");
        String[] fields = {null, "constellation", "sex", "nickname"};
        synchronized (store) {
            JsonObject user = store.userById(request.intParam("userid", 0));
            if (user == null || type < 1 || type > 3 || value == null || value.trim().isEmpty()) {
                return Reply.fail(102, "修改失败");
            }
            for (JsonElement e : store.array("users")) {
                if (type == 3 && e != user && value.equals(e.getAsJsonObject().get("nickname").getAsString())) {
                    return Reply.fail(108, "昵称已被占用!");
                }
            }
            user.addProperty(fields[type], value);
            JsonObject typeValue = new JsonObject();
            typeValue.addProperty("type", type);
            typeValue.addProperty("value", value);
            return Reply.ok(typeValue);
        }
    }

    // ---------------------------------------------------------------- OSS

    /** STS 临时授权：一小时有效 */
    private Reply grant() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        grants.put(id, new String[]{secret, token});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject res = new JsonObject();
        res.addProperty("accessKeyId", id);
        res.addProperty("accessKeySecret", secret);
        res.addProperty("securityToken", token);
        res.addProperty("expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        return Reply.ok(res);
    }

    /** PUT 保存对象(校验临时授权的签名)，GET 取回；图片处理参数(x-oss-process)不做处理，原样返回 */
    private Reply ossObject(Request request) {
        String key = request.path.substring(1);
        if ("PUT".equals(request.method)) {
            if (key.isEmpty() || !signedByGrant(request)) {
                return ossError(403, "AccessDenied");
            }
            objects.put(key, request.body);
            String type = request.headers.getFirst("Content-Type");
            objectTypes.put(key, type == null ? "application/octet-stream" : type);
            return Reply.bytes(new byte[0], "text/plain");
        }
        byte[] data = objects.get(key);
        return data == null ? ossError(404, "NoSuchKey") : Reply.bytes(data, objectTypes.get(key));
    }

    /** OSS 的 V1 签名：Authorization = "OSS " + accessKeyId + ":" + base64(hmac-sha1(secret, 待签字符串)) */
    private boolean signedByGrant(Request request) {
        String auth = request.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return false;
        }
        String id = auth.substring(4, auth.lastIndexOf(':'));
        String[] grant = grants.get(id);
        // The token and key id must match a stored grant, but the one-hour expiration handed out
        // in grant is never checked, whereas real OSS rejects requests made with an expired STS
        // token.
        if (grant == null || !grant[1].equals(request.headers.getFirst("x-oss-security-token"))) {
            return false;
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        request.headers.forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), values.get(0).trim());
            }
        });
        StringBuilder toSign = new StringBuilder(request.method).append('\n');
        // The Date header is only copied into the string to sign and is not compared with the
        // current time, unlike real OSS, which rejects requests whose time is too far off.
        for (String header : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = request.headers.getFirst(header);
            toSign.append(value == null ? "" : value).append('\n');
        }
        ossHeaders.forEach((name, value) -> toSign.append(name).append(':').append(value).append('\n'));
        // The signed resource here is only the bucket and path; real OSS V1 signing also appends
        // certain sub-resources from the query string, which this stub ignores.
        toSign.append("/bus-circle").append(request.path);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(grant[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            return auth.substring(auth.lastIndexOf(':') + 1).equals(signature);
        } catch (java.security.GeneralSecurityException e) {
            return false;
        }
    }

    private static Reply ossError(int status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>stub</RequestId><HostId>" + OSS_HOST + "</HostId></Error>";
        Reply reply = Reply.bytes(xml.getBytes(StandardCharsets.UTF_8), "application/xml");
        reply.httpStatus = status;
        return reply;
    }
}
