/*
 * 替身服务器：消息中心(forum.example/Bbs/MessageInfo/...)。各类消息都由别的部分存下的记录算出，新的在前、按页给出：
 * 101 系统通知(notices)、102 点赞(likes：别人赞了我的帖子)、103 评论(comments 中 pid 为 0、评论我的帖子的)、
 * 104 回复(comments 中回复我的评论的)、105 关注(follows：关注我的人)、106 充值(recharges 中已支付的)、
 * 107 乘车(rides)、108 积分(pointRecords)。总览给出每类最新的一条。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class MessageRoutes {

    private static final String BASE = "/Bbs/MessageInfo/";

    private final Store store;
    /** 帖子、评论、用户的 JSON 与公交圈的接口一样 */
    private final CircleRoutes circle;

    MessageRoutes(Store store, Gson gson) {
        this.store = store;
        this.circle = new CircleRoutes(store, gson);
    }

    void register(StubServer server) {
        server.route(null, BASE + "GetAllMessageInfoList", this::overview);
        server.route(null, BASE + "GetNoticeMessageInfo", r -> list(r, 101));
        server.route(null, BASE + "GetThumbsUpMessageInfo", r -> list(r, 102));
        server.route(null, BASE + "GetCommentMessageInfo", r -> list(r, 103));
        server.route(null, BASE + "GetCommentReplyMessageInfo", r -> list(r, 104));
        server.route(null, BASE + "GetFollowMessageInfo", r -> list(r, 105));
        server.route(null, BASE + "GetRechargeMessageInfo", r -> list(r, 106));
        server.route(null, BASE + "GetScanAnoardMessageInfo", r -> list(r, 107));
        server.route(null, BASE + "GetIntegralMessageInfo", r -> list(r, 108));
    }

    /** 一条消息：记录本身(定先后)和它在列表里的样子、在总览里的一行 */
    private static final class Message {
        final JsonObject record;
        final String time;
        final Function<JsonObject, JsonObject> row;
        final String summary;

        Message(JsonObject record, String time, Function<JsonObject, JsonObject> row, String summary) {
            this.record = record;
            this.time = time;
            this.row = row;
            this.summary = summary;
        }
    }

    private Reply list(Request request, int type) {
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (Message m : messages(request.intParam("uid", 0), type)) {
                rows.add(m.row.apply(m.record));
            }
            return CircleRoutes.page(rows, request);
        }
    }

    /** 八类消息各自最新的一条；没有消息的一类内容为"暂无消息" */
    private Reply overview(Request request) {
        synchronized (store) {
            JsonObject all = new JsonObject();
            for (int type = 101; type <= 108; type++) {
                List<Message> list = messages(request.intParam("uid", 0), type);
                JsonObject latest = new JsonObject();
                latest.addProperty("mType", type);
                latest.addProperty("mTime", list.isEmpty() ? "" : list.get(0).time);
                latest.addProperty("mContent", list.isEmpty() ? "暂无消息" : list.get(0).summary);
                all.add("message" + type, latest);
            }
            return Reply.ok(all);
        }
    }

    /** uid 的某类消息，新的在前(同一时间的按记录先后) */
    private List<Message> messages(int uid, int type) {
        List<Message> list = new ArrayList<>();
        switch (type) {
            case 101:
                for (JsonObject n : records("notices", n -> true)) {
                    list.add(new Message(n, text(n, "time"), this::notice, text(n, "name")));
                }
                break;
            case 102:
                for (JsonObject like : records("likes", l -> authorOf(l) == uid)) {
                    list.add(new Message(like, text(like, "time"), this::like,
                            nickname(like) + " 赞了您的帖子：" + text(circle.post(postId(like)), "cTitle")));
                }
                break;
            case 103:
                for (JsonObject c : records("comments", c -> c.get("pid").getAsInt() == 0 && authorOf(c) == uid)) {
                    list.add(new Message(c, text(c, "time"), this::comment, nickname(c) + " 评论了您的帖子：" + text(c, "content")));
                }
                break;
            case 104:
                for (JsonObject c : records("comments", c -> c.get("pid").getAsInt() > 0 && repliedTo(c) != null
                        && repliedTo(c).get("userId").getAsInt() == uid)) {
                    list.add(new Message(c, text(c, "time"), this::reply, nickname(c) + " 回复了您的评论：" + text(c, "content")));
                }
                break;
            case 105:
                for (JsonObject f : records("follows", f -> f.get("followId").getAsInt() == uid)) {
                    list.add(new Message(f, text(f, "time"), this::follower, nickname(f) + " 关注了您"));
                }
                break;
            case 106:
                for (JsonObject r : records("recharges", r -> r.get("userId").getAsInt() == uid && "paid".equals(text(r, "state")))) {
                    String content = "成功充值" + yuan(r.get("money").getAsInt()) + "元到" + areaName(r) + "电子公交卡";
                    list.add(new Message(r, text(r, "time"), o -> general(text(o, "time"), content), content));
                }
                break;
            case 107:
                for (JsonObject ride : records("rides", r -> r.get("userId").getAsInt() == uid)) {
                    list.add(new Message(ride, text(ride, "fndt"), this::ride, text(ride, "lineName") + " " + text(ride, "carno")
                            + " 乘车" + text(ride, "pno") + "人，扣费" + yuan(ride.get("money").getAsInt()) + "元"));
                }
                break;
            case 108:
                for (JsonObject p : records("pointRecords", p -> p.get("userId").getAsInt() == uid)) {
                    int change = p.get("change").getAsInt();
                    String content = text(p, "reason") + "，积分" + (change > 0 ? "+" : "") + change;
                    list.add(new Message(p, text(p, "time"), o -> general(text(o, "time"), content), content));
                }
                break;
            default:
                break;
        }
        list.sort(Comparator.comparing((Message m) -> m.time)
                .thenComparing(m -> m.record.get("id").getAsInt()).reversed());
        return list;
    }

    // ---------------------------------------------------------------- 各类消息的一行

    private JsonObject notice(JsonObject notice) {
        JsonObject row = new JsonObject();
        row.add("name", notice.get("name"));
        row.add("webUrl", notice.get("webUrl"));
        row.add("mTime", notice.get("time"));
        return row;
    }

    /** LikeMessageInfo：被赞的帖子和点赞的人 */
    private JsonObject like(JsonObject like) {
        JsonObject row = new JsonObject();
        row.add("busCircleInfo", circle.postInfo(circle.post(postId(like)), 0));
        JsonObject liker = circle.userInfo(like.get("userId").getAsInt());
        liker.add("mTime", like.get("time"));
        row.add("likeUserInfo", liker);
        return row;
    }

    /** BbsMessageInfo：被评论的帖子带上那条评论 */
    private JsonObject comment(JsonObject comment) {
        JsonObject row = circle.postInfo(circle.post(postId(comment)), 0);
        row.add("circleCommentInfo", circle.commentInfo(comment, false));
        return row;
    }

    /** BbsMessageInfo：帖子带上我的那条评论，parent 为别人对它的回复(列表显示回复的人和内容，回复按钮回复他) */
    private JsonObject reply(JsonObject reply) {
        JsonObject row = circle.postInfo(circle.post(postId(reply)), 0);
        JsonObject mine = circle.commentInfo(repliedTo(reply), false);
        mine.add("parent", circle.commentInfo(reply, false));
        row.add("circleCommentInfo", mine);
        return row;
    }

    /** FansMessageInfo：关注我的人和关注的时间 */
    private JsonObject follower(JsonObject follow) {
        JsonObject row = circle.userInfo(follow.get("userId").getAsInt());
        row.add("mTime", follow.get("time"));
        return row;
    }

    /** GetOnBusResult：乘车时间按应用解析的 "yyyy/MM/dd HH:mm:ss" 给出 */
    private JsonObject ride(JsonObject ride) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"carno", "pno", "amount", "fmode", "redStation"}) {
            row.add(key, ride.get(key));
        }
        row.addProperty("fndt", text(ride, "fndt").replace('-', '/'));
        return row;
    }

    private static JsonObject general(String time, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("mTime", time);
        row.addProperty("mContent", content);
        return row;
    }

    // ---------------------------------------------------------------- 记录

    private List<JsonObject> records(String name, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        if (store.array(name) != null) {
            for (JsonElement e : store.array(name)) {
                if (filter.test(e.getAsJsonObject())) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private static int postId(JsonObject record) {
        return record.get("postId").getAsInt();
    }

    /** 点赞或评论所在帖子的作者；帖子不在了为 -1(谁的都不是) */
    private int authorOf(JsonObject record) {
        JsonObject post = circle.post(postId(record));
        return post == null ? -1 : post.get("userId").getAsInt();
    }

    /** 回复所回复的那条评论 */
    private JsonObject repliedTo(JsonObject reply) {
        List<JsonObject> found = records("comments", c -> c.get("id").getAsInt() == reply.get("pid").getAsInt());
        return found.isEmpty() ? null : found.get(0);
    }

    private String nickname(JsonObject record) {
        JsonObject user = store.userById(record.get("userId").getAsInt());
        return user == null ? "" : text(user, "nickname");
    }

    private String areaName(JsonObject recharge) {
        for (JsonObject area : records("areas", a -> a.get("id").getAsInt() == recharge.get("areaId").getAsInt())) {
            return text(area, "name");
        }
        return "";
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
