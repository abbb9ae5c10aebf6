/*
 * Lets the user pick a shop class in a dialog and then posts the given goods ids to that shop
 * through a web service, reporting the outcome through an optional callback. ShowAddGoods puts a
 * SelectClass view inside a CustomeDialog, and that view's OK listener hands the chosen class to
 * addgoods. addgoods parses the JSON reply: an error of "0" is success, the two token errors go to
 * TokenDateOff, and anything else goes to onError. The user is read once in the constructor. cb is
 * checked only when the reply is handled, so setCallBack must run before the request completes.
 */
package com.brivivel.fenhong.microshop.Base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.SelectClass;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

public class AddGoodsUtils {

	public interface AddGoodsCallBack {
		void onSuccess();

		void onError(String err);
	}

	private Context mContext;
	private FHApp fhapp;
	private User user;
	private BaseBO baseBO;
	private AddGoodsCallBack cb;

	public AddGoodsUtils(Context context, FHApp app) {
		mContext = context;
		fhapp = app;
		user = fhapp.getuser();
		baseBO = new BaseBO(mContext);
	}

	public void ShowAddGoods(String shopid, final String goods_ids,
			final String sid) {
		// A null or empty shop id opens no dialog and never reaches the callback.
		if (shopid == null || shopid.length() == 0)
			return;
		final SelectClass selectClass = new SelectClass(mContext, shopid);
		final CustomeDialog sdlg = new CustomeDialog(mContext);
		selectClass.setDlg(sdlg);
		selectClass
				.setSelectClassListener(new SelectClass.onSelectClassListener() {
					@Override
					public void OnOkBtnClick(View v, final ShopClass sc) {
						addgoods(sc, goods_ids, sid);
					}
				});
		sdlg.setCustomeView(selectClass.getView());
		sdlg.show();
	}

	private void addgoods(ShopClass sc, String ids, String sid) {
		// A class id of "def" is sent as a null class; any other id is passed through unchanged.
		String wclass = "def".equals(sc.wclass_id) ? null : sc.wclass_id;
		baseBO.addShopGoods(ids, sc.shop_id, user.member_id,
				user.member_name, wclass, user.token, sid)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						// A reply without a "result" or "error" key makes getString throw, so the
						// catch below reports it through onError with the exception message.
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							Log.e("res", res);
							if (TextUtils.equals("0", err)) {
								if (cb != null)
									cb.onSuccess();
							} else if ("invalid_token".equals(err)
									|| "outdate_token".equals(err)) {
								TokenDateOff();
							} else {
								if (cb != null)
									cb.onError(err);
							}
						} catch (Exception e) {
							if (cb != null)
								cb.onError(e.getMessage());
						}
					}

					@Override
					public void onError(String err) {
						if (cb != null)
							cb.onError(err);
					}
				}).invokeByPOST();
	}

	/**
	 * The token is cleared and saved before the Activity cast. If the context is not an Activity,
	 * the stored token is still nulled and the exception is ignored.
	 */
	public void TokenDateOff() {
		try {
			// 置空token，并关闭当前界面
			user.token = null;
			fhapp.getdb().update(user);
			((Activity) mContext).finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns this so the call can be chained straight after the constructor.
	 */
	public AddGoodsUtils setCallBack(AddGoodsCallBack cb) {
		this.cb = cb;
		return this;
	}
}
