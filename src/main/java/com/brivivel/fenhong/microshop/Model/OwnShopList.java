/*
 * Shop entry keyed by shop_id, with member id, banner, description text, and share and collect
 * counts as text.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class OwnShopList {
   public String member_id;
   public String shop_banner;
   public String shop_scope;
   public String shop_name;
   @Id
   public String shop_id;
   public String share_count;
   public String collect_count;

}
