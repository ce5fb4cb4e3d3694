/*
 * Pairs an icon resource id with the label text of one tab; the constructor requires both, and the
 * protected fields let subclasses read them without the getters.
 */
package com.lordero.bus.entity;

public class TabInfo {
    /** 图标资源id */
    protected int iconReId;
    /** 标签文字 */
    protected String tabname;
    
    public TabInfo(int iconReId, String tabname) {
        this.iconReId = iconReId;
        this.tabname = tabname;
    }

    public int getIconReId() {
        return iconReId;
    }

    public void setIconReId(int iconReId) {
        this.iconReId = iconReId;
    }

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }
    
}
