/*
 * Search hit for a member and their shop, keyed by shop_id rather than member_id for xUtils
 * storage.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class SearchFriend {
    public String member_id;
    public String member_name;
    public String member_avatar;
    public String member_wx;
    public String member_qq;
    @Id
    public String shop_id;
    public String shop_name;
    public String shop_scope;
}
