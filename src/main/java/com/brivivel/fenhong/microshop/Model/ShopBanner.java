/*
 * One banner image option; Selected starts as false and holds whether it is chosen.
 */
package com.brivivel.fenhong.microshop.Model;

public class ShopBanner {
    public String banner_id;
    public String banner_url;
    public Boolean Selected = false;
}
