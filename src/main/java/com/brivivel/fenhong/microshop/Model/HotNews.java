/*
 * One news item: picture, title, link and id, all as text.
 */
package com.brivivel.fenhong.microshop.Model;

public class HotNews {
    public String wxpic;
    public String wxtitle;
    public String wxurl;
    public String wxid;
}
