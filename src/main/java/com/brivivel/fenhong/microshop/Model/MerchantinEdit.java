/*
 * Describes one editable form row: labels, an int type and edit kind, and the current value.
 */
package com.brivivel.fenhong.microshop.Model;

public class MerchantinEdit {
    public String title;
    public String tips;
    public String hint;
    public int type;
    public int edtkind;
    public String edtvalue;
}
