package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Withdrawal (cash) record from "cash_records", keyed by pdc_id. Every field is a String, the
 * times included (Unix seconds); pdc_payment_state "1" means paid.
 */
public class ADeposit {
    @Id
    private String pdc_id;
    private String pdc_sn;
    private String pdc_amount;
    private String pdc_add_time;
    private String pdc_bank_user;
    private String pdc_bank_name;
    private String pdc_bank_no;
    private String pdc_payment_state;
    private String pdc_payment_time;

    public String getPdc_id() {
        return pdc_id;
    }

    public void setPdc_id(String pdc_id) {
        this.pdc_id = pdc_id;
    }

    public String getPdc_sn() {
        return pdc_sn;
    }

    public void setPdc_sn(String pdc_sn) {
        this.pdc_sn = pdc_sn;
    }

    public String getPdc_amount() {
        return pdc_amount;
    }

    public void setPdc_amount(String pdc_amount) {
        this.pdc_amount = pdc_amount;
    }

    public String getPdc_add_time() {
        return pdc_add_time;
    }

    public void setPdc_add_time(String pdc_add_time) {
        this.pdc_add_time = pdc_add_time;
    }

    public String getPdc_bank_user() {
        return pdc_bank_user;
    }

    public void setPdc_bank_user(String pdc_bank_user) {
        this.pdc_bank_user = pdc_bank_user;
    }

    public String getPdc_bank_name() {
        return pdc_bank_name;
    }

    public void setPdc_bank_name(String pdc_bank_name) {
        this.pdc_bank_name = pdc_bank_name;
    }

    public String getPdc_bank_no() {
        return pdc_bank_no;
    }

    public void setPdc_bank_no(String pdc_bank_no) {
        this.pdc_bank_no = pdc_bank_no;
    }

    public String getPdc_payment_state() {
        return pdc_payment_state;
    }

    public void setPdc_payment_state(String pdc_payment_state) {
        this.pdc_payment_state = pdc_payment_state;
    }

    public String getPdc_payment_time() {
        return pdc_payment_time;
    }

    public void setPdc_payment_time(String pdc_payment_time) {
        this.pdc_payment_time = pdc_payment_time;
    }
}
