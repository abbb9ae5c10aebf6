/*
 * Shop entry keyed by fork_id, while shop_id and store_id still name the underlying shop.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class ForkShopList {
   public String store_id;
   public String shop_banner;
   public String member_id;
   @Id
   public String fork_id;
   public String share_count;
   public String collect_count;
   public String shop_id;
   public String shop_scope;
   public String shop_name;
}
