/*
 * Shows the signed-in user's bank cards in a pull-to-refresh list. It draws the cards stored in
 * the local db first, then fetches from the server on every resume and on pull-down, and the fetch
 * replaces the whole local table. Tapping a row opens an action sheet. Edit passes the card as
 * JSON to EditBankCardActivity. Unbind asks for confirmation, deletes the card on the server and
 * locally, and fetches again. The cards field, the adapter and db are shared by the local draw,
 * the fetch callback and the delete path.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.BankCards;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.BankCardsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.ActionSheet;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * BankCards
 * 
 * 
 */
public class MyBankCardsActivity extends BaseFragmentActivity {

	/**
	 * Filled by ViewUtils.inject in init from views inside the shared top bar; these fields are
	 * null until then.
	 */
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;// 刷新控件
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;// 内容列表控件

	private BankCardsAdapter adapter;
	/**
	 * Holds the list last drawn, replaced by either the db read or the parsed server result; after
	 * a successful fetch it is what gets saved to db.
	 */
	private List<BankCards> cards = new ArrayList<BankCards>();
	private String mPageName = "银行卡列表界面";

	/**
	 * Bound by ViewUtils.inject. The back button closes the screen, and the top bar's right button
	 * opens the editor with an empty string instead of card JSON.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			BaseLib.GOTOActivity(mContext, EditBankCardActivity.class, "");
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		// The layout must be set and the views injected before initView, because initView
		// dereferences the injected fields.
		super.init();
		this.setContentView(R.layout.activity_bankcards);
		fhapp.AddActivity(MyBankCardsActivity.this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		headTV.setText("我的银行卡");
		adapter = new BankCardsAdapter(mContext);
		content_view.setAdapter(adapter);

		// The top bar's comment button is reused as an add-card button.
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_addc);

		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row id is not used; the position is the adapter index.
				showActionSheet(position);
			}
		});
		// 刷新监听
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getData();
			}

			// Paging is not supported, so the load-more gesture is closed immediately as a
			// success.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
		// 默认先绘制已存储数据
		DrawListByLocal();
	}

	/**
	 * Draws from the local table. Null or no rows shows an empty list; any exception is swallowed
	 * and leaves the adapter unchanged.
	 */
	private void DrawListByLocal() {
		try {
			cards = db.findAll(BankCards.class);
			if (cards != null && cards.size() > 0) {
				adapter.setList(cards);
				adapter.notifyDataSetChanged();
			} else {
				nocardRefreh();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the member id and token without a progress dialog. The callback updates the list and
	 * refresh state, then mirrors a successful result into db.
	 */
	public void getData() {
		baseBO.getBankCards(user.member_id, user.token)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String param) {
						try {
							JSONObject jb = new JSONObject(param);
							String data = jb.getString("result");
							String err = jb.getString("error");
							// An error of "0" means success, and result is parsed as a JSON array
							// of BankCards. Example: result "[]" gives an empty list, so the
							// adapter is cleared and the table is then emptied. If Gson returns
							// null, the list is cleared and the method returns before touching db.
							if (TextUtils.equals("0", err)) {
								refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
								cards = new Gson()
										.fromJson(
												data,
												new TypeToken<List<BankCards>>() {
												}.getType());
								if (cards != null) {
									adapter.setList(cards);
									adapter.notifyDataSetChanged();
								} else {
									refresh_view.refreshFinishText("无数据");
									nocardRefreh();
									return;
								}
							} else {
								// On any other error, refresh ends as EMPTY. A token error clears
								// the stored token and persists the user; every other error
								// returns without changing the list or db.
								refresh_view.refreshFinish(PullToRefreshLayout.EMPTY);
								refresh_view.refreshFinishText("无数据");
								if ("0".equals(err)) {
									cards = new ArrayList<BankCards>();
									adapter.setList(cards);
									adapter.notifyDataSetChanged();
								} else if ("invalid_token".equals(err)
										|| "outdate_token".equals(err)) {
									try {
										user.token = null;	
										db.update(user);
									} catch (Exception ex) {}
									return;
								} else {
									return;
								}
							}
						} catch (Exception e) {
							// Reached when the JSON has no "result" or "error" key, or when
							// parsing fails.
							refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
							refresh_view.refreshFinishText("刷新异常");
							return;
						}
						try {
							// Reached only on the success path; the table is wiped and refilled so
							// DrawListByLocal shows the server list next time.
							db.deleteAll(BankCards.class);
							db.saveAll(cards);
						} catch (Exception e) {
							return;
						}
					}

					@Override
					public void onError(String msg) {
						refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
						refresh_view.refreshFinishText("刷新异常");
					}
				}).setShowDlg(false).invokeByPOST();
	}

	@Override
	protected void onResume() {
		// Fetching on every resume refreshes the list after returning from the editor.
		getData();
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	private void nocardRefreh() {
		List<BankCards> lst = new ArrayList<BankCards>();
		adapter.setList(lst);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 弹出框选择菜单
	 * 
	 * @param pos 选中的选项
	 */
	private void showActionSheet(final int pos) {
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.Builder builder = new ActionSheet.Builder(this,
				getSupportFragmentManager());
		builder.setCancelButtonTitle("取消")
				.setOtherButtonTitles("修改银行卡", "解绑银行卡")
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// Index 0 is the first other button (edit) and index 1 is unbind; cancel
						// does not arrive here.
						switch (index) {
						case 0:
							BankCards bankCards = adapter.getItem(pos);
							BaseLib.GOTOActivity(mContext,
									EditBankCardActivity.class, new Gson().toJson(bankCards));
							break;
						case 1:
							delcard(pos);
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).setCancelableOnTouchOutside(true);
		builder.show();
	}

	private void delcard(final int pos) {
		// The card is read before the dialog opens, so the confirm handler deletes the card that
		// was tapped.
		final BankCards bankCards = adapter.getItem(pos);
		SweetAlertDialog dialog = new SweetAlertDialog(mContext,
				SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText("温馨提示").setContentText("你确定解除绑定吗?")
				.setConfirmText("确定").setCancelText("取消").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						baseBO.delBankCard(user.member_id, bankCards.card_id, user.token)
								.setCallBack(new WebServiceUtil.WebServiceCallBack() {

									@Override
									public void onSuccess(String param) {
										try {
											JSONObject jb = new JSONObject(
													param);
											String err = jb.getString("error");
											// On success the row is deleted locally and getData
											// fetches again, which also rewrites the table. A
											// token error clears the token silently, and any other
											// error code is shown as a long message.
											if (TextUtils.equals("0", err)) {
												db.deleteById(BankCards.class,
														bankCards.card_id);
												baseFunc.ShowMsgST("解绑成功");
												getData();
											} else if ("invalid_token".equals(err)
													|| "outdate_token".equals(err)) 
											{
												try{
												user.token = null;	
												db.update(user);	
												}catch(Exception ex){}
											} else {
												baseFunc.ShowMsgLT(err);
											}
										} catch (Exception e) {
											// A malformed response is reported the same way as a
											// network error.
											baseFunc.ShowMsgST("解绑失败");
											return;
										}
									}

									@Override
									public void onError(String msg) {
										baseFunc.ShowMsgST("解绑失败");	
									}
								}).invokeByPOST();
					}
				}).show();
	}
}
