/*
 * Store class option as an id and a description, both text.
 */
package com.brivivel.fenhong.microshop.Model;

public class Merchantin_StoreCls {
    public String sc_id;
    public String sc_desc;
}
