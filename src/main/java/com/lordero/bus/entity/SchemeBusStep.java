/*
 * Wraps an AMap BusStep as one row of a route plan. The constructor hands the source step's walk,
 * bus lines, railway and taxi parts to the matching superclass setters. The six display flags are
 * not derived from those parts and all start false, so the code building the rows sets whichever
 * one applies. getBusLine is overridden to pick from the bus line list.
 */
package com.lordero.bus.entity;

import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.util.List;

/**
 * 公交方案分段：在 BusStep 上加上本行的显示类型（起点、步行、公交、火车、打车、终点）
 * 构造时复制给定分段的步行、公交线路、火车和打车信息；起点和终点行传入 null。
 */
public class SchemeBusStep extends BusStep {
    private boolean isWalk = false;//步行
    private boolean isBus = false;//公交
    private boolean isRailway = false;//火车
    private boolean isTaxi = false;//打车
    private boolean isStart = false;//起点
    private boolean isEnd = false;//终点

    public SchemeBusStep(BusStep step) {
        // A null step, as passed for start and end rows, leaves every route part at the superclass
        // default.
        if (step != null) {
            // Each part is set only when non-null, so a missing part never replaces the default.
            if (step.getWalk() != null) {
                this.setWalk(step.getWalk());
            }
            if (step.getBusLines() != null) {
                this.setBusLines(step.getBusLines());
            }
            if (step.getRailway() != null) {
                this.setRailway(step.getRailway());
            }
            if (step.getTaxi() != null) {
                this.setTaxi(step.getTaxi());
            }
        }
    }

    /**
     * @return 第一条公交线路，没有时为 null
     */
    @Override
    public RouteBusLineItem getBusLine() {
        // Returns the first bus line, so a step with lines A and B gives A; a null or empty list
        // gives null instead of an exception.
        List<RouteBusLineItem> busLines = getBusLines();
        if (busLines == null || busLines.isEmpty()) {
            return null;
        }
        return busLines.get(0);
    }

    public boolean isWalk() {
        return isWalk;
    }

    /**
     * This overload takes a boolean and sets only the flag. The constructor's setWalk call passes
     * a walk object, so Java picks the superclass overload instead; the same split holds for
     * setRailway and setTaxi.
     */
    public void setWalk(boolean walk) {
        isWalk = walk;
    }

    public boolean isBus() {
        return isBus;
    }

    public void setBus(boolean bus) {
        isBus = bus;
    }

    public boolean isRailway() {
        return isRailway;
    }

    public void setRailway(boolean railway) {
        isRailway = railway;
    }

    public boolean isTaxi() {
        return isTaxi;
    }

    public void setTaxi(boolean taxi) {
        isTaxi = taxi;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
