/*
 * One goods category with parent id, commission rate and sort order, all as text.
 */
package com.brivivel.fenhong.microshop.Model;

public class MerchantinGoodCls {
    public String gc_id;
    public String gc_name;
    public String gc_parent_id;
    public String commis_rate;
    public String gc_sort;
}
