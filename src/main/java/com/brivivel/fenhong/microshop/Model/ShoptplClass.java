/*
 * Template class holding its id, picture, name, sort order and the shops in it.
 */
package com.brivivel.fenhong.microshop.Model;

import java.util.List;

public class ShoptplClass {

	public String sc_id;

	public List<Shoptpl> shops ;

	public String sc_pic;

	public String sc_name;

	public String sc_sort;
}
