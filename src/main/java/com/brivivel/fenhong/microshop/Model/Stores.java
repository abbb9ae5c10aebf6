/*
 * Bean for one store, keyed by store_id for xUtils storage, with getters and setters per field.
 * The avatar field is exposed under the label name: getStore_label, setStore_label and
 * getStore_labelfull all read or write store_avatar, so there is no separate label value.
 * store_credit is kept as an org.json JSONObject rather than as parsed fields.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

import org.json.JSONObject;

public class Stores {
    @Id
    private String store_id;
    private String store_name;
    /**
     * Reached only through the label accessors; no getter is named after avatar.
     */
    private String store_avatar;
    private String store_zy;
    private int store_sort;
    private int store_recommend;
    private String goods_count;
    /**
     * A float average, while the matching percent is held as a string.
     */
    private float store_credit_average;
    private String store_credit_percent;
    private String store_collect;
    /**
     * A raw JSONObject: readers must pull values out themselves, and its shape is not checked
     * here.
     */
    private JSONObject store_credit;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_label() {
        return store_avatar;
    }

    /**
     * Prefixes a fixed upload base path to store_avatar with no checks, so a null avatar gives the
     * base path followed by the text null.
     */
    public String getStore_labelfull() {
        return "http://www.mall.example/data/upload/shop/store/" + store_avatar;
    }

    public void setStore_label(String store_label) {
        this.store_avatar = store_label;
    }

    public String getStore_zy() {
        return store_zy;
    }

    public void setStore_zy(String store_zy) {
        this.store_zy = store_zy;
    }

    public int getStore_sort() {
        return store_sort;
    }

    public void setStore_sort(int store_sort) {
        this.store_sort = store_sort;
    }

    public int getStore_recommend() {
        return store_recommend;
    }

    public void setStore_recommend(int store_recommend) {
        this.store_recommend = store_recommend;
    }

    public String getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(String goods_count) {
        this.goods_count = goods_count;
    }

    public float getStore_credit_average() {
        return store_credit_average;
    }

    public void setStore_credit_average(float store_credit_average) {
        this.store_credit_average = store_credit_average;
    }

    public String getStore_credit_percent() {
        return store_credit_percent;
    }

    public void setStore_credit_percent(String store_credit_percent) {
        this.store_credit_percent = store_credit_percent;
    }

    public String getStore_collect() {
        return store_collect;
    }

    public void setStore_collect(String store_collect) {
        this.store_collect = store_collect;
    }

    public JSONObject getStore_credit() {
        return store_credit;
    }

    public void setStore_credit(JSONObject store_credit) {
        this.store_credit = store_credit;
    }

}
