/*
 * Parameters for filtering goods in one shop, with title and filter text.
 */
package com.brivivel.fenhong.microshop.Model;

public class GoodsFilter {
    public String shopid;
    public String atitle;
    public String afilter;
    public Boolean isbrand;//是否是品牌店
}
