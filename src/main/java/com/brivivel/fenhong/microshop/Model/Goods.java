/*
 * Product row keyed by goods_id, with prices and commission kept as strings. Defaults leave a
 * fresh instance with no null text fields except category and brand.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class Goods {
    public String gc_id;

    public String gc_name;

    public String brand_id;

    public String brand_name;

    @Id
    public String goods_id = "";

    public String goods_commonid = "0";

    public String goods_name = "";

    public String goods_price = "0.00";

    public String goods_image = "";

    public String goods_commission = "0.00";

    public long goods_addtime = 0l;

    public String goods_collect = "0";

    public Boolean selected = false;
    public long total =0l;
    public int existed = 0;
    public String id = "";
}
