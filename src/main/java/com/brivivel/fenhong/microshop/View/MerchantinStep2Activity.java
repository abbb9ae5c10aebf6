/*
 * Loads the merchant's store profile from the server and shows the account, store name, grade,
 * store class and the list of business categories, each of which is edited through a child screen
 * opened for result. init builds the views and calls getinfo, whose reply is parsed into
 * storeinfo; the grade and class pickers need storeinfo before they can open. Each returned edit
 * goes through store_info_save, and categories are added to or removed from the adapter only after
 * the server answers with error "0". Submitting first checks that every field is filled, asks for
 * confirmation, posts store_info_submit and moves on to step 3 on success.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinEdit;
import com.brivivel.fenhong.microshop.Model.MerchantinGoodsClsListView;
import com.brivivel.fenhong.microshop.Model.Merchantin_StoreCls;
import com.brivivel.fenhong.microshop.Model.Merchantin_grade;
import com.brivivel.fenhong.microshop.Model.Storeinfo;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MerchantinGoodsClsListAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.ListViewinScroll;

import org.json.JSONObject;

public class MerchantinStep2Activity extends BaseActivity {
	@ViewInject(R.id.tv_account)
	TextView tv_account;
	@ViewInject(R.id.tv_shopname)
	TextView tv_shopname;
	@ViewInject(R.id.tv_shoplv)
	TextView tv_shoplv;
	@ViewInject(R.id.tv_shopcls)
	TextView tv_shopcls;

	@ViewInject(R.id.listView)
	ListViewinScroll listView;
	@ViewInject(value = R.id.headTV, parentId = R.id.comtop)
	TextView headTV;
	@ViewInject(value = R.id.comment, parentId = R.id.comtop)
	ImageView comment;
	private BaseBO_M baseBO_M;
	/**
	 * Stays null until checkStep finds a store_name key in the reply, so the grade and class
	 * clicks test it before reading grade_list or store_class.
	 */
	private Storeinfo storeinfo;
	@ViewInject(R.id.Lscope)
	LinearLayout Lscope;
	private MerchantinGoodsClsListAdapter adapter;

	/**
	 * Only backBtn does anything; clicks on comment and headTV fall through to default.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment,
			R.id.headTV })
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_merchantin_step2);
		fhapp.AddActivity(this);
		// Injection must follow setContentView so the annotated fields find their views, and must
		// come before initView, which uses them at once.
		ViewUtils.inject(this);
		baseBO_M = new BaseBO_M(mContext);
		initView();
	}

	private void initView() {
		headTV.setText("店铺经营信息");
		comment.setVisibility(View.INVISIBLE);
		bUtils.configDefaultLoadingImage(R.drawable.loading_img);
		adapter = new MerchantinGoodsClsListAdapter(mContext);
		// A delete tap in a row never calls the server directly; it goes through the ConfirmDel
		// dialog first.
		adapter.setonItemDel(new MerchantinGoodsClsListAdapter.onItemDel() {
			@Override
			public void ondelClick(int pos) {
				ConfirmDel(pos);
			}
		});
		listView.setAdapter(adapter);
		// Runs after the adapter is attached, so RefreshView can fill the list as soon as the
		// reply arrives.
		getinfo();
	}

	// shows confirm dialog
	private void ConfirmDel(final int pos) {
		// Cancel only closes the dialog; confirm closes it and then deletes the row at the same
		// pos the adapter reported.
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示")
				.setContentText("你确定删除该类目吗?")
				.setConfirmText("确定")
				.setCancelText("取消")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								store_class_del(pos);
							}
						}).show();

	}

	/**
	 * The reply is a JSON object with "error" and "result" keys. A non-"0" error, a missing key
	 * (getString throws into the catch) and a transport error all show the same network message.
	 * The result string is passed on to checkStep.
	 */
	private void getinfo() {
		baseBO_M.store_info(user.member_id).setCallBack(
				new WebServiceUtil_M.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							if (!TextUtils.equals(err, "0")) {
								baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
							} else {
								checkStep(res);
							}
						} catch (Exception e) {
							baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
						}
					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
					}
				}).invokeByGET();
	}

	/**
	 * Parses result only to test for a store_name key. If the key is missing or the text is not a
	 * JSON object, nothing is shown and storeinfo stays null; for example, "{}" gives chkstore
	 * false and the screen stays blank without a message.
	 */
	private void checkStep(String result) {
		if (result == null) {
			baseFunc.ShowMsgST("信息错误!");
			return;
		}
		Boolean chkstore = false;
		try {
			JSONObject json = new JSONObject(result);
			chkstore = json.has("store_name");
		} catch (Exception e) {
			chkstore = false;
		}
		if (chkstore) {
			Gson g = new Gson();
			storeinfo = g.fromJson(result, Storeinfo.class);
			if (storeinfo != null)
				RefreshView(storeinfo);
			else {
				baseFunc.ShowMsgST("请完善店铺经营信息!");
			}
		}

	}

	private void RefreshView(Storeinfo info) {
		if (info == null) {
			return;
		}
		tv_account.setText(info.seller_name);
		tv_shopname.setText(info.store_name);
		tv_shoplv.setText(info.sg_name);
		tv_shopcls.setText(info.sc_name);
		// Any exception while filling the list is swallowed, so the list keeps its earlier rows.
		try {
			adapter.setList(info.store_classes);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Each caller in onActivityResult passes exactly one non-null value, and the others stay null.
	 * A category is sent as comma-joined ids and names; ids "1", "12" and "120" become "1,12,120".
	 */
	private void store_info_save(final String seller_name, final String store_name,
			String sg_id, String sc_id, final MerchantinGoodsClsListView mgcl) {
		String store_class_ids = null, store_class_names = null;
		if (mgcl != null) {
			store_class_ids = mgcl.id1 + "," + mgcl.id2 + "," + mgcl.id3;
			store_class_names = mgcl.name1 + "," + mgcl.name2 + "," + mgcl.name3;
		}
		baseBO_M.store_info_save(user.member_id, user.token, seller_name,
				store_name, sg_id, sc_id, store_class_ids, store_class_names)
				.setCallBack(new WebServiceUtil_M.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							Log.e("store_info_save", result);
							String err = new JSONObject(result)
									.getString("error");
							if (TextUtils.equals("0", err)) {
								baseFunc.ShowMsgST("更新成功!");
								// A category row is added only after the server confirms, whereas
								// account and name text is shown before the request.
								if (mgcl != null) {
									adapter.addItem(mgcl);
									adapter.notifyDataSetChanged();
								}
							} else if (TextUtils.equals("1001006", err)) {// 卖家账号已存在
								tv_account.setText("");
								baseFunc.ShowMsgST("卖家账号已存在!");
							} else if (TextUtils.equals("1001007", err)) {// 店铺名称已存在
								tv_shopname.setText("");
								baseFunc.ShowMsgST("店铺名称已存在!");
							} else if (!chkToken(err)) {// 存在错误
								// Only the field passed to this call is non-null, so only that
								// label is cleared; grade and class labels keep the new text.
								if (seller_name != null) tv_account.setText("");
								if (store_name != null) tv_shopname.setText("");
								baseFunc.ShowMsgST("更新失败,请重试!");
							}
						} catch (Exception e) {
							baseFunc.ShowMsgST("更新失败,请重试!");
						}
					}

					@Override
					public void onError(String msg) {
						// Transport failure clears the same fields as a server-side error.
						if (seller_name != null) tv_account.setText("");
						if (store_name != null) tv_shopname.setText("");
						baseFunc.ShowMsgST("更新失败,请重试!");
					}
				}).invokeByPOST();
	}

	/**
	 * Joins ids and names in the same "a,b,c" form used when the category was saved. After success
	 * the row at the same pos is removed.
	 */
	private void store_class_del(final int pos) {
		MerchantinGoodsClsListView mgcl = adapter.getItem(pos);
		String gc_ids = mgcl.id1 + "," + mgcl.id2 + "," + mgcl.id3;
		String gc_names = mgcl.name1 + "," + mgcl.name2 + "," + mgcl.name3;
		baseBO_M.store_class_del(user.member_id, user.token, gc_ids, gc_names)
				.setCallBack(new WebServiceUtil_M.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						Log.e("store_class_del", result);
						try {
							String err = new JSONObject(result)
									.getString("error");
							if (TextUtils.equals("0", err)) {
								baseFunc.ShowMsgST("删除成功!");
								adapter.removeItem(pos);
								adapter.notifyDataSetChanged();
							} else if (!chkToken(err)) {// 存在错误
								baseFunc.ShowMsgST("删除失败,请重试!");
							}
						} catch (Exception e) {
							baseFunc.ShowMsgST("删除失败,请重试!");
						}
					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgST("删除失败,请重试!");
					}
				}).invokeByPOST();
	}

	/**
	 * The account and name editors receive a JSON MerchantinEdit whose type (1 or 2) is also the
	 * request code, matching the cases in onActivityResult. Grade uses code 3, class code 4, and
	 * categories code 5 with "0" as the argument.
	 */
	@OnClick({ R.id.Laccount, R.id.Lshopname, R.id.Lshoplv, R.id.Lshopcls,
			R.id.Lscope, R.id.btn_submit })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			dosubmit();
			break;
		case R.id.Laccount:// 账号
			MerchantinEdit accountEdit = new MerchantinEdit();
			accountEdit.edtkind = 1;
			// The current label text is passed as edtvalue, so the editor opens with the existing
			// value.
			accountEdit.edtvalue = tv_account.getText().toString();
			accountEdit.title = "编辑商家账号";
			accountEdit.hint = "请输入商家账号";
			accountEdit.type = 1;
			accountEdit.tips = "*此账号为日后登录并管理商家中心时使用，提交申请后不可修改，请牢记。";
			baseFunc.GOTOActivityForResult(MerchantinEditActivity.class,
					new Gson().toJson(accountEdit), accountEdit.type);
			break;
		case R.id.Lshopname:// 店铺名称
			MerchantinEdit shopNameEdit = new MerchantinEdit();
			shopNameEdit.edtkind = 1;
			shopNameEdit.edtvalue = tv_shopname.getText().toString();
			shopNameEdit.title = "编辑店铺名称";
			shopNameEdit.hint = "请输入店铺名称";
			shopNameEdit.type = 2;
			shopNameEdit.tips = "*店铺名称提交申请后不可修改，请认真填写。";
			baseFunc.GOTOActivityForResult(MerchantinEditActivity.class,
					new Gson().toJson(shopNameEdit), shopNameEdit.type);
			break;
		case R.id.Lshoplv:// 商家等级
			if (storeinfo == null) {
				baseFunc.ShowMsgST("信息尚未加载完毕,请稍后重试!");
				break;
			}
			// The grade picker gets the grade list from the loaded store info as JSON.
			String json = new Gson().toJson(storeinfo.grade_list);
			baseFunc.GOTOActivityForResult(MerchantingradeActivity.class, json,
					3);

			break;
		case R.id.Lshopcls:// 店铺分类
			if (storeinfo == null) {
				baseFunc.ShowMsgST("信息尚未加载完毕,请稍后重试!");
				break;
			}
			// The class picker is fed storeinfo.store_class the same way.
			String js = new Gson().toJson(storeinfo.store_class);
			baseFunc.GOTOActivityForResult(MerchantinStoreClsActivity.class,
					js, 4);

			break;
		case R.id.Lscope:// 经营类目
			baseFunc.GOTOActivityForResult(
					SelectMerchantGoodsClsActivity.class, "0", 5);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result that carries data is handled. Codes 1 to 4 read the "VAL" extra;
		// code 5 reads six gc_ extras.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:// 账号
				// The text is shown before the server replies. A rejected duplicate or a failed
				// save clears it again in the save callback.
				tv_account.setText(data.getExtras().getString("VAL"));
				store_info_save(data.getExtras().getString("VAL"), null, null,
						null, null);
				break;
			case 2:// 店铺名称
				tv_shopname.setText(data.getExtras().getString("VAL"));
				store_info_save(null, data.getExtras().getString("VAL"), null,
						null, null);

				break;
			case 3:
				// For the grade, VAL holds a JSON Merchantin_grade: sg_desc is shown and sg_id is
				// saved.
				Merchantin_grade grd = new Gson().fromJson(data.getExtras()
						.getString("VAL"), Merchantin_grade.class);
				tv_shoplv.setText(grd.sg_desc);
				store_info_save(null, null, grd.sg_id, null, null);

				break;
			case 4:
				// For the class, VAL holds a JSON Merchantin_StoreCls: sc_desc is shown and sc_id
				// is saved.
				Merchantin_StoreCls scls = new Gson().fromJson(data.getExtras()
						.getString("VAL"), Merchantin_StoreCls.class);
				tv_shopcls.setText(scls.sc_desc);
				store_info_save(null, null, null, scls.sc_id, null);

				break;
			case 5:// 经营类目
				// Builds one row from the three category levels, each with an id and a name.
				MerchantinGoodsClsListView mgcl = new MerchantinGoodsClsListView();
				mgcl.id1 = data.getExtras().getString("gc_id1");
				mgcl.id2 = data.getExtras().getString("gc_id2");
				mgcl.id3 = data.getExtras().getString("gc_id3");
				mgcl.name1 = data.getExtras().getString("gc_name1");
				mgcl.name2 = data.getExtras().getString("gc_name2");
				mgcl.name3 = data.getExtras().getString("gc_name3");
				// A row equal to an existing one is rejected before any request is sent, so a
				// category cannot be saved twice from this screen.
				if (adapter.containsItem(mgcl)) {
					baseFunc.ShowMsgST("不可选取重复的类目!");
					return;
				}
				store_info_save(null, null, null, null, mgcl);

				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in a fixed order: account, name, grade, class, then category count. Only the
	 * first empty item shows a message and shakes its view for 700 ms. Confirm runs only when all
	 * five checks pass, including at least one category row.
	 */
	private void dosubmit() {
		if (tv_account.getText().length() == 0) {
			baseFunc.ShowMsgST("请填写商家账号");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_account);
		} else if (tv_shopname.getText().length() == 0) {
			baseFunc.ShowMsgST("请填写店铺名称");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_shopname);
		} else if (tv_shoplv.getText().length() == 0) {
			baseFunc.ShowMsgST("请选择店铺等级");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_shoplv);
		} else if (tv_shopcls.getText().length() == 0) {
			baseFunc.ShowMsgST("请选择店铺分类");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_shopcls);
		} else if (adapter.getCount() == 0) {
			baseFunc.ShowMsgST("请选择店铺经营类目");
			YoYo.with(Techniques.Shake).duration(700).playOn(Lscope);
		} else {
			Confirm();
		}

	}

	/**
	 * The dialog warns that the details cannot be changed after submission. Cancel only dismisses;
	 * confirm sends store_info_submit.
	 */
	private void Confirm() {
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示")
				.setContentText("信息一旦确定不可修改，你确定吗?")
				.setConfirmText("确定")
				.setCancelText("取消")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								store_info_submit();
							}
						}).show();

	}

	/**
	 * Sends only member id and token, so the server uses the values already saved by the earlier
	 * store_info_save calls.
	 */
	private void store_info_submit() {
		baseBO_M.store_info_submit(user.member_id, user.token).setCallBack(
				new WebServiceUtil_M.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							String err = new JSONObject(result)
									.getString("error");
							// On "0" the step 3 screen opens and this one finishes, so Back does
							// not return here. Other codes go to chkToken first, like the save and
							// delete callbacks.
							if (TextUtils.equals("0", err)) {
								baseFunc.ShowMsgST("提交成功!");
								baseFunc.GOTOActivity(MerchantinStep3Activity.class);
								finish();
							} else if (!chkToken(err)) {// 存在错误
								baseFunc.ShowMsgST("信息提交失败,请重试!");
							}
						} catch (Exception e) {
							baseFunc.ShowMsgST("信息提交失败,请重试!");
						}
					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgST("信息提交失败,请重试!");
					}
				}).invokeByPOST();
	}
}
