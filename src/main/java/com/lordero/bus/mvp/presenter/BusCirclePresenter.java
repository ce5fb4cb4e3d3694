/*
 * Presenter for the bus circle community: column types, posting, post lists, comments and replies,
 * follows, likes, personal pages and cover images. Each method returns without a request once the
 * view has been released. Otherwise it gathers what the model needs and calls one BusCircleModel
 * method, using its own method name as the tag and itself as the callback. Paged lists and the
 * photo list pass no FragmentManager, comments and like state pass one only when isDialog is true,
 * and every other call passes the view's manager.
 */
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
    public void findCommunityType(int typeId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.findCommunityType("findCommunityType", typeId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 发布
     */
    public void addPostPush(int type, String content, String imgs) {
        if (viewRef.get() != null) {
            // The location comes from what BusApp currently holds, so no new location lookup
            // happens here. The post carries whatever location was last stored there.
            AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.addPostPush("addPostPush", type, content, imgs, aMapLocation, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 根据栏目id获取贴子列表分页
     */
    public void findColumnContents(int type, int categoryId, int pageIndex) {
        if (viewRef.get() != null) {
            model.findColumnContents("findColumnContents", type, categoryId, pageIndex, BusCirclePresenter.this);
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
    public void findComments(int postId, int pageIndex, boolean isDialog) {
        if (viewRef.get() != null) {
            // Stays null unless isDialog is true, so a call with isDialog false gives the model a
            // null FragmentManager.
            FragmentManager fm = null;
            if (isDialog) {
                fm = viewRef.get().getMyFragmentManager();
            }
            model.findComments("findComments", postId, pageIndex, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 发布评论 回复
     */
    public void addPostReplyInfo(int postId, int pId, String content) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.addPostReplyInfo("addPostReplyInfo", postId, pId, content, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 取消关注用户
     */
    public void newCancelFollow(int followId, int type) {
        // type is passed through unchanged, and the model alone decides what its values mean.
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.newCancelFollow("newCancelFollow", followId, type, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 判断当前用户是否已为此贴点赞 XX条评论
     */
    public void findIsFollowThumbsUpInfo(int postId, boolean isDialog) {
        if (viewRef.get() != null) {
            // Same rule as findComments: the FragmentManager is sent only when isDialog is true.
            FragmentManager fm = null;
            if (isDialog) {
                fm = viewRef.get().getMyFragmentManager();
            }
            model.findIsFollowThumbsUpInfo("findIsFollowThumbsUpInfo", postId, fm, BusCirclePresenter.this);
        }
    }

    /**
     * 给  方案贴  点赞
     */
    public void newCancelThumbs(int postId, int type) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            model.newCancelThumbs("newCancelThumbs", postId, type, fm, BusCirclePresenter.this);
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
    public void changeCoverImgInfo(String path, int userId) {
        if (viewRef.get() != null) {
            FragmentManager fm = viewRef.get().getMyFragmentManager();
            // path and userId go to the model as given, and no user id is read from UserManager
            // here.
            model.changeCoverImgInfo("changeCoverImgInfo", path, userId, fm, BusCirclePresenter.this);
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
    public void findPagePostListInfo(int type, int userId, int pageIndex) {
        if (viewRef.get() != null) {
            model.findPagePostListInfo("findPagePostListInfo", userId, type, pageIndex, BusCirclePresenter.this);
        }
    }
    /**
     * 获取图片列表
     */
    public void findPhotographListInfo() {
        // Takes no paging or id, so the model gets only the tag and the callback.
        if (viewRef.get() != null) {
            model.findPhotographListInfo("findPhotographListInfo", BusCirclePresenter.this);
        }
    }

}
