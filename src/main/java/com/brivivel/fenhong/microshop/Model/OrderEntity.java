/*
 * Payment order fields as strings, each pre-filled with a fixed default that is used until it is
 * set.
 */
package com.brivivel.fenhong.microshop.Model;

public class OrderEntity {
    public String subject = "分红微店";//订单主题

    public String body = "你赚钱的方式很特别";//订单描述

    public String price = "0.01";//订单价格

    public String tradeno = "moon_star_in_the_sky";//订单号
}
