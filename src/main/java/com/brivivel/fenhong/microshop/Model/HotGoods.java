/*
 * Best-selling product entry whose numbers, including sales count, are strings; existed starts at
 * 0 and id empty.
 */
package com.brivivel.fenhong.microshop.Model;

public class HotGoods {
    public String goods_id;
    public String goods_name;
    public String goods_price;
    public String goods_commission;
    public String goods_image;
    public String goods_salenum;
    public String goods_collect;
    public int existed = 0;
    public String id = "";
}
