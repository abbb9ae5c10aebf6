/*
 * Record of one saved bank card, keyed by card_id for xUtils storage; every field is plain text,
 * including the default flag, sort order and add time.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class BankCards {
    @Id
    public String card_id;
    public String bank_no;
    public String bank_user;
    public String bank_name;
    public String if_default;
    public String sort_order;
    public String member_id;
    public String member_name;
    public String add_time;
    public String id_card;
}
