/*
 * Public string fields holding the user profile returned by an authorization response.
 */
package com.brivivel.fenhong.microshop.Model;

/**
 * 微信授权返回的用户信息
 */
public class WechatAuth {
	public String openid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public String unionid;

}
