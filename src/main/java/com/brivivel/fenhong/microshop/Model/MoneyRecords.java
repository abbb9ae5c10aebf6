/*
 * One order line behind an earning record; order_date is a boxed Long, so it can be null when
 * absent.
 */
package com.brivivel.fenhong.microshop.Model;

public class MoneyRecords {
    public String order_state;
    public String goods_name;
    public String deduct_price;
    public String goods_price;
    public String order_sn;
    public String goods_image;
    public String buyer_name;
    public Long order_date;
    public String goods_num;
}
