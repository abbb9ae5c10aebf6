/*
 * Builds preconfigured requests for a merchant store-joining flow. Each method creates a fresh
 * WebServiceUtil_M, sets its loading message, module, operation and parameters, and returns it
 * without sending it. The caller then attaches a callback and calls invokeByGET or invokeByPOST,
 * so nothing reaches the network from this class. Every request carries flag=a, and mid and token
 * are always added. The other fields are added only when non-null, so passing null leaves a field
 * out of the request instead of sending it empty.
 */
package com.brilelia.toolkits.webservice.merchant;

import android.content.Context;

public class BaseBO_M {
	private Context mContext;
	/**
	 * Holds only the most recently built request, because each builder method overwrites it; keep
	 * the returned object rather than reading this field.
	 */
	private WebServiceUtil_M util = null;
	
	/**
	 * Every WebServiceUtil_M created here gets this context, which it passes to its network helper
	 * and its loading dialog.
	 */
	public BaseBO_M(Context context) {
		mContext = context;
	}
	
	
	public WebServiceUtil_M company_info(String mid){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("信息获取中")
		.setModule("common_store_joinin")
		.setOperation("company_info")
		.setParam("flag", "a")
		.setParam("mid", mid);
		return util;
	}
	
	/**
	 * All ten profile fields are optional. For example, a call with only company_name and
	 * contacts_phone non-null sends just flag, mid, token, company_name and contacts_phone.
	 */
	public WebServiceUtil_M company_info_save(String mid,String token,String company_name,
			String province_id,String company_address,String company_address_detail,
			String contacts_name,String contacts_phone,String contacts_email,
			String business_licence_number_electronic,String identity_code,
			String identity_code_electronic){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("信息获取中")
		.setModule("common_store_joinin")
		.setOperation("company_info_save")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token);
		
		if(company_name!=null){
			util.setParam("company_name", company_name);
		}
		
		if(province_id!=null){
			util.setParam("province_id", province_id);
		}
		
		if(company_address!=null){
			util.setParam("company_address", company_address);
		}
		
		if(company_address_detail!=null){
			util.setParam("company_address_detail", company_address_detail);
		}
		
		if(contacts_name!=null){
			util.setParam("contacts_name", contacts_name);
		}
		
		if(contacts_phone!=null){
			util.setParam("contacts_phone", contacts_phone);
		}
		
		if(contacts_email!=null){
			util.setParam("contacts_email", contacts_email);
		}
		
		if(business_licence_number_electronic!=null){
			util.setParam("business_licence_number_electronic", business_licence_number_electronic);
		}
		
		if(identity_code!=null){
			util.setParam("identity_code", identity_code);
		}
		
		if(identity_code_electronic!=null){
			util.setParam("identity_code_electronic", identity_code_electronic);
		}
		
		return util;
	}
	
	
	public WebServiceUtil_M company_info_submit(String mid,String token){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("提交中")
		.setModule("common_store_joinin")
		.setOperation("company_info_submit")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token);
		
		return util;
	}
	
	public WebServiceUtil_M store_info(String mid){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("获取中")
		.setModule("common_store_joinin")
		.setOperation("store_info")
		.setParam("flag", "a")
		.setParam("mid", mid);
		return util;
	}
	
	/**
	 * Follows the same null-skipping pattern as company_info_save; gc_ids and gc_names are passed
	 * through as given, so joining several ids into one string is up to the caller.
	 */
	public WebServiceUtil_M store_info_save(String mid,String token,String seller_name,
			String store_name,String sg_id,String sc_id,String gc_ids,String gc_names){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("提交中")
		.setModule("common_store_joinin")
		.setOperation("store_info_save")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token);
		
		if(seller_name!=null){
			util.setParam("seller_name", seller_name);
		}
		if(store_name!=null){
			util.setParam("store_name", store_name);
		}
		if(sg_id!=null){
			util.setParam("sg_id", sg_id);
		}
		if(sc_id!=null){
			util.setParam("sc_id", sc_id);
		}
		if(gc_ids!=null){
			util.setParam("gc_ids", gc_ids);
		}
		if(gc_names!=null){
			util.setParam("gc_names", gc_names);
		}
		return util;
	}
	
	/**
	 * Uses module common_index instead of common_store_joinin and sends no mid or token, only pid.
	 */
	public WebServiceUtil_M get_goods_class(String pid){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("获取中")
		.setModule("common_index")
		.setOperation("get_goods_class")
		.setParam("flag", "a")
		.setParam("pid", pid);
		return util;
	}
	
	public WebServiceUtil_M store_class_del(String mid,String token,String gc_ids,String gc_names){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("提交中")
		.setModule("common_store_joinin")
		.setOperation("store_class_del")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token);
		
		if(gc_ids!=null){
			util.setParam("gc_ids", gc_ids);
		}
		
		if(gc_names!=null){
			util.setParam("gc_names", gc_names);
		}
		return util;
	}
	
	public WebServiceUtil_M store_info_submit(String mid,String token){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("提交中")
		.setModule("common_store_joinin")
		.setOperation("store_info_submit")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token);
		return util;
	}
	
	/**
	 * Sets no operation, so the URL carries only act=common_store_joinin; step, when non-null, is
	 * the only call-specific parameter besides mid.
	 */
	public WebServiceUtil_M common_store_joinin(String mid,String step){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("校验中")
		.setModule("common_store_joinin")
		.setParam("flag", "a")
		.setParam("mid", mid);
		
		if(step!=null){
			util.setParam("step", step);
		}
		return util;
	}
	
	/**
	 * pay_certificate is added unconditionally, while pay_certificate_explain is left out when
	 * null.
	 */
	public WebServiceUtil_M pay_offline(String mid,String token,String pay_certificate,String pay_certificate_explain){
		util = new WebServiceUtil_M(mContext);
		util.setMsg("提交中")
		.setModule("common_store_joinin")
		.setOperation("pay_offline")
		.setParam("flag", "a")
		.setParam("mid", mid).setParam("token", token)
		.setParam("pay_certificate", pay_certificate);
		
		if(pay_certificate_explain!=null){
			util.setParam("pay_certificate_explain", pay_certificate_explain);
		}
		return util;
	}
}
