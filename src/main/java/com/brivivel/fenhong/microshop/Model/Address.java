/*
 * Plain record of one delivery address, keyed by address_id for xUtils database storage, with
 * every field held as text.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class Address {
    @Id
    public String address_id;
    public String mob_phone;
    public String true_name;
    public String area_info;
    public String address;
    public String area_id;
    public String city_id;
    /**
     * The default flag is a string, so it must be compared as text rather than read as a boolean.
     */
    public String is_default;
}
