package com.brilelia.toolkits.webservice;

import android.content.Context;

import com.brivivel.fenhong.microshop.Model.Address;
import com.brivivel.fenhong.microshop.Model.User;

/**
 * 总的，请求管理
 *
 */
public class BaseBO {
	
	/**
	 * Every method below overwrites this field with a new WebServiceUtil and returns it, so the
	 * field only ever points at the most recent request built by this BaseBO. Callers must keep
	 * the returned object, because a second call on the same BaseBO replaces the field before the
	 * first request is used. Nothing in this class runs a request. Each method only sets the
	 * operation name, the progress message, the dialog switch and the parameters, then hands the
	 * object back.
	 */
	private WebServiceUtil util = null;
	
	/**
	 * This object holds the Context for as long as it lives and hands the same one to every
	 * WebServiceUtil it builds.
	 */
	private Context mContext;

	public BaseBO(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * 注册 - 接口
	 * 
	 * @param num
	 *            电话
	 * @param code
	 *            验证码
	 * @param pwd
	 *            密码
	 * @param uname
	 *            用户名
	 */
	public WebServiceUtil register(String num, String code, String pwd,
			String uname) {
		util = new WebServiceUtil(mContext);
		util.setMsg("注册中");
		util.setOperation("member_register");
		// The same "flag" value "a" is sent by nearly every operation in this class, so it should
		// stay consistent with them.
		util.setParam("flag", "a");
		util.setParam("num", num);
		util.setParam("code", code);
		util.setParam("pwd", pwd);
		util.setParam("uname", uname);
		return util;
	}

	/**
	 * 登录接口
	 * @param account 电话或用户名
	 * @param password 密码
	 */
	public WebServiceUtil login(String account, String password) {
		util = new WebServiceUtil(mContext);
		util.setMsg("登录中");
		util.setOperation("member_login");
		util.setParam("flag", "a");
		util.setParam("account", account);
		util.setParam("password", password);
		return util;
	}

	/**
	 * 重置密码提交接口
	 * 
	 * @param phone
	 *            电话
	 * @param code
	 *            验证码
	 * @param pwd
	 *            密码
	 */
	public WebServiceUtil resetPwd(String phone, String code, String pwd) {
		util = new WebServiceUtil(mContext);
		util.setMsg("提交中");
		util.setOperation("reset_pwd");
		util.setParam("flag", "a");
		util.setParam("phone", phone);
		util.setParam("code", code);
		util.setParam("pwd", pwd);
		return util;
	}

	/**
	 * 短信验证码获取接口
	 * 
	 * @param number
	 *            电话
	 * @param mid
	 *            成员id(不传，为注册，传none为重置密码，传id为绑定手机）
	 */
	public WebServiceUtil getcode(String number, String mid, String reset) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在请求");
		util.setOperation("get_phone_code");
		util.setParam("flag", "a");
		util.setParam("number", number);
		// Per the doc above, mid selects the purpose of the code: leave it null for registration,
		// pass "none" for a password reset, or pass a member id to bind a phone. Because the key
		// is only added when non-null, null and "none" reach the server differently. reset is a
		// separate optional key, also left out when null.
		if (mid != null) {
			util.setParam("mid", mid);
		}
		if (reset != null) {
			util.setParam("reset", reset);
		}
		return util;
	}

	/**
	 * 站铺信息获取接口
	 * 
	 * @param mid
	 *            会员id
	 * @param uname
	 *            用户名
	 * @param shop_id
	 * @param token
	 *            秘钥（自动生成）
	 */
	public WebServiceUtil getShopinfo(String mid, String uname, String shop_id,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_shop_info");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("uname", uname);
		if (shop_id != null) {
			util.setParam("shop_id", shop_id);
		}
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}
	

	/**
	 * 获取微店内商品类目
	 * 
	 * @param shop_id
	 */
	public WebServiceUtil getShopgclass(String shop_id) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取微店分类");
		util.setOperation("get_shop_gclass");
		util.setParam("flag", "a");
		util.setParam("shop_id", shop_id);
		return util;
	}

	/**
	 * 站铺信息设置接口
	 * 
	 * @param mid
	 *            会员id
	 * @param shop_id
	 * @param shop_name
	 *            站铺名称
	 * @param shop_scope
	 *            经营范围
	 * @param shop_banner
	 *            banner图片
	 * @param token
	 *            秘钥（自动生成）
	 */
	public WebServiceUtil setShopinfo(String mid, String shop_id,
			String shop_name, String shop_scope, String shop_banner,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在装修店铺");
		util.setOperation("set_shop_info");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("shop_id", shop_id);
		// As in every call in this class, token is added only when non-null, while the ids the
		// server needs, such as mid and shop_id, are set without a check. The shop fields below
		// are each optional, so an update can change one field and leave the others out.
		if (token != null) {
			util.setParam("token", token);
		}
		if (shop_name != null) {
			util.setParam("shop_name", shop_name);
		}
		if (shop_scope != null) {
			util.setParam("shop_scope", shop_scope);
		}
		if (shop_banner != null) {
			util.setParam("shop_banner", shop_banner);
		}
		return util;
	}

	/**
	 * 获取 app 广告
	 */
	public WebServiceUtil getappBanner(String mid) {
		util = new WebServiceUtil(mContext);
		// The progress dialog is switched off and no message is set, so this request shows no
		// progress UI.
		util.setShowDlg(false);
		util.setOperation("get_app_banners");
		util.setParam("flag", "a");

		return util;
	}

	/**
	 * 获取 微店商品
	 * 
	 * @param shop_id
	 * @param start
	 * @param cid
	 *            分类ID
	 * @param key
	 *            搜索用
	 * @param pend
	 *            商品审核状态 1->审核通过 0->待审核
	 * @param sort
	 *            排序字段 gid->商品ID cate_id->分类ID gprice->市场价 gmprice->会员价 gcount->库存
	 *            gtooday->今日销量 glweek->本周销量 glmonth->本月销量 gtotal->总销量
	 * @param order
	 *            asc->升序 dsec->降序
	 * @param manage
	 *            yes 返回所有数据
	 */
	public WebServiceUtil getShopGoods(String shop_id, int start, String cid,
			String key, String pend, String sort, String order, String manage) {
		util = new WebServiceUtil(mContext);
		util.setMsg("商品获取中...");
		util.setOperation("get_shop_goods");

		util.setParam("shop_id", shop_id);

		// The page size is fixed at 20, so callers control only start. Every optional filter below
		// is sent only when non-null, and leaving one null drops the key rather than sending an
		// empty value.
		util.setParam("num", 20);
		util.setParam("start", start);
		if (cid != null) {
			util.setParam("cid", cid);
		}

		if (key != null) {
			util.setParam("key", key);
		}
		if (pend != null) {
			util.setParam("pend", pend);
		}
		if (sort != null) {
			util.setParam("sort", sort);
		}

		if (order != null) {
			util.setParam("order", order);
		}

		if (manage != null) {
			util.setParam("manage", manage);
		}

		return util;

	}

	/**
	 * 获取库存
	 * 
	 * @param shop_id
	 *            网站编号
	 * @param start
	 * @param gcid
	 *            店铺商品分类ID
	 * @param deepth
	 *            状态 warn->预警货品 stockout->零库存货品
	 * @param key
	 *            搜索用
	 * @param bid
	 *            品牌ID
	 * @param sid
	 *            非商品ID
	 * @param order
	 *            排序字段 gid->商品ID cname->商品分类 gname->商品名称 gsn->商品货号 gtooday->今日销量
	 *            glweek->本周销量 glmonth->本月销量 gtotal->总销量 glrepertory->商品进货价
	 * 
	 * @param sort
	 *            asc->升序 dsec->降序
	 * 
	 */
	public WebServiceUtil getStock(String shop_id, int start, String gcid,
			String deepth, String key, String bid, String sid, String order,
			String sort) {
		util = new WebServiceUtil(mContext);
		util.setShowDlg(false);
		util.setMsg("列表刷新中");
		util.setOperation("get_stock");
		util.setParam("shop_id", shop_id);
		util.setParam("start", start);
		util.setParam("num", 20);
		util.setParam("flag", "a");
		if (gcid != null) {
			util.setParam("gcid", gcid);
		}
		if (deepth != null) {
			util.setParam("deepth", deepth);
		}

		if (key != null) {
			util.setParam("key", key);
		}
		if (bid != null) {
			util.setParam("bid", bid);
		}

		if (sid != null) {
			util.setParam("sid", sid);
		}

		// In this call the doc gives order as the sort field and sort as the direction (asc or
		// dsec). getShopGoods documents the two the other way round. Each value is sent under its
		// own key name, so callers must follow the doc of the method they use.
		if (order != null) {
			util.setParam("order", order);
		}

		if (sort != null) {
			util.setParam("sort", sort);
		}
		return util;

	}

	/**
	 * 商品分类获取
	 * 
	 * @param pid
	 *            上级ID
	 * 
	 */
	public WebServiceUtil getGoodsClass(String pid) {
		util = new WebServiceUtil(mContext);
		util.setOperation("get_goods_class");
		util.setShowDlg(false);
		if (pid != null) {
			util.setParam("pid", pid);
		}
		util.setParam("flag", "a");
		return util;
	}
	


	/**
	 * @param mid 成员id
	 * @param shop_id 店铺id
	 * @param cid 分类id
	 * @param cname 分类名称
	 * @param sort 排序
	 * @param del none->不删除 yes->删除
	 * @param token
	 */
	public WebServiceUtil setShopClass(String mid, String shop_id, String cid,
			String cname, String sort, String del, String token) {
		util = new WebServiceUtil(mContext);
		util.setShowDlg(false);
		util.setOperation("set_shop_class");
		util.setParam("mid", mid);
		util.setParam("shop_id", shop_id);
		// cid is optional and omitted when null, while cname and sort are always set. Per the doc,
		// del is "none" to keep the class or "yes" to delete it.
		if (cid != null) {
			util.setParam("cid", cid);
		}
		util.setParam("cname", cname);
		util.setParam("sort", sort);
		if (del != null) {
			util.setParam("del", del);
		}
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("flag", "a");
		return util;
	}

	/**
	 * @param gid 网站商品id
	 * @param shop_id 网站id
	 * @param mid 用户id
	 * @param uname 用户名
	 * @param cid 分类id
	 * @param token 秘钥
	 * @param sid 店铺商品id
	 */
	public WebServiceUtil addShopGoods(String gid, String shop_id,
			String mid, String uname, String cid, String token, String sid) {
		util = new WebServiceUtil(mContext);
		util.setOperation("add_shop_goods");
		util.setMsg("正在上架商品");
		util.setParam("flag", "a");
		if (gid != null) {
			util.setParam("gid", gid);
		}
		if (shop_id != null) {
			util.setParam("shop_id", shop_id);
		}
		if (mid != null) {
			util.setParam("mid", mid);
		}
		if (uname != null) {
			util.setParam("uname", uname);
		}
		if (cid != null) {
			util.setParam("cid", cid);
		}
		if (sid != null) {
			util.setParam("sid", sid);
		}
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	
	/**
	 * @param mid 用户id
	 * @param shop_id 网站id
	 * @param sid 店铺商品id
	 * @param token 秘钥
	 */
	public WebServiceUtil delShopGoods(String mid,String shop_id,String sid,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setOperation("del_shop_goods");
		util.setMsg("正在下架商品");
		util.setParam("flag", "a");
		util.setParam("shop_id", shop_id);
		util.setParam("mid", mid);
		util.setParam("sid", sid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}



	/** 更换手机接口
	 * @param mid 用户id
	 * @param pwd 密码
	 * @param phone 新手机号
	 * @param code 验证码
	 * @param token 秘钥
	 */
	public WebServiceUtil rebingPhone(String mid, String pwd, String phone,
			String code, String token) {
		util = new WebServiceUtil(mContext);
		util.setOperation("rebind_phone");
		util.setMsg("手机绑定中");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("pwd", pwd);
		util.setParam("phone", phone);
		util.setParam("code", code);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**修改密码接口
	 * @param mid 用户id
	 * @param oldpwd 旧密码
	 * @param newpwd 新密码
	 * @param phone 验证手机号
	 * @param code 验证码
	 * @param token 秘钥
	 */
	public WebServiceUtil changePwd(String mid, String oldpwd, String newpwd,
			String phone, String code, String token) {
		util = new WebServiceUtil(mContext);
		util.setOperation("change_pwd");
		util.setMsg("密码修改中");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("oldpwd", oldpwd);
		util.setParam("newpwd", newpwd);
		util.setParam("phone", phone);
		util.setParam("code", code);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**
	 * 获取 抵扣券
	 * 
	 * @param mid 用户id
	 * @param token 秘钥
	 */
	public WebServiceUtil getDeduct(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("getdeduct");
		util.setParam("flag", "a");
		util.setParam("mid", mid);

		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}
	
	/**
	 * 获取 银行卡列表
	 * 
	 * @param mid 用户id
	 * @param token 秘钥
	 */
	public WebServiceUtil getBankCards(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("银行卡获取中");
		util.setOperation("bankcard_list");
		util.setParam("flag", "a");
		util.setParam("mid", mid);

		if (token != null) {
			util.setParam("token", token);
		}

		return util;

	}

	
	/**
	 * 银行卡 - 添加
	 * 
	 * @param mid
	 *            操作人ID
	 * @param uname
	 *            操作人
	 * @param bank_name
	 *            银行名称
	 * @param bank_no
	 *            银行账号
	 * @param bank_user
	 *            银行开户名
	 * @param card_id
	 *            无则新增
	 * @param id_card
	 *            无则默认
	 */
	public WebServiceUtil setBankCard(String mid, String uname,
			String bank_name, String bank_no, String bank_user, String token,
			String card_id, String id_card) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在添加银行卡");
		util.setOperation("set_bankcard");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("uname", uname);
		util.setParam("bank_name", bank_name);
		util.setParam("bank_no", bank_no);
		util.setParam("bank_user", bank_user);
		if (token != null) {
			util.setParam("token", token);
		}
		// Per the doc, a null card_id means a new card is added, and a null id_card falls back to
		// the default. Both keys are omitted entirely when null.
		if (card_id != null) {
			util.setParam("card_id", card_id);
		}

		if (id_card != null) {
			util.setParam("id_card", id_card);
		}
		return util;

	}

	
	/**
	 * @param mid 用户id
	 * @param cid 卡id
	 * @param token 秘钥
	 */
	public WebServiceUtil delBankCard(String mid, String cid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在解除绑定");
		util.setOperation("del_bankcard");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("cid", cid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	
	/**抵扣券获取列表
	 * @param mid 用户id
	 * @param token 秘钥
	 * @param start 分页（从0开始）
	 * @param startdate 起始日期
	 * @param enddate 结束日期
	 * @param sort transfee->抵扣券金额 id->ID reamoney->已消费 recmount->充值金额 state->状态0/1 creattime->创建时间
	 * @param order desc->降序 asc->升序
	 * @param state 1->未使用 2->已使用待审核 3->已失效
	 */
	public WebServiceUtil deduct(String mid, String token, int start,
			String startdate, String enddate, String sort, String order,
			String state) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取...");
		util.setOperation("deduct");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("start", start);
		util.setParam("num", 20);
		if (startdate != null) {
			util.setParam("startdate", startdate);
		}
		if (enddate != null) {
			util.setParam("enddate", enddate);
		}
		if (sort != null) {
			util.setParam("sort", sort);
		}
		if (order != null) {
			util.setParam("order", order);
		}
		if (state != null) {
			util.setParam("state", state);
		}
		return util;
	}

	
	/**轨迹获取
	 * @param mid 用户id
	 * @param token 秘钥
	 * @param start 分页（从0开始）
	 * @param startdate 起始日期
	 * @param enddate 结束日期
	 * @param sort 排序字段
	 * @param order desc->降序 asc->升序
	 */
	public WebServiceUtil getTrace(String mid, String token, int start,
			String startdate, String enddate, String sort, String order) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取记录");
		util.setOperation("gettrace");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("start", start);
		util.setParam("num", 20);
		if (startdate != null) {
			util.setParam("startdate", startdate);
		}
		if (enddate != null) {
			util.setParam("enddate", enddate);
		}
		if (sort != null) {
			util.setParam("sort", sort);
		}
		if (order != null) {
			util.setParam("order", order);
		}
		return util;

	}

	
	/**推荐分享接口
	 * @param type goods->网站商品 messages->消息
	 * @param sharetype none->普通分享 YEGS->一元购商品 JFGW->积分购物 K72H->七天回报
	 * @param id 已分享的id
	 * @param mid 用户id
	 * @param content 分享的内容描述
	 * @param token 秘钥
	 * @param vid 视频分享
	 */
	public WebServiceUtil share(String type, String sharetype, String id,
			String mid, String token, String content, String vid,
			String shop_id, String shop_type) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在分享");
		util.setOperation("share");
		util.setParam("flag", "a");
		util.setParam("type", type);
		// Apart from token, every parameter here is set unconditionally, including vid, shop_id
		// and shop_type, so a caller without a value still passes it through setParam.
		util.setParam("sharetype", sharetype);
		util.setParam("id", id);
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("content", content);
		util.setParam("shop_id", shop_id);
		util.setParam("shop_type", shop_type);
		util.setParam("vid", vid);
		return util;

	}

	/**
	 * 获取更新版本
	 */
	public WebServiceUtil getVersion() {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在检查更新");
		util.setOperation("get_version");
		util.setParam("flag", "a");
		// The app name is a fixed literal and is not read from the Context.
		util.setParam("app", "分红微店");
		return util;

	}

	/**
	 * 获取品牌
	 * 
	 * @param achar
	 *            首字母大写
	 * @param key
	 *            查询关键字
	 * @param start
	 *            分页开始 从零开始
	 * @param cid
	 *            商品分类ID
	 */
	public WebServiceUtil getBrands(String achar, String key, int start,
			String cid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取品牌");
		util.setOperation("get_brands");
		util.setParam("flag", "a");
		util.setParam("start", start);
		util.setParam("num", 20);
		if (achar != null) {
			// A Java parameter cannot be named char, so the value held in achar is sent under the
			// key "char". Changing the key string changes what the server receives, whatever the
			// Java name is.
			util.setParam("char", achar);
		}

		if (key != null) {
			util.setParam("key", key);
		}

		if (cid != null) {
			util.setParam("cid", cid);
		}
		return util;
	}

	
	/**
	 * 获取店铺
	 * 
	 * @param key
	 *            查询关键字
	 * @param start
	 *            分页开始 从零开始
	 */
	public WebServiceUtil getStores(String key, int start) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取店铺");
		util.setOperation("get_stores");
		util.setParam("flag", "a");
		util.setParam("start", start);
		util.setParam("num", 20);
		if (key != null) {
			util.setParam("key", key);
		}

		return util;
	}


	/**意见反馈
	 * @param mid 用户id
	 * @param token  秘钥
	 * @param feedback 反馈内容
	 */
	public WebServiceUtil FeedBack(String mid, String token, String feedback) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交...");
		util.setOperation("feedback_add");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("feedback", feedback);
		// This operation sends "client_type" = "a" and no "flag" key, unlike most operations in
		// this class.
		util.setParam("client_type", "a");
		return util;

	}

	/**
	 * 绑定 邮箱
	 * @param mid 用户Id
	 * @param uname 用户名
	 * @param email 邮箱
	 * @param token 秘钥
	 */
	public WebServiceUtil BindEmail(String mid, String uname, String email,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交...");
		util.setOperation("email_bind");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("uname", uname);
		util.setParam("email", email);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	
	/**
	 * 设置 支付密码
	 * 
	 * @param mid
	 *            用户Id
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @param paypwd_new
	 *            新密码
	 * @param paypwd_confirm
	 *            确认密码
	 * @param token
	 *            秘钥
	 */
	public WebServiceUtil setPayPwd(String mid, String phone, String code,
			String paypwd_new, String paypwd_confirm, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交...");
		util.setOperation("set_paypwd");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("phone", phone);
		util.setParam("code", code);
		util.setParam("paypwd_new", paypwd_new);
		util.setParam("paypwd_confirm", paypwd_confirm);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;

	}

	
	/**
	 * 用户派送一个小礼物
	 * 
	 * @param mid
	 * @param shop_id
	 * @param uname
	 */
	public WebServiceUtil easyOpen(String mid, String shop_id, String uname) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在派送小礼物...");
		util.setOperation("easy_open");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("shop_id", shop_id);
		util.setParam("uname", uname);
		return util;
	}


	/**提现接口
	 * @param mid 用户id
	 * @param uname 用户名
	 * @param cid 银行卡id
	 * @param amount 提现金额
	 * @param token  秘钥
	 * @param password 支付密码
	 */
	public WebServiceUtil withdrawCash(String mid, String uname, String cid,
			String amount, String token, String password) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交...");
		util.setOperation("withdraw_cash");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("uname", uname);
		util.setParam("cid", cid);
		// The amount and the payment password are passed on as the caller's Strings. No formatting
		// or range check happens here.
		util.setParam("amount", amount);
		if (token != null) {
			util.setParam("token", token);
		}
		util.setParam("password", password);
		return util;

	}

	/**提现记录接口
	 * @param mid 用户id
	 * @param token 秘钥
	 */
	public WebServiceUtil getCashRecord(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取...");
		util.setOperation("cash_records");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	
	/**商品分类绑定接口
	 * @param mid 用户id
	 * @param sid 商品id
	 * @param cid 分类id
	 * @param token 秘钥
	 */
	public WebServiceUtil BindGoodsClass(String mid, String sid, String cid,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在移动分类");
		util.setOperation("goods_class_bind");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("sid", sid);
		util.setParam("cid", cid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;

	}

	
	/**
	 * 手机密钥获取
	 * 
	 * @param mid
	 *            用户ID
	 * @param token_wap
	 *            秘钥
	 */
	public WebServiceUtil getTokenWap(String mid, String token_wap) {
		util = new WebServiceUtil(mContext);
		util.setMsg("秘钥更新中");
		util.setOperation("get_token_wap");
		// No "flag" key is sent with this operation. token_wap is added only when non-null.
		util.setParam("mid", mid);
		if (token_wap != null) {
			util.setParam("token_wap", token_wap);
		}
		return util;

	}

	
	/**
	 * 搜索 会员
	 * 
	 * @param start
	 *            分页开始 从零开始
	 * @param key
	 *            搜索关键词
	 * @param type
	 *            不用填写不填返回所有 1=已开通微店的会员
	 */
	public WebServiceUtil searchShopers(int start, String key, String type) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在搜索");
		util.setOperation("search_shopers");
		util.setParam("flag", "a");
		util.setParam("num", 20);
		util.setParam("start", start);
		// key and type are set without a null check, unlike the optional fields elsewhere, so
		// whatever reaches the server for a null depends on setParam. Per the doc, type may be
		// left out to return all members, and 1 limits the result to members who have opened a
		// shop.
		util.setParam("key", key);
		util.setParam("type", type);
		return util;
	}

	/**
	 * 获取会员信息
	 * 
	 * @param mid
	 *            用户id
	 */
	public WebServiceUtil getShoper(String mid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取数据");
		util.setOperation("get_shoper");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		return util;
	}

	/** 关系搜索
	 * @param mid 用户id
	 * @param rid 关系id
	 */
	public WebServiceUtil getRelation(String mid, String rid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在查询");
		util.setOperation("query_relation");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("rid", rid);
		return util;
	}

	
	/**关系设置
	 * @param mid 用户id
	 * @param rid 对象id
	 * @param rel 关系 1-好友 2-开店提成 3-直属分销
	 * @param mname 用户名
	 * @param rname 对象姓名
	 * @param token 秘钥
	 */
	public WebServiceUtil setRelation(String mid, String rid, String rel,
			String mname, String rname, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在请求");
		util.setOperation("set_relation");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("rid", rid);
		util.setParam("rel", rel);
		util.setParam("mname", mname);
		util.setParam("rname", rname);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**关系删除
	 * @param mid 用户id
	 * @param rid 删除id
	 * @param token 秘钥
	 */
	public WebServiceUtil delRelation(String mid, String rid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在请求");
		util.setOperation("del_relation");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		util.setParam("rid", rid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}
	
	
	/**获取好友
	 * 
	 * @param mid 用户id
	 * @param token 秘钥
	 */
	public WebServiceUtil getFriends(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("数据获取中");
		util.setOperation("get_relation");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}


	/**获取微店列表
	 * 
	 * @param mid 用户id
	 * @param type go->在此接受分享页面显示列表
	 */
	public WebServiceUtil getShopList(String mid, String type) {
		util = new WebServiceUtil(mContext);
		util.setMsg("微店列表获取中");
		util.setOperation("get_shoplist");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (type != null) {
			util.setParam("type", type);
		}
		return util;
	}


	/**获取微店模板
	 * @param mid 用户id
	 * @param cid 分类id
	 */
	public WebServiceUtil getShopTpl(String mid, String cid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("数据获取中");
		util.setOperation("get_shoptpl");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (cid != null) {
			util.setParam("cid", cid);
		}
		return util;
	}

	/**	使用模板
	 * @param shop_id 模板id
	 * @param member_id 用户id
	 * @param store_id 店铺id
	 * @param token	秘钥
	 */
	public WebServiceUtil UseShopTpl(String shop_id, String member_id,
			String store_id, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("请求中");
		util.setOperation("use_shoptpl");
		util.setParam("flag", "a");
		util.setParam("shop_id", shop_id);
		// member_id goes out under the key "mid", the same key the other calls use for the member
		// id.
		util.setParam("mid", member_id);
		util.setParam("store_id", store_id);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}


	/**
	 * 删除 店铺
	 * 
	 * @param shop_id
	 *            店铺ID
	 * @param mid
	 *            用户ID
	 */
	public WebServiceUtil delShop(String fork_id, String shop_id, String mid,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("请求中");
		util.setOperation("del_shop");
		util.setParam("flag", "a");
		// fork_id is optional and left out when null, while shop_id and mid are always set.
		if (fork_id != null) {
			util.setParam("fork_id", fork_id);
		}
		util.setParam("shop_id", shop_id);
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**获取个人信息
	 * @param mid 用户id
	 * @param token 密钥
	 */
	public WebServiceUtil getMemberInfo(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_member_info");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**个人信息设置
	 * @param u 用户（id、密钥、姓名、QQ、微信、头像、性别、生日、地区描述）
	 * @param provinceid 省id
	 * @param cityid 市id
	 * @param areaid 区id
	 * @param edit 为true时提交姓名
	 */
	public WebServiceUtil setMemberInfo(User u, String provinceid,
			String cityid, String areaid, Boolean edit) {
		util = new WebServiceUtil(mContext);
		util.setMsg("提交中");
		util.setOperation("set_member_info");
		util.setParam("flag", "a");
		// u must not be null, since it is dereferenced here before any check. Several keys differ
		// from the field names: member_birthday goes out as "birth" and member_areainfo as
		// "area_info", so renaming a field does not change the key.
		util.setParam("mid", u.member_id);
		if (u.token != null) {
			util.setParam("token", u.token);
		}
		// edit is a boxed Boolean that && unboxes, so passing null throws NullPointerException
		// here. The name is sent only when edit is true and member_name is non-null. Every other
		// field of u below is sent whenever it is non-null.
		if (edit && u.member_name != null) {
			util.setParam("name", u.member_name);
		}
		if (u.member_qq != null) {
			util.setParam("qq", u.member_qq);
		}
		if (u.member_wx != null) {
			util.setParam("wx", u.member_wx);
		}
		if (u.member_avatar != null) {
			util.setParam("avatar", u.member_avatar);
		}
		if (u.member_sex != null) {
			util.setParam("sex", u.member_sex);
		}
		if (u.member_birthday != null) {
			util.setParam("birth", u.member_birthday);
		}
		if (provinceid != null) {
			util.setParam("provinceid", provinceid);
		}
		if (cityid != null) {
			util.setParam("cityid", cityid);
		}
		if (areaid != null) {
			util.setParam("areaid", areaid);
		}
		if (u.member_areainfo != null) {
			util.setParam("area_info", u.member_areainfo);
		}
		return util;
	}

	
	/**省份地区获取
	 * @param pid 上级地区id
	 */
	public WebServiceUtil getArea(String pid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_area");
		util.setParam("flag", "a");
		if (pid != null) {
			util.setParam("pid", pid);
		}
		return util;
	}

	/** 微店经营范围获取
	 */
	public WebServiceUtil getScope() {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_shop_scope");
		util.setParam("flag", "a");
		return util;
	}

	
	/**
	 * 获取微店 banner
	 * 
	 * @param start
	 *            分页（从0开始）
	 */
	public WebServiceUtil getShopBanner(int start, String tags) {
		util = new WebServiceUtil(mContext);
		util.setMsg("数据获取中");
		util.setOperation("get_shop_banners");
		util.setParam("flag", "a");
		util.setParam("start", start);
		util.setParam("num", 20);
		if (tags != null) {
			util.setParam("tags", tags);
		}
		return util;
	}

	/**地址 获取
	 * @param mid 用户id
	 * @param token 密钥
	 */
	public WebServiceUtil get_address(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("数据获取中");
		util.setOperation("get_address");
		// get_address, set_address and del_address send no "flag" key, unlike most operations
		// here. Only mid and an optional token identify the member.
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}
	
	
	/**地址编辑(新增)
	 * @param mid 用户id
	 * @param token 密钥
	 * @param addr 地址
	 */
	public WebServiceUtil set_address(String mid,String token,Address addr){
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交");
		util.setOperation("set_address");
		util.setParam("mid", mid);
		if(token!=null){
			util.setParam("token", token);
		}
		// addr must not be null, since its fields are read without a check. When address_id is
		// null the key is left out entirely, which the method doc calls the add case. With an id
		// present the same operation edits that address. True_name is sent as "name" and mob_phone
		// as "mobile".
		if(addr.address_id!=null){
			util.setParam("address_id", addr.address_id);
		}
		if(addr.true_name!=null){
			util.setParam("name", addr.true_name);
		}
		if(addr.area_info!=null){
			util.setParam("area_info", addr.area_info);
		}
		if(addr.address!=null){
			util.setParam("address", addr.address);
		}
		if(addr.mob_phone!=null){
			util.setParam("mobile", addr.mob_phone);
		}
		if(addr.area_id!=null){
			util.setParam("area_id", addr.area_id);
		}
		if(addr.city_id!=null){
			util.setParam("city_id", addr.city_id);
		}
		if(addr.is_default!=null){
			util.setParam("is_default", addr.is_default);
		}
		return util;
	}


	/**地址删除
	 * @param mid 用户id
	 * @param address_id 地址id
	 * @param token 密钥
	 */
	public WebServiceUtil del_address(String mid, String address_id,
			String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在提交");
		util.setOperation("del_address");
		util.setParam("mid", mid);
		util.setParam("address_id", address_id);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	/**邮箱绑定状态获取
	 * @param mid 用户id
	 * @param token 密钥
	 */
	public WebServiceUtil get_email_state(String mid, String token) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_email_state");
		util.setParam("flag", "a");
		util.setParam("mid", mid);
		if (token != null) {
			util.setParam("token", token);
		}
		return util;
	}

	
	/**
	 * 平台 类型获取
	 * 
	 * @param start
	 *            分页开始 从零开始
	 * @param num
	 *            大于零为查询全部
	 * @param pid
	 *            上级ID
	 */
	public WebServiceUtil get_shop_class(String start, String num, String pid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_shop_class");
		util.setParam("flag", "a");
		// Unlike the other list calls, start and num are Strings here and each is added only when
		// non-null, so a call may carry neither. Every other paged call in this class sends start
		// as an int.
		if (start != null) {
			util.setParam("start", start);
		}
		if (num != null) {
			util.setParam("num", num);
		}
		if (pid != null) {
			util.setParam("pid", pid);
		}
		return util;
	}

	/**
	 * 获取微店列表
	 * 
	 * @param start
	 *            分页编号，0开始
	 * @param mid
	 *            用户ID
	 * @param cid
	 *            分类ID，留空返回全部分类
	 */
	public WebServiceUtil get_shops(int start, String mid, String cid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在获取数据");
		util.setOperation("get_shops");
		util.setParam("flag", "a");
		util.setParam("start", start);
		util.setParam("num", 20);
		util.setParam("mid", mid);
		// Per the doc, leaving cid null returns shops of every category. mid is always set.
		if (cid != null) {
			util.setParam("cid", cid);
		}
		return util;
	}

	/**
	 * 获取发现页会员模板
	 * 
	 * @param start
	 *            分页（从0开始）
	 * @param num
	 *            条数
	 * @param mid
	 *            用户ID
	 */
	public WebServiceUtil hot_shoptpls(int start, int num, String mid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("hot_shoptpls");
		util.setParam("flag", "a");
		util.setParam("start", start);
		// num is supplied by the caller instead of the fixed 20 used by the other list calls.
		util.setParam("num", num);
		util.setParam("mid", mid);
		return util;
	}

	/**
	 * 站铺商品获取
	 * 
	 * @param start
	 *            分页编号，0开始
	 * @param num
	 *            编号条数,0获取所有条数
	 * @param mid
	 *            用户ID
	 */
	public WebServiceUtil hot_goods(int start, int num, String mid) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("hot_goods");
		util.setParam("flag", "a");
		util.setParam("start", start);
		// num is supplied by the caller. Per the doc, 0 asks for every item instead of one page.
		util.setParam("num", num);
		util.setParam("mid", mid);
		return util;
	}

	/**
	 * 获取商品分享三方链接
	 * 
	 * @param goods_id
	 */
	public WebServiceUtil get_sharegoods(String goods_id) {
		util = new WebServiceUtil(mContext);
		util.setMsg("信息获取中");
		util.setOperation("get_sharegoods");
		util.setParam("flag", "a");
		util.setParam("goods_id", goods_id);
		return util;
	}
	
	/**
	 * 第三方登录
	 * 
	 * @param info 用户信息
	 * @param type 登录授权方类型
	 */
	public WebServiceUtil third_login(String info,String type) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在授权");
		util.setOperation("third_login");
		util.setParam("flag", "a");
		util.setParam("info", info);
		util.setParam("type", type);
		return util;
	}

	/**
	 * 第三方登录注册
	 * 
	 * @param info 用户信息
	 * @param type 登录授权方类型 1->微博 2->QQ 3->微信
	 * @param mobile 手机号
	 * @param code 验证码
	 * @param pwd 密码
	 */
	public WebServiceUtil third_register(String info,String type,String mobile,String code,String pwd) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在登录");
		util.setOperation("third_register");
		util.setParam("flag", "a");
		util.setParam("info", info);
		util.setParam("type", type);
		util.setParam("mobile", mobile);
		util.setParam("code", code);
		util.setParam("pwd", pwd);
		return util;
	}
	
	/**
	 * 第三方登录绑定
	 * 
	 * @param info 用户信息
	 * @param type 登录授权方类型 1->微博 2->QQ 3->微信
	 * @param mobile 手机号
	 * @param code 验证码
	 */
	public WebServiceUtil third_bind(String info,String type,String mobile,String code) {
		util = new WebServiceUtil(mContext);
		util.setMsg("正在验证");
		util.setOperation("third_bind");
		util.setParam("flag", "a");
		util.setParam("info", info);
		util.setParam("type", type);
		util.setParam("mobile", mobile);
		util.setParam("code", code);
		return util;
	}
}
