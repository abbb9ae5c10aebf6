/*
 * Goods class within a shop, keyed by wclass_id; Selected starts as false and holds selection
 * state.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class ShopClass {
    @Id
    public String wclass_id;
    public String shop_id;
    public String wclass_name;
    public String wclass_sort;
    public Boolean Selected = false;
}
