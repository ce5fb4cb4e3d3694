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

    /// <param name="imei">当前设备的imei</param>
    /// <param name="imsi">当前设备的imsi</param>
    public void findLineInfo(int imei, int imsi) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findLineInfo("findLineInfo", imei, imsi, fragmentManager, LinePresenter.this);
        }
    }

    /// <param name="lid">线路id</param>
    /// <param name="sid2">出发站点id</param>
    /// <param name="sid1">结束站点id</param>
    /// <param name="u_id">用户id</param>
    public void lineCollect(int lid, int sid2, int sid1, int u_id) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.lineCollect("lineCollect", lid, sid2, sid1, u_id, fragmentManager, LinePresenter.this);
        }
    }

    public void cancelLineCollect(int collectId) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.cancelLineCollect("cancelLineCollect", collectId, fragmentManager, LinePresenter.this);
        }
    }

    public void findLineCords(int lineId, int lineType) {
        if (viewRef.get() != null) {
            FragmentManager fragmentManager = viewRef.get().getMyFragmentManager();
            model.findLineCords("findLineCords", lineId, lineType, fragmentManager, LinePresenter.this);
        }
    }

    public void findCollects() {
        if (viewRef.get() != null) {
            model.findCollects("findCollects", LinePresenter.this);
        }
    }

    public void findSites(int lineCode) {
        if (viewRef.get() != null) {
            model.findSites("findSites", lineCode, LinePresenter.this);
        }
    }
}
