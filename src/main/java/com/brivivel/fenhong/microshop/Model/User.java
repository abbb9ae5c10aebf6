/*
 * Holds a member's profile and login tokens as public string fields; member_id is the xUtils
 * database key, and AddClass reads the first stored row as the current member.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 会员的model类
 */
public class User {
	@Id
	public String member_id;
	public String member_name;
	public String member_qq;
	public String member_sex;
	public String member_email;
	public String member_wx;
	public String member_birthday;
	public String member_areainfo;
	public String member_avatar;
	public String member_exppoints;
	public String member_truename;
	public String member_mobile;
	public String token;
	public String token_date;
	public String token_wap;

}
