package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.mvp.model.BusCircleModel;
import com.lordero.bus.mvp.view.IBaseView;

public class BusCirclePresenter extends BasePresenter<IBaseView> {

    private final BusCircleModel model = new BusCircleModel();

    /**
     * 获取栏目
     */
    public void findCommunityType(int isActivity) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.findCommunityType("findCommunityType", isActivity, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 发布
     */
    public void addPostPush(int bcId, String title, String content) {
        if (viewRef.get() != null) {
            AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.addPostPush("addPostPush", bcId, title, content, aMapLocation, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 根据栏目id获取贴子列表分页
     */
    public void findColumnContents(int type, int uid, int bcId) {
        if (viewRef.get() != null) {
            model.findColumnContents("findColumnContents", type, uid, bcId, BusCirclePresenter.this);
        }
    }

    /**
     * 精华贴子获取
     */
    public void findEssenceList(int pageIndex) {
        if (viewRef.get() != null) {
            model.findEssenceList("findEssenceList", pageIndex, BusCirclePresenter.this);
        }
    }

    /**
     * 查看评论
     */
    public void findComments(int communityId, int pageIndex, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fm = null;
            if (isDialog) {
                fm = viewRef.get().getMyFragmentManager();
            }
            model.findComments("findComments", communityId, pageIndex, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 发布评论 回复
     */
    public void addPostReplyInfo(int communityId, int uid, String content) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.addPostReplyInfo("addPostReplyInfo", communityId, uid, content, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 取消关注用户
     */
    public void newCancelFollow(int type, int attendId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.newCancelFollow("newCancelFollow", type, attendId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 判断当前用户是否已为此贴点赞 XX条评论
     */
    public void findIsFollowThumbsUpInfo(int uId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentManager fm = null;
            if (isDialog) {
                fm = viewRef.get().getMyFragmentManager();
            }
            model.findIsFollowThumbsUpInfo("findIsFollowThumbsUpInfo", uId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 给  方案贴  点赞
     */
    public void newCancelThumbs(int type, int sId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.newCancelThumbs("newCancelThumbs", type, sId, fm, BusCirclePresenter.this);
        }
    }

    /**
     *  个人主页 获取个人信息
     */
    public void GetPersonalPageInfo(int userId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.GetPersonalPageInfo("GetPersonalPageInfo", userId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 提交  个人主页封面图片修改
     */
    public void changeCoverImgInfo(String base64Url, int userId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.changeCoverImgInfo("changeCoverImgInfo", base64Url, userId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 获取用户参与方案帖子
     */
    public void findParticipateBusCircle(int userId, int pageIndex) {
        if (viewRef.get() != null) {
            model.findParticipateBusCircle("findParticipateBusCircle", userId, pageIndex, BusCirclePresenter.this);
        }
    }

    /**
     * 分页获取帖子列表
     */
    public void findPagePostListInfo(int columnId, int userId, int pageSize) {
        if (viewRef.get() != null) {
            model.findPagePostListInfo("findPagePostListInfo", userId, columnId, pageSize, BusCirclePresenter.this);
        }
    }
    /**
     * 获取图片列表
     */
    public void findPhotographListInfo() {
        if (viewRef.get() != null) {
            model.findPhotographListInfo("findPhotographListInfo", BusCirclePresenter.this);
        }
    }

}
