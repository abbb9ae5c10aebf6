/*
 * Shop entry combining fork and shop ids with banner, description and counts; it has no storage
 * key.
 */
package com.brivivel.fenhong.microshop.Model;

public class ShopListAll {
    public String fork_id;
    public String store_id;
    public String shop_banner;
    public String member_id;
    public String share_count;
    public String collect_count;
    public String shop_id;
    public String shop_scope;
    public String shop_name;
}
