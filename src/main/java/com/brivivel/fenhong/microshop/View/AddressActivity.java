/*
 * Shows the member's delivery addresses in a pull-to-refresh swipe list. On resume the list is
 * drawn from the local database cache, while initView starts a server fetch whose success replaces
 * both the adapter list and the cached Address rows. Tapping a row passes that address as JSON to
 * EditAddressActivity, and the top-right button opens EditAddressActivity to add one. Swiping a
 * row reveals one delete item, which asks for confirmation and then posts the delete; the row is
 * removed locally only after the server reports error "0". On a token error, the stored user's
 * token is cleared and saved.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Address;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.AddressAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)/*标题*/
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;/*下拉刷新组件*/
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;/*内容组件*/

	private AddressAdapter	adapter;

	/**
	 * Page name passed to MobclickAgent in both onResume and onPause, so time on this page is
	 * measured between the two calls.
	 */
	private String			mPageName	= "收货地址";

	public void init() {
		super.init();
		setContentView(R.layout.activity_address);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();

	}

	/**
	 * Called once from init after view injection, so every injected field is set before listeners
	 * are attached.
	 */
	private void initView() {
		headTV.setText("我的地址");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_addc);

		adapter = new AddressAdapter(mContext);
		content_view.setAdapter(adapter);
		content_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// The whole Address object is serialized with Gson, and EditAddressActivity
				// receives it as a single string extra.
				String val = new Gson().toJson(adapter.getItem(position));
				Log.d("EditAddressActivity", val);
				BaseLib.GOTOActivity(mContext, EditAddressActivity.class, val);

			}
		});
		// 刷新
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loading more is not supported; this only ends the load-more gesture with SUCCEED
				// so the footer does not stay busy.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
		// 侧滑
		content_view.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only one menu item is added, so it has index 0, which is what onMenuItemClick
				// matches as delete.
				SwipeMenuItem delitem = new SwipeMenuItem(mContext);
				delitem.setIcon(R.drawable.ic_delete_msg);
				// 90 dp converted to pixels for the current screen density, since setWidth takes
				// pixels.
				delitem.setWidth(BaseLib.dp2px(mContext, 90));
				delitem.setBackground(R.color.swipeitembg);
				menu.addMenuItem(delitem);
			}
		});
		// 侧滑事件
		content_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (index) {
					case 0:
						DeleteAddr(false, position);
						break;
				}
				// Returning false lets the swipe menu close itself after the click.
				return false;
			}
		});
		getData();

	}

	/**
	 * Draws the cached Address table; an empty or missing table leaves the current list unchanged,
	 * and any database error is ignored.
	 */
	private void DrawListByLocal() {
		try {
			List<Address> list = db.findAll(Address.class);

			if (list != null && list.size() > 0) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception ex) {

		}
	}

	/**
     * 获取数据
     */
	private void getData() {

		// Posts member_id and token without a progress dialog; every path through the callback
		// calls refreshFinish with SUCCEED, EMPTY or FAIL, so the refresh header never stays busy.
		baseBO.get_address(user.member_id, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					String result = jsonobj.getString("result");
					String error = jsonobj.getString("error");

					// error "0" means success and result holds the JSON array of addresses; any
					// other value is shown as an empty result with the text "无记录".
					if (TextUtils.equals("0", error)) {
						List<Address> list = new Gson().fromJson(result, new TypeToken<List<Address>>() {
						}.getType());
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						// 清空存储数据
						db.deleteAll(Address.class);
						db.saveAll(list);

					}
					else {
						refresh_view.refreshFinish(PullToRefreshLayout.EMPTY);
						refresh_view.refreshFinishText("无记录");
						// For these two token errors the stored user's token is set to null and
						// persisted; a failing database update is ignored.
						if ("invalid_token".equals(error) || "outdate_token".equals(error)) {// token过期
							// 清空token
							try {
								user.token = null;
								db.update(user);
							}
							catch (Exception e){}

						}

					}
				}
				catch (Exception e) {
					refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				}

			}

			@Override
			public void onError(String s) {
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);

			}
		}).setShowDlg(false).invokeByPOST();

	}

	@Override
	protected void onResume() {
		// Each resume redraws from the database without a network call; the server is asked again
		// only on pull-to-refresh or a new init.
		DrawListByLocal();
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	// --------------click function-----------------
	private void DeleteAddr(Boolean all, final int position) {
		String msg = all ? "你确定清空列表吗?" : "你确定删除这条记录?";
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText(msg).setConfirmText("确定").setCancelText("取消")
				.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();

					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						try {
							// Any exception from deleteAddr is ignored here, so the dialog
							// callback does not propagate it.
							deleteAddr(position);
						}
						catch (Exception ex) {

						}

					}
				}).show();
	}

	/**
     * 删除收货地址
     */
	private void deleteAddr(final int position) {
		// The address is captured when the swipe happens; its row is looked up again by id in
		// onSuccess, since the list may be reloaded while the request is pending.
		final Address addr = adapter.getItem(position);
		baseBO.del_address(user.member_id, addr.address_id, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					String error = jsonobj.getString("error");
					if (TextUtils.equals("0", error)) {
						baseFunc.ShowMsgST("删除成功");
						// Removing the cached row as well keeps DrawListByLocal on the next resume
						// from bringing the address back.
						db.delete(addr);
						// Linear scan by address_id that stops at the first match; if the list no
						// longer holds that address, nothing is removed.
						for (int i = 0; i < adapter.getCount(); i++) {
							if (TextUtils.equals(addr.address_id, adapter.getItem(i).address_id)) {
								adapter.RemoveItem(i);
								break;
							}
						}
					}
					else {
						if ("invalid_token".equals(error) || "outdate_token".equals(error)) {// token过期
							// 清空token
							try {
								user.token = null;
								db.update(user);
							}
							catch (Exception e){}

							// Returns before the failure toast, so a token error deletes nothing
							// and shows no message.
							return;
						}
						baseFunc.ShowMsgST("删除失败");
					}

				}
				catch (Exception ex) {
					baseFunc.ShowMsgST("删除出现异常");
				}
			}

			@Override
			public void onError(String s) {
				baseFunc.ShowMsgST("删除出现异常");
			}
		}).setShowDlg(false).invokeByPOST();

	}

	// 点击事件
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.comment:
				// Opens EditAddressActivity given only the class, unlike a row tap, which passes
				// the address JSON.
				baseFunc.GOTOActivity(EditAddressActivity.class);
		}
	}

}
