/*
 * Serializable map marker payload with a name, an id and a type. The no-arg constructor leaves
 * type at 0, so code using it must set type itself; the two-argument constructor fixes it at 1.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 地图标记点参数：type 1为站点，3为红包
 */
public class MarkerParam implements Serializable {
    private String name;//名称
    private int id;//站点或红包id
    private int type;//标记类型

    /**
     * Also the constructor subclasses such as RedPacket rely on, so their type stays 0 until
     * setType is called.
     */
    public MarkerParam() {
    }

    /**
     * 站点标记点，类型为1
     */
    public MarkerParam(String name, int id) {
        this.name = name;
        this.id = id;
        this.type = 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
