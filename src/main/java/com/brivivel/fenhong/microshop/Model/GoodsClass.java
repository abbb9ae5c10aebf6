/*
 * Stores one goods category and its parent link, keyed by gc_id for the xUtils database; the
 * setters let a category be built in code as well as loaded.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Platform goods class from "get_goods_class", keyed by gc_id. Top-level classes have
 * gc_parent_id "0". gc_sort is a String, so ordering by it in the DB is textual.
 */
public class GoodsClass {
    /**
     * Primary key for xUtils; gc_id is a String, so ids compare as text.
     */
    @Id
    private String gc_id;
    private String gc_name;
    private String gc_parent_id;
    private String gc_sort;

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public void setGc_parent_id(String gc_parent_id) {
        this.gc_parent_id = gc_parent_id;
    }
}
