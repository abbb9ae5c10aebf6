/*
 * Basic shop identity keyed by shop_id; name and description start with fixed text, so a fresh
 * instance still shows something.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class Shopinfo {
	public String shop_logo;
	public String shop_time;
	@Id
	public String shop_id;
	public String shop_banner;
	public String shop_name = "分红微店";
	public String shop_scope = "你赚钱的方式很特别";
	public String member_id;
}
