package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class ShareGoods {
//    goods_id 商品id
//    goods_name 商品名称
//    goods_image 商品图片
//    goods_price 商品金额
//    goods_commission 佣金
//    wclass_id 所属分类
//    is_recommended 是否推荐；0，否。1，是
//    add_time 分享时间
//    click_count 点击量
    @Id
    public String id;
    /**
     * Four String fields declared on one line, all starting null.
     */
    public String goods_id,goods_name,goods_image,goods_commonid;
    public String wclass_id;
    public long add_time=0l;
    public String goods_price = "0.0";
    public String click_count = "0";
    public String goods_commission = "0.0";
    /**
     * is_recommended has no default; per the notes above, 0 means no and 1 yes.
     */
    public String is_recommended;
    public Boolean showselect = false;
    public Boolean isSelected = false;
    public int trash = 0;
}
