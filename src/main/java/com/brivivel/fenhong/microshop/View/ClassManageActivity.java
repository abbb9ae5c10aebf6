/*
 * Lists and edits the product categories of one shop, whose id comes from the "VAL" extra. The
 * list first shows the local ShopClass rows for that shop ordered by wclass_sort, then an
 * automatic pull refresh fetches the server list and replaces both the adapter contents and the
 * local rows. Tapping a row opens an AddClass dialog for that category, long press or the row's
 * select control toggles its Selected flag, and the bottom bar can select all, add a category, or
 * delete the selected ones through a confirmed server call. A null shopid leaves the server calls
 * and dialogs inactive.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ClsManageAdapter;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassManageActivity extends BaseActivity  {
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(R.id.refresh_view_classes)
	PullToRefreshLayout refresh_view_classes;
	@ViewInject(value = R.id.backBtn, parentId = R.id.comtop)
	ImageView backBtn;
	@ViewInject(value = R.id.comment, parentId = R.id.comtop)
	ImageView comment;
	@ViewInject(value = R.id.headTV, parentId = R.id.comtop)
	TextView headTV;

	@ViewInject(R.id.iv_selectall)
	ImageView iv_selectall;
	@ViewInject(R.id.tv_selectall)
	TextView tv_selectall;

	private ClsManageAdapter adapter;
	private String shopid;
	private List<ShopClass> classes = new ArrayList<ShopClass>();
	private String mPageName = "微店商品分类管理";

	@OnClick(value = { R.id.backBtn}, parentId = R.id.comtop)
	public void onbackBtn(View view) {
		switch (view.getId()) {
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
		setContentView(R.layout.activity_classmanage);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		comment.setVisibility(View.INVISIBLE);
		headTV.setText("分类管理");
		try {
			// A missing extras bundle leaves shopid null, which the click handlers, the local
			// reload and the server calls all check.
			shopid = getIntent().getExtras().getString("VAL");
		} catch (Exception e) {
			shopid = null;
		}
		
		adapter = new ClsManageAdapter(mContext);
		content_view.setAdapter(adapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog writes back through onSuccess, which reloads from the local database
				// instead of the server.
				if (shopid != null) {
					final AddClass addClass = new AddClass(mContext, shopid);
					final CustomeDialog cdlg = new CustomeDialog(mContext);
					addClass.setDlg(cdlg);
					addClass.setOnAddClassCallBack(new AddClass.OnAddClassCallBack() {
								@Override
								public void onSuccess() {
									RefreshListLocal();
									baseFunc.ShowMsgST("更新成功");
								}
							});
					// Hands the tapped category to the dialog so it works on that entry.
					addClass.setShopClass(adapter.getItem(position));
					cdlg.setCustomeView(addClass.getView());
					cdlg.show();
				}
			}
		});
		content_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Boolean flag = adapter.getItem(position).Selected;
				adapter.getItem(position).Selected = !flag;
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		adapter.setItemClickCallBack(new ClsManageAdapter.ItemClickCallBack() {
			@Override
			public void onSelectClick(int position) {
				Boolean flag = adapter.getItem(position).Selected;
				adapter.getItem(position).Selected = !flag;
				adapter.notifyDataSetChanged();
			}
		});

		initData();
	}

	private void RefreshListLocal() {
		try {
			if (this.shopid!=null) {
				// Sorting by wclass_sort keeps the local order consistent between reloads; a null
				// result is replaced by an empty list before binding.
				classes = db.findAll(Selector
						.from(ShopClass.class)
						.where("shop_id", "=", shopid)
						.orderBy("wclass_sort"));
				if (classes == null) {
					classes = new ArrayList<ShopClass>();
				}
				adapter.setList(classes);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	private void initData() {
		RefreshListLocal();
		refresh_view_classes.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

				// Passing false skips the progress dialog, since the pull indicator already shows
				// the load.
				getClasses(false);
			}

			@Override
			public void onLoadMore(
					final PullToRefreshLayout pullToRefreshLayout) {
				// No paging exists, so a load-more gesture is closed at once as succeeded.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
		// Triggers onRefresh right away, so a server fetch follows the local list on every start.
		refresh_view_classes.startOnRefresh();
	}
	
	@OnClick({R.id.L_selectall,R.id.tv_delete,R.id.tv_add})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.L_selectall:
			// Flips the select-all state, applies it to every item through the adapter, and tints
			// the label red when on and gray when off.
			iv_selectall.setSelected(iv_selectall.isSelected()?false:true);
			adapter.SelectAll(iv_selectall.isSelected());
			tv_selectall.setTextColor(iv_selectall.isSelected()?getResources().getColor(R.color.light_red):getResources().getColor(R.color.gray));
			break;

		case R.id.tv_delete:
			final String selectdeids = adapter.getSelectdeIds();
			// With nothing selected, no confirm dialog opens.
			if (selectdeids == null||selectdeids.length()==0) {
				return;
			}
			
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("你确定删除所选中分类吗?")
					.setConfirmText("确定").setCancelText("取消").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							doDelete();
						}
					}).show();
			break;

		case R.id.tv_add:
			if (shopid!=null) {
				final AddClass addClass = new AddClass(mContext, shopid);
				final CustomeDialog dlg = new CustomeDialog(mContext);
				addClass.setDlg(dlg);
				addClass.setOnAddClassCallBack(new AddClass.OnAddClassCallBack() {
					@Override
					public void onSuccess() {
						RefreshListLocal();
						baseFunc.ShowMsgLT("添加成功");
						
					}
				});
				dlg.setCustomeView(addClass.getView());
				dlg.show();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Clears both the displayed list and the shop's local rows, used when the server reports no
	 * categories.
	 */
	private void noClassesRefresh(){
		try {
			List<ShopClass> lst=new ArrayList<ShopClass>();
			adapter.setList(lst);
			adapter.notifyDataSetChanged();
			db.delete(ShopClass.class, WhereBuilder.b("shop_id", "=", shopid));
		} catch (Exception e) {
		
		}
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
	
	private void doDelete(){
		// The ids are read again at confirm time, so changes made while the dialog was open are
		// used.
		final String ids=adapter.getSelectdeIds();
		if (shopid!=null&&!ids.equals("")) {
			baseBO.setShopClass(user.member_id, shopid, ids, "", "", "1", user.token)
			.setMsg("正在删除").setShowDlg(true)
			.setCallBack(new WebServiceUtil.WebServiceCallBack() {
				
				@Override
				public void onSuccess(String result) {
					try {
						String err = new JSONObject(result).getString("error");
						// An error value of "0" means success: the matching items are removed from
						// the adapter, the select-all control is reset, and the removed list is
						// deleted from the database.
						if (TextUtils.equals("0", err)) {
							List<ShopClass> scs=adapter.RemoveItems(ids);
							adapter.notifyDataSetChanged();
							baseFunc.ShowMsgST("删除成功");
							iv_selectall.setSelected(false);
							tv_selectall.setTextColor(getResources().getColor(R.color.gray));
							db.deleteAll(scs);
						} else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
							baseFunc.ShowMsgST("密钥已失效,请重新登录");
							try {
							   user.token = null;
							   db.update(user);
							   finish();
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						baseFunc.ShowMsgLT("删除失败");
					}
				}
				
				@Override
				public void onError(String msg) {
					baseFunc.ShowMsgLT("删除失败");
				}
			}).invokeByPOST();
		}
	}
	
	private void getClasses(final Boolean flag) {
		if (shopid!=null) {
			// flag decides whether the web call shows its own progress dialog.
			baseBO.getShopgclass(shopid).setShowDlg(flag)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json =new JSONObject(result);
								String res=json.getString("result");
								String err=json.getString("error");
								Log.d("err", err);
								// On success the shop's local rows are deleted and the new list
								// saved, so the cache mirrors the server; with a non-zero error
								// the list and cache are emptied.
								if (TextUtils.equals("0", err)) {
									classes = new Gson().fromJson(res,new TypeToken<List<ShopClass>>() {
									}.getType());
									adapter.setList(classes);
									adapter.notifyDataSetChanged();
									db.delete(ShopClass.class, WhereBuilder.b("shop_id", "=", shopid));
									db.saveAll(classes);
								} else {
									noClassesRefresh();
									baseFunc.ShowMsgST("暂未维护分类");
								}
								// Finishes the pull indicator as succeeded whether or not
								// categories came back.
								refresh_view_classes.refreshFinish(PullToRefreshLayout.SUCCEED);
							} catch (Exception e) {
								baseFunc.ShowMsgST("暂未维护分类");
								// A parse failure ends the refresh as EMPTY, unlike the FAIL used
								// for network errors.
								refresh_view_classes.refreshFinish(PullToRefreshLayout.EMPTY);
							}
						}

						@Override
						public void onError(String msg) {
							baseFunc.ShowMsgLT("商品分类获取失败");
							refresh_view_classes.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}).invokeByGET();
		} else {
			// With no shop id the refresh is closed as failed so the pull indicator does not keep
			// spinning.
			refresh_view_classes.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}
}
