/*
 * Data for one share action: title, text, image, links and an int share type.
 */
package com.brivivel.fenhong.microshop.Model;

public class ShareEntity {

    public String title;
    public String titleUrl;
    public String text;
    public String imageUrl;
    public String siteUrl;
    public String site;
    public String id;
    public int shareType;
}
