/*
 * Builds the content of a dialog for adding or editing a shop category and sends it to the server.
 * The constructor inflates the layout, finds the widgets and wires one click listener; callers
 * then hand in the dialog and, when editing, the category. On success the category is saved or
 * updated locally and the optional callback runs.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.lidroid.xutils.DbUtils;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

/**
 * 
 * 添加修改分类dlg
 */
public class AddClass {
	private Context mContext;
	private DbUtils db;
	private User user;
	private View view;
	private EditText ed_clsname, ed_order;
	private ImageView iv_minus, iv_plus;
	private TextView btn_ok;
	private Button btn_close;
	private String shopid;
	private BaseBO baseBO;
	private BaseFunc baseFunc;
	private CustomeDialog dlg = null;
	private ShopClass curClass = null;
	private OnAddClassCallBack callback = null;

	/**
	 * The context must be an Activity, since initdata casts it to reach the application database.
	 */
	public AddClass(Context context, String shopid) {
		this.mContext = context;
		this.shopid = shopid;
		view = View.inflate(mContext, R.layout.addclass, null);
		FindViewByID();
		initdata();
	}

	private void FindViewByID() {
		ed_clsname = (EditText) view.findViewById(R.id.ed_clsname);
		ed_order = (EditText) view.findViewById(R.id.ed_order);
		iv_minus = (ImageView) view.findViewById(R.id.iv_minus);
		iv_plus = (ImageView) view.findViewById(R.id.iv_plus);
		btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_close = (Button) view.findViewById(R.id.btn_close);
	}

	public void setOnAddClassCallBack(OnAddClassCallBack cb) {
		this.callback = cb;
	}

	/**
	 * Passing a category switches to edit mode; a sort above 6 is shown as 6, and a non-numeric
	 * sort leaves the field as it was.
	 */
	public void setShopClass(ShopClass sc) {
		this.curClass = sc;
		if (curClass != null) {
			ed_clsname.setText(curClass.wclass_name);
			try {
				if (Integer.valueOf(curClass.wclass_sort) > 6) {
					ed_order.setText("6");
				} else {
					ed_order.setText(curClass.wclass_sort);
				}
			} catch (Exception e) {

			}
		}
	}

	private void initdata() {
		baseBO = new BaseBO(mContext);
		baseFunc = new BaseFunc(mContext);
		// Takes the shared database from the application and the first stored User row as the
		// current member; if the lookup fails, user stays null.
		FHApp fhapp = (FHApp) ((Activity) mContext).getApplication();
		db = fhapp.getdb();
		try {
			user = db.findFirst(User.class);
		} catch (Exception e) {
		}

		// The order field is read-only, so the number changes only through the plus and minus
		// buttons, which keep it between 1 and 6.
		ed_order.setEnabled(false);
		iv_minus.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		iv_plus.setOnClickListener(listener);
		btn_close.setOnClickListener(listener);

	}

	public void setDlg(CustomeDialog dialog) {
		this.dlg = dialog;
	}

	public View getView() {
		return view;
	}

	// plus为true时加1，否则减1，范围1~6
	public String getNextOrder(Boolean plus) {
		String currentno = ed_order.getText().toString(); // 当前排序编号
		try {
			// Example: "3" with plus gives "4", "6" with plus stays "6", "1" with minus stays "1";
			// text that is not a number is returned unchanged.
			int cno = Integer.valueOf(currentno);
			if (plus) {
				if (cno >= 6) {
					currentno = "6";
				} else {
					currentno = String.valueOf(cno + 1);
				}
			} else {
				if (cno <= 1) {
					currentno = "1";
				} else {
					currentno = String.valueOf(cno - 1);
				}
			}
		} catch (Exception e) {

		}

		return currentno;
	}

	private void doadd() {
		// The class id stays null when no category was passed in, the add case; in edit mode it
		// carries the existing id.
		String cid = null;
		if (curClass != null) {
			cid = curClass.wclass_id;
		}
		final String cname = ed_clsname.getText().toString();
		final String sort = ed_order.getText().toString();
		baseBO.setShopClass(user.member_id, shopid, cid, cname, sort, "0", user.token)
				.setMsg(curClass == null ? "正在添加" : "修改中").setShowDlg(true).setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							// {"error":"0","result":"18"}
							Log.d("setShopClass", result);
							JSONObject json = new JSONObject(result);
							// For an add, the result holds the id the server gave the new
							// category, which becomes wclass_id of the locally saved row.
							String res = json.getString("result");
							String err = json.getString("error");
							if (TextUtils.equals("0", err)) {
								if (dlg != null) {
									dlg.dismiss();
								}
								// 成功
								if (curClass != null) {
									// 更新
									if (curClass != null) {
										baseFunc.ShowMsgST("更新成功!");
										// The ShopClass passed in is updated in place, so the
										// caller's object shows the new name and sort too.
										curClass.wclass_name = cname;
										curClass.wclass_sort = sort;
										db.saveOrUpdate(curClass);
										if (callback != null) {
											callback.onSuccess();
										}
									}
								} else {
									// 添加
									baseFunc.ShowMsgST("添加成功!");
									ShopClass sc = new ShopClass();
									sc.shop_id = shopid;
									sc.wclass_id = res;
									sc.wclass_name = cname;
									sc.wclass_sort = sort;
									db.save(sc);
									if (callback != null) {
										callback.onSuccess();
									}
								}

							} else {
								// An invalid or expired token clears the stored token and finishes
								// the hosting activity, so the member must sign in again.
								if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
									baseFunc.ShowMsgST("密钥已失效,请重新登录");
									try {
										user.token = null;
										db.update(user);
										((Activity) mContext).finish();
									} catch (Exception e) {
									}

								} else if (TextUtils.equals("quantity_limit", err)) {
									// quantity_limit means the category count is full; this closes
									// the dialog and says so, while other error codes show
									// nothing.
									if (dlg != null) {
										dlg.dismiss();
									}
									baseFunc.ShowMsgST("最多建立6个分类");
								}

							}
						} catch (Exception e) {

							baseFunc.ShowMsgST("操作失败");
						}
					}

					@Override
					public void onError(String msg) {
						Log.d("setShopClass", msg);
						baseFunc.ShowMsgST("添加失败");

					}
				}).invokeByPOST();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_minus:
				ed_order.setText(getNextOrder(false));

				break;
			case R.id.btn_ok:
				// An empty name shakes the field for 700 ms and stops before any request is sent.
				if (ed_clsname.length() < 1) {
					YoYo.with(Techniques.Shake).duration(700L).playOn(ed_clsname);
					baseFunc.ShowMsgST("请输入分类名称");
					return;
				}

				doadd();
				break;
			case R.id.iv_plus:
				ed_order.setText(getNextOrder(true));
				break;
			case R.id.btn_close:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			}

		}
	};

	// 回调接口

	public interface OnAddClassCallBack {

		/**
		 * Called after a successful add or update, once the local database has been written.
		 */
		void onSuccess();
	}
}
