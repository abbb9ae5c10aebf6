/*
 * Preview summary of an application: seller and store names, amounts and order number as text,
 * plus per-class rate and name lists.
 */
package com.brivivel.fenhong.microshop.Model;

import java.util.List;

public class MerchantinPreView {
    public String tip;
    public String step;
    public String seller_name;
    public String store_name;
    public String store_class;
    public String joinin_year;
    public String pay_amount;
    public String order_sn;
    public String charge_std;
    public List<String> store_class_deduct_rates;
    public List<List<String>> store_class_names;

    public String deposit;
}
