/*
 * Applicant store summary bundling the step, names, chosen class lists and available grade
 * options.
 */
package com.brivivel.fenhong.microshop.Model;

import java.util.List;

public class Storeinfo {
    public String seller_name;
    public String sg_name;
    public String step;
    public String store_name;
    public List<MerchantinGoodsClsListView> store_classes;
    public List<Merchantin_StoreCls> store_class;
    public String sc_name;
    public List<Merchantin_grade> grade_list;
}
