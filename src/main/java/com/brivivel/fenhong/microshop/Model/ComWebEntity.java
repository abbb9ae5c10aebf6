/*
 * Carries content to share or show from a web page: text, link, title, thumbnail and the shop it
 * belongs to.
 */
package com.brivivel.fenhong.microshop.Model;

public class ComWebEntity {

    public String content;
    public String url;

    public String title;
    /**
     * These text fields start as empty strings rather than null, so a fresh instance can be used
     * without null checks.
     */
    public String content_timeline = "";
    public int flag;
    public String id = "";

    public String thumb = "http://www.mall.example/data/upload/shop/common/04692161354014778.png";// 缩略图或者thumbData
    public String shareType = "";
    public String shop_type = "";//店铺类型，1 微店，2 福利商城,3 幂店
    public String shop_id = "";//店铺id，

}
