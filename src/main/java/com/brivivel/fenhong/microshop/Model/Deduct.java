/*
 * Two money balances held as doubles. Both start at 0, so an unset value reads as zero rather than
 * failing; the getters and setters only assign.
 */
package com.brivivel.fenhong.microshop.Model;

public class Deduct {
    private double freeze_deduct = 0;
    private double available_predeposit = 0;

    public double getFreeze_deduct() {
        return freeze_deduct;
    }

    public void setFreeze_deduct(double freeze_deduct) {
        this.freeze_deduct = freeze_deduct;
    }

    public double getAvailable_predeposit() {
        return available_predeposit;
    }

    public void setAvailable_predeposit(double available_predeposit) {
        this.available_predeposit = available_predeposit;
    }
}
