/*
 * Flattened category path of three levels, each level held as a name and id pair.
 */
package com.brivivel.fenhong.microshop.Model;

public class MerchantinGoodsClsListView {
    public String name1;
    public String name2;
    public String name3;
    public String id1;
    public String id2;
    public String id3;
}
