/*
 * User profile fields read from Sina login data, including id, name, location and avatar.
 */
package com.brivivel.fenhong.microshop.Model;

public class SinaAuth {
    public String avatar_large;
    public String gender;
    public String description;
    public String location;
    public String city;
    public String province;
    public String name;
    public String id;
}
