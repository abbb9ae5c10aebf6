/*
 * Bean for one brand, keyed by brand_id, with plain getters and setters plus one derived accessor
 * that turns the stored picture file name into a full image address.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class Brand {
    @Id
    private String brand_id;
    private String brand_name;
    private String brand_pic;
    private int brand_sort;
    private int brand_recommend;

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_pic() {
        return brand_pic;
    }

    /**
     * Prefixes a fixed upload base path to brand_pic with no checks. A null brand_pic therefore
     * yields the base path followed by the text null, and a value that is already a full address
     * still gets the prefix.
     */
    public String getBrand_picfull() {
        return "http://www.mall.example/data/upload/shop/brand/" + brand_pic;
    }

    public void setBrand_pic(String brand_pic) {
        this.brand_pic = brand_pic;
    }

    public int getBrand_sort() {
        return brand_sort;
    }

    public void setBrand_sort(int brand_sort) {
        this.brand_sort = brand_sort;
    }

    public int getBrand_recommend() {
        return brand_recommend;
    }

    public void setBrand_recommend(int brand_recommend) {
        this.brand_recommend = brand_recommend;
    }
}
