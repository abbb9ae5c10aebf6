/*
 * Store grade option as an id and a description, both text.
 */
package com.brivivel.fenhong.microshop.Model;

public class Merchantin_grade {
    public String sg_id;
    public String sg_desc;
}
