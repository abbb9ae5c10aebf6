/*
 * Shop template entry keyed by shop_id, with shop_type defaulting to "1" and a list of preview
 * goods.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

import java.util.List;

public class Shoptpl {
    public String shop_type = "1";
    public String shop_logo;
    public String shop_time;

    @Id
    public String shop_id;
    public String shop_banner;
    public String shop_theme;
    public String shop_name;
    public String shop_scope;

    public String prom_num;

    public List<ShoperGoods> goods;
    public String store_id;
    public String store_name;
    public String sc_id;
    public String sort_order;

    /**
     * existed starts at 0, and fork_id starts as empty text rather than null.
     */
    public int existed = 0;
    public String fork_id = "";

    /**
     * A non-static inner class, so an instance needs an enclosing Shoptpl; unlike
     * Shoper.ShoperGoods, it carries goods_id instead of share_goodsid.
     */
    public class ShoperGoods {
        public String goods_id;
        public String goods_image;
    }


}
