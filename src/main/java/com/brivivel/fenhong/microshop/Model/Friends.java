/*
 * Friend relation between the current member (mymember_id) and another member (member_id), keyed
 * by fid for xUtils storage. Besides the plain accessors it has two derived setters:
 * setFriend_styleAuto works out Friend_style from the follow state and who sent the invitation,
 * and setFid() builds a key from both ids and the current time. Both read other fields, so
 * mymember_id, member_id and the friend_* fields must be set before calling them.
 */
package com.brivivel.fenhong.microshop.Model;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;

public class Friends {
    private String member_id;//	好友的用户id
    private String member_name;//	好友的用户名
    private String shop_name;//	好友的店铺名称
    private String shop_scope;//	好友的店铺介绍
    private String shop_logo;//	好友的店铺头像
    private String friend_followstate;//	是否成为好友，2表示成功
    private String friend_frommid;//	发起邀请的用户id
    private String friend_tomid;//	邀请目标用户id
    private int Friend_style = 0;//0，已是好友，1，等待对方验证信息，2，对方等待验证
    private String mymember_id;//	我的用户id
    @Id
    private String fid;//	我与好友的关系id
    /**
     * A boxed Boolean starting at false; setHasNew(null) would store null, and unboxing that value
     * would throw.
     */
    private Boolean HasNew = false;

    public String getFriend_followstate() {
        return friend_followstate;
    }

    public void setFriend_followstate(String friend_followstate) {
        this.friend_followstate = friend_followstate;
    }

    public String getFriend_frommid() {
        return friend_frommid;
    }

    public void setFriend_frommid(String friend_frommid) {
        this.friend_frommid = friend_frommid;
    }

    public String getFriend_tomid() {
        return friend_tomid;
    }

    public void setFriend_tomid(String friend_tomid) {
        this.friend_tomid = friend_tomid;
    }

    public int getFriend_style() {
        return Friend_style;
    }

    public void setFriend_style(int friend_style) {
        Friend_style = friend_style;
    }

    public void setFriend_styleAuto() {
        if (TextUtils.equals("2", friend_followstate)) {
            Friend_style = 0;
        } else if (TextUtils.equals(mymember_id, friend_frommid)) {
            Friend_style = 1;
        } else if (TextUtils.equals(mymember_id, friend_tomid)) {
            Friend_style = 2;
        }
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Builds fid as member_id&mymember_id@seconds, for example "12&7@<seconds>". Two calls for the
     * same pair within one second produce the same key, and null ids appear as the text null.
     */
    public void setFid() {
        this.fid = member_id + "&" + mymember_id + "@" + Long.toString(System.currentTimeMillis() / 1000);
    }

    public Boolean getHasNew() {
        return HasNew;
    }

    public void setHasNew(Boolean hasNew) {
        HasNew = hasNew;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getShop_scope() {
        return shop_scope;
    }

    public void setShop_scope(String shop_scope) {
        this.shop_scope = shop_scope;
    }

    public String getMymember_id() {
        return mymember_id;
    }

    public void setMymember_id(String mymember_id) {
        this.mymember_id = mymember_id;
    }
}
