/*
 * Pairs a numeric id with a display name for one selectable option. The only constructor takes
 * both values and does no checking.
 */
package com.lordero.bus.entity;

/**
 * 选择项：编号和名称
 */
public class KeyValue {
    private int id;
    private String name;

    public KeyValue(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
