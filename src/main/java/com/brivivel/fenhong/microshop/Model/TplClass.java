/*
 * Keyed by sc_id for xUtils storage, with sc_parent_id linking each class to its parent.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 店铺模板分类
 */
public class TplClass {
	public String sc_parent_id;

	@Id
	public String sc_id;

	public String sc_pic;

	public String sc_name;

	public String sc_sort;
}
