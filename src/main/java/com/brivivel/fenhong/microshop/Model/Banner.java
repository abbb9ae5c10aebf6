/*
 * Carries one home-page slide, its title, image address and link, keyed by slide_id for the xUtils
 * database.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Home-page slide from "get_app_banners", keyed by slide_id. link_url may still hold "amp;"
 * escapes; the caller strips them.
 */
public class Banner {
    /**
     * Primary key column, so saving the same slide_id again targets the same row.
     */
    @Id
    private String slide_id;
    private String slide_title;
    private String image_url;
    private String link_url;

    public String getSlide_id() {
        return slide_id;
    }

    public String getSlide_title() {
        return slide_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLink_url() {
        return link_url;
    }
}
