/*
 * A Boolean flag paired with a tag id and name; flag has no default, so it starts as null.
 */
package com.brivivel.fenhong.microshop.Model;

public class Tags {
    public Boolean flag;
    public String tag_id;
    public String tag_name;
}
