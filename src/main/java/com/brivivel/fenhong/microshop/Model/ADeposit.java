/*
 * Read-only holder for one withdrawal record. It has no setters, so its fields are filled from
 * outside by field access, and pdc_id serves as the xUtils database key.
 */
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
    /**
     * The amount is a String, so any sum or comparison needs parsing first.
     */
    private String pdc_amount;
    private String pdc_add_time;
    private String pdc_bank_user;
    private String pdc_bank_name;
    private String pdc_bank_no;
    private String pdc_payment_state;
    private String pdc_payment_time;

    public String getPdc_sn() {
        return pdc_sn;
    }

    public String getPdc_amount() {
        return pdc_amount;
    }

    public String getPdc_add_time() {
        return pdc_add_time;
    }

    public String getPdc_bank_user() {
        return pdc_bank_user;
    }

    public String getPdc_bank_name() {
        return pdc_bank_name;
    }

    public String getPdc_bank_no() {
        return pdc_bank_no;
    }

    public String getPdc_payment_state() {
        return pdc_payment_state;
    }

    public String getPdc_payment_time() {
        return pdc_payment_time;
    }
}
