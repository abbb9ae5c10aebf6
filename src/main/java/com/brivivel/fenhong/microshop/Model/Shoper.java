/*
 * Public profile of a member's shop, with counts kept as text and a list of ShoperGoods previews.
 */
package com.brivivel.fenhong.microshop.Model;

import java.util.List;

public class Shoper {
	public String member_name;

	public String shop_logo;

	public String share_count;

	public String shop_qq;

	public String shop_id;

	public String shop_scope;

	public String member_id;

	public String shop_theme;

	public String member_wx;

	public String visit_count;

	public String shop_name;

	public String shop_banner;

	public String collect_count;

	public String goods_num;

	public List<ShoperGoods> goods ;


	/**
	 * A non-static inner class, so creating one needs an enclosing Shoper instance; it holds a
	 * shared goods id and an image.
	 */
	public class ShoperGoods{
		public String share_goodsid;
		public String goods_image;
	}
}
