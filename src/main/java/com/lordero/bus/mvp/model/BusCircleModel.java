/*
 * Client for the bus-circle forum: posts, replies, follows, thumbs-ups, personal pages and
 * discovery lists. Each method builds its parameters, often adding the logged-in user's id as uid,
 * and starts one async request through a new RequestManager. That request forwards the Result to
 * the caller's callback with a null second argument. Browsing calls send uid -1 when nobody is
 * logged in. Write calls read the user without a null check and so need a login. Some calls show a
 * loading dialog, and most of them skip it when fragmentManager is null.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class BusCircleModel {

    /**
     * GET with the category in the query, for example categoryId 7 gives "?typeId=7". The dialog
     * is always shown.
     */
    public void findCommunityType(String tag, int categoryId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        StringBuffer stringBuffer = new StringBuffer("http://forum.transit.example");
        stringBuffer.append("/Bbs/Category/GetCommunityType").append("?typeId=" + categoryId);
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fragmentManager);
        requestManager.getAsync(stringBuffer.toString());
    }

    /**
     * Publishes a post. imgs is sent only when it is not empty. Coordinates are sent only when a
     * location is present and its fix succeeded.
     */
    public void addPostPush(String tag, int type, String content, String imgs, AMapLocation location, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("type", String.valueOf(type)));
        params.add(new NormalParam("content", content));
        if (!StringUtils.isEmpty(imgs)) {
            params.add(new NormalParam("imgs", imgs));
        }
        AreaManager.Companion.getInstance().getAreaId();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // Longitude comes first, then latitude, joined by a comma. For example, 120.15 and
            // 30.28 give "120.15,30.28".
            params.add(new NormalParam("coor", new StringBuffer().append(location.getLongitude()).append(",").append(location.getLatitude()).toString()));
        }
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fragmentManager);
        requestManager.postAsync("http://forum.transit.example/Bbs/Article/AddPost", params);
    }

    /**
     * Lists one page of a column's posts for the given type and category. It works with no login,
     * because uid falls back to -1.
     */
    public void findColumnContents(String tag, int type, int categoryId, int pageIndex, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("type", String.valueOf(type)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("typeId", String.valueOf(categoryId)));
        params.add(new NormalParam("pageSize", "20"));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // -1 stands for "no user" when getUserInfo() returns null.
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.getId();
        }
        params.add(new NormalParam("uid", String.valueOf(uid)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://forum.transit.example/Bbs/Article/BbsList", params);
    }

    /**
     * Loads the featured post list, one page of 20, with the same -1 fallback for a missing user.
     */
    public void findEssenceList(String tag, int pageIndex, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.getId();
        }
        params.add(new NormalParam("uid", String.valueOf(uid)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://forum.transit.example/Bbs/Discover/GetEssenceListInfo", params);
    }

    /**
     * Loads the replies to one post, sent as cid. Pass a null fragmentManager to load without a
     * dialog, for example when paging.
     */
    public void findComments(String tag, int postId, int pageIndex, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("cid", String.valueOf(postId)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.getId();
        }
        params.add(new NormalParam("uid", String.valueOf(uid)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/Article/GetPostReplyInfo", params);
    }

    /**
     * Adds a reply to post postId. pid is sent unchanged as the parent id, and a login is
     * required.
     */
    public void addPostReplyInfo(String tag, int postId, int pId, String content, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("cid", String.valueOf(postId)));
        params.add(new NormalParam("pid", String.valueOf(pId)));
        params.add(new NormalParam("content", content));

        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/Article/AddPostReplyInfo", params);
    }

    /**
     * Follows or unfollows user id. type goes out as state, so its meaning is set by the server.
     */
    public void newCancelFollow(String tag, final int id, int type, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam( "followId", String.valueOf(id)));
        params.add(new NormalParam("state", String.valueOf(type)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/FollowThumbsUp/NewCancelFollowInfo", params);
    }

    /**
     * Asks whether the current user, or -1 for none, follows the author of postId or has given it
     * a thumbs-up.
     */
    public void findIsFollowThumbsUpInfo(String tag, int postId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("postId", String.valueOf(postId)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.getId();
        }
        params.add(new NormalParam("uid", String.valueOf(uid)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/FollowThumbsUp/GetIsFollowThumbsUpInfo", params);
    }

    /**
     * Gives or withdraws a thumbs-up on a post. type goes out as state, and a login is required.
     */
    public void newCancelThumbs(String tag, int postId, int type, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("postId", String.valueOf(postId)));
        params.add(new NormalParam("state", String.valueOf(type)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/FollowThumbsUp/NewCancelThumbsUpInfo", params);
    }

    /**
     * checkId is the page being viewed and uid is the logged-in viewer, which must exist.
     */
    public void GetPersonalPageInfo(String tag, int checkId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("checkId", String.valueOf(checkId)));
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/PersonalHomepage/GetPersonalPageInfo", params);
    }

    /**
     * The uid here is the userId argument, not the logged-in user.
     */
    public void changeCoverImgInfo(String tag, String path, int userId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("coverImgUrl", path));
        params.add(new NormalParam("uid", String.valueOf(userId)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://forum.transit.example/Bbs/PersonalHomepage/ChangeCoverImgInfo", params);
    }

    /**
     * Lists the posts the user checkId has commented on. Only the viewer's uid needs a login.
     */
    public void findParticipateBusCircle(String tag, int userId, int pageIndex, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("checkId", String.valueOf(userId)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://forum.transit.example/Bbs/PersonalHomepage/GetUserCommentListInfo", params);
    }

    /**
     * uid carries the userId argument, so any user's posts can be listed. state carries type.
     */
    public void findPagePostListInfo(String tag, int userId, int type, int pageIndex, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("state", String.valueOf(type)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));
        params.add(new NormalParam("uid", String.valueOf(userId)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://forum.transit.example/Bbs/PersonalHomepage/GetPagePostListInfo", params);
    }

    /**
     * Plain GET with no parameters and no dialog.
     */
    public void findPhotographListInfo(String tag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.getAsync(new StringBuffer().append("http://forum.transit.example").append("/Bbs/Discover/GetPhotographListInfo").toString());
    }

    /**
     * GET that asks for the logged-in user's thumbs-up, follow and reply info. A login is
     * required.
     */
    public void checkBusCircleMsg(String tag, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        StringBuffer requestUrl = new StringBuffer("http://forum.transit.example").append("/Bbs/category/GetUserThumbsUpFollowReplyInfo").append("?uid=" + userInfo.getId());
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.getAsync(requestUrl.toString());
    }

    /**
     * Plain GET against the API host rather than the forum host.
     */
    public void findRouseUrl(String tag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.getAsync("http://api.transit.example:8182/msgj/Rouse/getUrl");
    }
}
