/*
 * Shows and edits the name, scope and banner of one shop whose id arrives in the VAL extra. The
 * shop is fetched on open, saved locally and shown through RefrehShopinfo. Scope and banner are
 * picked in other activities and come back through onActivityResult, which sets the ischged flag.
 * finish is overridden so that, while ischged is set, the screen refuses to close and shakes the
 * save button until updateShopinfo posts the changes. An invalid or outdated token on either
 * request clears the stored token and closes the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShopBanner;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ShopInfoActivity extends BaseActivity {
	private String mPageName = "微店资料";
	/**
	 * Request codes that onActivityResult uses to tell a scope result from a banner result.
	 */
	private static final int reqcode_scope = 1, reqcode_banner = 2;
	/**
	 * Starts empty, so RefrehShopinfo and updateShopinfo have an object before the fetch returns;
	 * a successful fetch replaces it with the server copy.
	 */
	private Shopinfo shopinfo = new Shopinfo();
	@ViewInject(R.id.iv_shopbanner)
	ImageView iv_shopbanner;
	@ViewInject(R.id.edscope)
	TextView edscope;
	@ViewInject(R.id.edshopname)
	EditText edshopname;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	/**
	 * init turns the comment view into the finish button, so its click saves.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onbackBtn(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// This goes through the overridden finish, so unsaved changes keep the screen open.
			finish();
			break;
		case R.id.comment:
			updateShopinfo();
			break;

		default:
			break;
		}
	}
	private String shopid;
	/**
	 * Set when a new scope or banner is picked; while true, finish refuses to close the screen.
	 */
	private Boolean ischged = false;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_shopinfo);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		// 判断是否完善个人信息
		if (uname_notExisit) {
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			finish();
			return;
		}

		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		headTV.setText("微店资料");
		initView();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	private void initView() {
		// 读取店铺id
		try {
			shopid = getIntent().getExtras().getString("VAL");
		} catch (Exception e) {
		}

		// With no VAL extra, shopid stays null and getshopinfo sends no request.
		getshopinfo();
	}

	@OnClick({ R.id.LShopScope, R.id.LSelectBanner })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.LSelectBanner:
			baseFunc.GOTOActivityForResult(BannerSelectActivity.class,
					reqcode_banner);
			break;
		case R.id.LShopScope:
			// The current scope text is passed along, so the editor starts from it.
			baseFunc.GOTOActivityForResult(EditShopScopeActivity.class, edscope.getText().toString(),
					reqcode_scope);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; a cancelled pick changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case reqcode_scope:
				String scope = data.getExtras().getString("VAL");
				edscope.setText(scope);
				ischged = true;
				break;

			case reqcode_banner:
				String bannerinfo = data.getExtras().getString("VAL");
				String banner = new Gson().fromJson(bannerinfo, ShopBanner.class).banner_url;
				if (banner != null) {
					// A picked banner is accepted only if it matches Patterns.WEB_URL; otherwise
					// the old banner and the change flag stay as they were.
					if (Patterns.WEB_URL.matcher(banner).matches()) {
						shopinfo.shop_banner = banner;
						bUtils.display(iv_shopbanner, banner);
						ischged = true;
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Both the back button and the token-expiry paths end up here.
		if (ischged) {
			baseFunc.ShowMsgST("信息尚未保存,请先点击保存按钮!");
			YoYo.with(Techniques.Shake).duration(700).playOn(comment);
		} else {
			super.finish();
		}
	}

	private void RefrehShopinfo(Shopinfo si) {
		if (si == null) {
			// A null record is swapped for an empty Shopinfo, so the fields below are filled from
			// empty values.
			si = new Shopinfo();
		}
		edscope.setText(si.shop_scope);
		edshopname.setText(si.shop_name);
		// 设置宽高比
		int lwidth = baseFunc.GetScreenResolution(0);
		// Keeps the banner at 640:360 of the screen width; a 1080 px wide screen gives
		// 1080*360/640 = 607 after integer division.
		int lheight = (lwidth * 360) / 640;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lwidth, lheight);
		iv_shopbanner.setLayoutParams(params);

		String banner = si.shop_banner;
		if (banner != null) {
			if (Patterns.WEB_URL.matcher(banner).matches()) {
				bUtils.display(iv_shopbanner, banner);
				return;
			}
		}
		// Reached when there is no banner or it is not a valid URL.
		iv_shopbanner.setBackgroundResource(R.drawable.default_banner);
	}

	private void getshopinfo() {
		if (shopid != null) {
			baseBO.getShopinfo(user.member_id, user.member_name, shopid, user.token).setShowDlg(false)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (TextUtils.equals("0", err)) {
									// The server copy replaces shopinfo and is saved locally
									// before it is shown.
									shopinfo = new Gson().fromJson(res, Shopinfo.class);
									db.saveOrUpdate(shopinfo);
									RefrehShopinfo(shopinfo);
								} else {
									// 密钥失效
									if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
										baseFunc.ShowMsgST("密钥已失效,请重新登录");
										try {
											// Clearing and saving the token ends the stored
											// session before the screen closes.
											user.token = null;
											db.update(user);
											finish();
										} catch (Exception e) {
										}
									}
								}
							} catch (Exception e) {
								Log.d("Shopinfo", "店铺信息获取失败");
								// On a parse failure the current shopinfo, which is still empty on
								// first load, is shown, so the banner still gets its size and
								// default image.
								RefrehShopinfo(shopinfo);
							}
						}

						@Override
						public void onError(String msg) {
							baseFunc.ShowMsgST("好像出了点小故障");
						}
					}).invokeByPOST();
		}
	}

	// 提交
	private void updateShopinfo() {
		if (edshopname.getText().length() == 0) {
			YoYo.with(Techniques.Shake).duration(700).playOn(edshopname);
			baseFunc.ShowMsgST("店铺名称不能为空");
		} else {
			// Cleared before the request so that the finish call on token expiry can close the
			// screen; the flag stays cleared even if the update fails.
			ischged = false; // 提交前清除修改标记
			// An empty scope is sent as the field's hint text.
			String s = edscope.getText().length() == 0 ? edscope.getHint().toString() : edscope.getText().toString();
			if (shopid != null) {
				// The banner sent is shopinfo.shop_banner, which holds the fetched banner or the
				// one picked since.
				baseBO.setShopinfo(user.member_id, shopid, edshopname.getText().toString(), s, shopinfo.shop_banner,
						user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
							@Override
							public void onSuccess(String result) {
								String err;
								try {
									JSONObject json = new JSONObject(result);
									err = json.getString("error");
									if (TextUtils.equals(err, "0")) {
										// The local copy is updated only after the server
										// confirms, and then saved.
										shopinfo.shop_name = edshopname.getText().toString();
										shopinfo.shop_scope = s;
										baseFunc.ShowMsgST("更新成功");
										db.saveOrUpdate(shopinfo);
									} else {
										baseFunc.ShowMsgST("更新失败");
										if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
											baseFunc.ShowMsgST("密钥已失效,请重新登录");
											try {
												user.token = null;
												db.update(user);
												finish();
											} catch (Exception e) {
											}
										}
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onError(String msg) {
								baseFunc.ShowMsgST("数据提交异常");
							}
						}).setShowDlg(false).invokeByPOST();
			}
		}
	}
}
