/*
 * Presenter for bus lines and stops: listing all lines, loading one line's details and coordinates
 * for a direction, adding and removing favourites, and listing favourites and stops. Requests
 * about one line or one favourite pass the view's FragmentManager. The all-lines, favourites and
 * stops lookups pass none.
 */
package com.lordero.bus.mvp.presenter;

import android.app.FragmentManager;

import com.lordero.bus.mvp.model.LineModel;
import com.lordero.bus.mvp.view.IBaseView;

public class LinePresenter extends BasePresenter<IBaseView> {

    private final LineModel model = new LineModel();

    public void findAllLine() {
        if (viewRef.get() != null) {
            model.findAllLine("findAllLine", LinePresenter.this);
        }
    }

    /// <param name="lineId">线路id</param>
    /// <param name="state">上下行</param>
    public void findLineInfo(int lineId, int state) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findLineInfo("findLineInfo", lineId, state, fragmentManager, LinePresenter.this);
        }
    }

    /// <param name="lineId">线路id</param>
    /// <param name="siteId">站点id</param>
    /// <param name="userId">用户id</param>
    /// <param name="state">上下行</param>
    public void lineCollect(int lineId, int siteId, int userId, int state) {
        // userId comes from the caller, not from UserManager, so the view decides whose favourite
        // is saved.
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.lineCollect("lineCollect", lineId, siteId, userId, state, fragmentManager, LinePresenter.this);
        }
    }

    /**
     * Removal uses the collect id of an existing favourite, not the line id.
     */
    public void cancelLineCollect(int collectId) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.cancelLineCollect("cancelLineCollect", collectId, fragmentManager, LinePresenter.this);
        }
    }

    /**
     * Takes lineCopyId rather than lineId. state is sent as in findLineInfo.
     */
    public void findLineCords(int lineCopyId, int state) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findLineCords("findLineCords", lineCopyId, state, fragmentManager, LinePresenter.this);
        }
    }

    public void findCollects() {
        if (viewRef.get() != null) {
            model.findCollects("findCollects", LinePresenter.this);
        }
    }

    /**
     * Passes only siteId and no FragmentManager to the model.
     */
    public void findSites(int siteId) {
        if (viewRef.get() != null) {
            model.findSites("findSites", siteId, LinePresenter.this);
        }
    }
}
