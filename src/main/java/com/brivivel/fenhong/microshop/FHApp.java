/*
 * Application-wide state and data sync for the shop app. onCreate opens the local xUtils database,
 * loads the signed-in user from it and configures Baidu location, so every other method depends on
 * it having run first. Most fetch methods follow one pattern: they skip the call unless the user
 * and the needed ids are present, send a request through BaseBO without a progress dialog, and
 * parse a JSON reply whose "error" field is "0" on success. On success, "result" replaces the
 * cached rows of one table. The class also tracks open activities for AppExit, registers XG push
 * per member, and answers unread-message checks from the database.
 */
package com.brivivel.fenhong.microshop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.baiduloc.LocateUtils;
import cn.sharesdk.framework.ShareSDK;

import com.rendatia.common.view.network.NetworkApp;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.Model.ADeposit;
import com.brivivel.fenhong.microshop.Model.Address;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.Model.BankCards;
import com.brivivel.fenhong.microshop.Model.Banner;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.Deduct;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.GoodsClass;
import com.brivivel.fenhong.microshop.Model.MoneyRecords;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.Model.TraceModel;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.Model.UserLocation;
import com.brivivel.fenhong.microshop.View.ChatActivity;
import com.brivivel.fenhong.microshop.View.FriendListActivity;
import com.brivivel.fenhong.microshop.View.MemberinfoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHApp extends NetworkApp {

	/**
	 * The single database handle, assigned in setdb during onCreate; every cache method and getdb
	 * read it.
	 */
	private DbUtils db;
	/**
	 * Filled by AddActivity and drained by AppExit; it is null until onCreate runs.
	 */
	private List<Activity> activityList = null;
	/**
	 * First stored User row at startup, or null when there is none or the read throws; most
	 * network methods return without doing anything while it or its member_id is null.
	 */
	private User user = null;

	public double restMoney = 0;// 账户可用资金
	/**
	 * Seconds since the epoch, set on every getTokenWap reply, including error replies.
	 */
	public long token_wap_time = 0;// 获取WAPTOKEN时记录时间戳

	public LocationClient locationClient;
	/**
	 * Latest fix pushed by the listener registered in initBDLocation; it stays null until the
	 * first fix arrives.
	 */
	public BDLocation location;

	public ChatActivity chatactivity = null;
	/**
	 * When set, getFriends calls RefreshList on it after the friend table is rewritten.
	 */
	public FriendListActivity friendlistActivity = null;

	/**
	 * The database must be created before findFirst reads the user from it. initBDLocation only
	 * sets options and a listener; no start() call is made here.
	 */
	public void onCreate() {
		super.onCreate();
		activityList = new ArrayList<Activity>();
		ShareSDK.initSDK(getBaseContext());
		db = setdb();
		try {
			user = db.findFirst(User.class);
		} catch (Exception e) {
			user = null;
		}
		initBDLocation();
	}

	/**
	 * 初始化百度定位
	 */
	public void initBDLocation() {

		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		// Results are requested in the gcj02 coordinate system.
		String tempcoor = "gcj02";
		Boolean showGeolocation = true;
		// 10 * 60 * 1000 = 600000 ms, so a fix is requested every ten minutes.
		int timespan = 10 * 60 * 1000;
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		option.setScanSpan(timespan);
		option.setIsNeedAddress(showGeolocation);

		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			
			public void onReceiveLocation(BDLocation arg0) {
				// Each fix overwrites the previous one, with no filtering.
				location = arg0;
			}
		});
	}

	public void onTerminate() {
		ShareSDK.stopSDK(getBaseContext());
		MobclickAgent.onKillProcess(getBaseContext());
		StopXG(getBaseContext());
		super.onTerminate();
	}

	/**
	 * Unregisters this device from XG push for the given context. It is called both from
	 * onTerminate and from AppExit.
	 */
	public void StopXG(Context c) {
		XGPushManager.unregisterPush(c);
		Log.d("STOPXG", "OK");
	}

	/**
	 * Registers the device under the member id so pushes can target this member, then starts the
	 * XG push service. The callbacks only log, and nothing happens without a logged-in member.
	 */
	public void initXG(Context c) {
		if (user != null && user.member_id != null) {
			XGPushConfig.enableDebug(c, false);
			XGPushManager.registerPush(c, user.member_id, new XGIOperateCallback() {

				@Override
				public void onSuccess(Object data, int flag) {
					if (data != null)
						Log.d("TPush", "注册成功，设备token为：" + data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				}
			});

			Intent intent = new Intent(c, XGPushService.class);
			startService(intent);
		}
	}

	/**
	 * No duplicate check; an activity added twice has finish called twice in AppExit.
	 */
	public void AddActivity(Activity act) {
		activityList.add(act);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * 退出应用
	 */
	public void AppExit() {
		// Finishes every tracked activity, then empties the list.
		for (int i = 0; i < activityList.size(); i++) {
			Activity act = activityList.get(i);
			if (act != null)
				act.finish();
		}
		activityList.clear();
		// Push is stopped after the activities close, so the device no longer receives messages
		// for this member.
		StopXG(getBaseContext());
	}

	/**
	 * 清除当前用户的所有信息
	 */
	public void ClearUserData(Context c) {
		// CleanUpTable catches its own errors, so a failing table is logged and the remaining
		// tables are still cleared.
		try {
			CleanUpTable(User.class);
			CleanUpTable(Shopinfo.class);
			CleanUpTable(Address.class);
			CleanUpTable(ChatMessage.class);
			CleanUpTable(ForkShopList.class);
			CleanUpTable(Friends.class);
			CleanUpTable(OwnShopList.class);
			CleanUpTable(BankCards.class);
			CleanUpTable(MoneyRecords.class);
			CleanUpTable(ShareGoods.class);
			CleanUpTable(ShopClass.class);
			CleanUpTable(TraceModel.class);
			CleanUpTable(PushMessage.class);
			CleanUpTable(AppVersion.class);
			CleanUpTable(ADeposit.class);
			CleanUpTable(Banner.class);
			CleanUpTable(GoodsClass.class);
			CleanUpTable(Deduct.class);
		} catch (Exception e) {
			Log.e("DeleteError", e.getMessage());
		}
	}

	/**
	 * Deletes every row of the table mapped to the given model class.
	 */
	private void CleanUpTable(Class<?> table) {
		try {
			db.deleteAll(table);
		} catch (Exception e) {
			Log.e("DeleteError", e.getMessage());
		}
	}

	/**
	 * 获取商品分类
	 */
	public void getGoodsClass() {
		// The reply's "result" holds a JSON array of goods classes; its text is parsed with Gson
		// into the list.
		new BaseBO(getApplicationContext()).getGoodsClass(null).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");

					if (TextUtils.equals("0", err)) {
						List<GoodsClass> gClasses = new Gson().fromJson(res, new TypeToken<List<GoodsClass>>() {
						}.getType());

						// A null or empty list keeps the old cache; for example, a result of "[]"
						// gives size 0, so nothing is deleted.
						if (gClasses != null && gClasses.size() > 0) {
							db.deleteAll(GoodsClass.class);
							db.saveAll(gClasses);
						}
					} else {
						Log.e("FHApp_GoodsClass_Error", err);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onError(String msg) {

			}
		}).invokeByGET();
	}

	/**
	 * 获取WAPTOKEN
	 */
	public void getTokenWap() {
		if (user != null && user.member_id != null) {
			try {
				Log.d("WapTokenService", "触发刷新");
				// Sends the member id with the currently stored wap token and shows no dialog.
				new BaseBO(getApplicationContext()).getTokenWap(user.member_id, user.token_wap).setShowDlg(false)
						.setCallBack(new WebServiceUtil.WebServiceCallBack() {

							@Override
							public void onSuccess(String result) {
								try {
									// Stamped before parsing, so malformed or error replies also
									// count as a refresh; for example, 12345678 ms becomes 12345.
									token_wap_time = System.currentTimeMillis() / 1000;
									JSONObject json = new JSONObject(result);
									String res = json.getString("result");
									String err = json.getString("error");
									if (TextUtils.equals("0", err)) {
										// An empty token is ignored and the old one is kept.
										if (!"".equals(res)) {
											user.token_wap = res;
											// Persisting the user means the next onCreate loads
											// the new token via findFirst.
											db.saveOrUpdate(user);
										}
									} else {
										Log.d("WapTokenService", err);
									}
								} catch (Exception e) {
									Log.d("WapTokenService", e.getMessage());
								}

							}

							@Override
							public void onError(String msg) {
								Log.d("WapTokenService", msg);
							}
						}).invokeByPOST();
			} catch (Exception e) {
				Log.d("WapTokenService", e.getMessage());
			}
		}
	}

	/**
	 * Looks only at the top running task and returns true when its top activity belongs to this
	 * package; any exception yields false.
	 */
	public Boolean isAppOnForeground() {
		Boolean isAppOnForeground = false;
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskinfos = activityManager.getRunningTasks(1);
			isAppOnForeground = (taskinfos.size() > 0)
					&& TextUtils.equals(getPackageName(), taskinfos.get(0).topActivity.getPackageName());
		} catch (Exception e) {

		}
		return isAppOnForeground;
	}

	/**
	 * Keeps exactly one AppVersion row, replaced by the server's latest on success; failures leave
	 * the old row untouched.
	 */
	public void getVersion() {
		new BaseBO(getApplicationContext()).getVersion().setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					if (TextUtils.equals("0", err)) {
						AppVersion av = new Gson().fromJson(res, AppVersion.class);
						db.deleteAll(AppVersion.class);
						db.save(av);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(String msg) {

			}
		}).invokeByGET();
	}

	/**
	 * 获取通讯录
	 */
	public void getFriends(Context c) {
		// Needs the session token as well as the member id.
		if (user != null && user.member_id != null && user.token != null) {
			try {
				new BaseBO(c).getFriends(user.member_id, user.token).setShowDlg(false)
						.setCallBack(new WebServiceUtil.WebServiceCallBack() {

							@Override
							public void onSuccess(String result) {
								Log.d("getFriends", result);
								try {
									JSONObject json = new JSONObject(result);
									String res = json.getString("result");
									String err = json.getString("error");
									if (TextUtils.equals("0", err)) {
										JSONArray friendArray = new JSONArray(res);
										// The table is emptied before SaveFriend runs, so if
										// SaveFriend fails on any entry the friend table stays
										// empty.
										db.deleteAll(Friends.class);
										SaveFriend(friendArray);

										if (friendlistActivity != null) {
											friendlistActivity.RefreshList();
										}
									} else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
										user.token = null;
										db.update(user);
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onError(String msg) {
							}
						}).invokeByPOST();
			} catch (Exception e) {
				Log.e("getFriends", e.getMessage());
			}
		}
	}

	/**
	 * 保存通讯录
	 * 
	 * @param fl
	 */
	private void SaveFriend(JSONArray fl) {
		// Builds one Friends row per array element and marks each as having no new messages.
		// mymember_id links each row to the current user. setFid and setFriend_styleAuto run last,
		// after all other setters. Rows are saved only after the whole loop, so a missing key in
		// any element saves none.
		try {

			List<Friends> list = new ArrayList<Friends>();
			Friends f;
			for (int i = 0; i < fl.length(); i++) {
				// A non-object element fails the cast, which is caught, and nothing is saved.
				JSONObject friendJson = (JSONObject) fl.opt(i);
				f = new Friends();
				f.setHasNew(false);
				f.setMember_id(friendJson.getString("member_id"));
				f.setMember_name(friendJson.getString("member_name"));
				f.setMymember_id(user.member_id);
				f.setShop_logo(friendJson.getString("shop_logo"));
				f.setShop_name(friendJson.getString("shop_name"));
				f.setShop_scope(friendJson.getString("shop_scope"));
				f.setFriend_frommid(friendJson.getString("friend_frommid"));
				f.setFriend_tomid(friendJson.getString("friend_tomid"));
				f.setFriend_followstate(friendJson.getString("friend_followstate"));
				f.setFid();
				f.setFriend_styleAuto();
				list.add(f);
			}
			db.saveAll(list);
		} catch (Exception e) {

		}
	}

	/**
	 * 获取新地址
	 */

	public void NewLocation(Context c, final String member_id, final String username, final double longitude,
			final double latitude, final String addr) {

		try {
			// The row key is member id and address joined by "@"; for example, member "42" at
			// "Main St" gives "42@Main St". A stored row means the POI call is skipped.
			UserLocation ul = db.findById(UserLocation.class, member_id + "@" + addr);
			if (ul == null) {// 已有的地址不再定位
				// createPoi sends the point to the location service; the callback saves a row
				// under the same key, so a repeat call for this member and address does nothing.
				new LocateUtils(c).setShowDlg(false).setCallBack(new LocateUtils.LocUtilCallBack() {

					@Override
					public void OnSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							// Any other status saves nothing, so the same address is tried again
							// on the next call.
							if (status == 0) {
								UserLocation ul = new UserLocation();
								ul.setAddr(addr);
								ul.setLongitude(longitude);
								ul.setLatitude(latitude);
								ul.setMember_id(member_id);
								ul.setId(member_id + "@" + addr);
								db.save(ul);
								Log.d("NewLocation", "定位成功!");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void OnError(String result) {

					}
				}).createPoi(member_id, longitude, latitude, addr, username);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 获取自己店铺信息
	 */
	public void getmyOwnShop(Context c) {
		// Requests the shop list with type "0" and replaces the OwnShopList table with the result.
		if (user != null && user.member_id != null) {
			new BaseBO(c).getShopList(this.user.member_id, "0").setShowDlg(false)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (TextUtils.equals(err, "0")) {
									List<OwnShopList> shoplist = new Gson().fromJson(res,
											new TypeToken<List<OwnShopList>>() {
											}.getType());
									db.deleteAll(OwnShopList.class);
									db.saveAll(shoplist);
								}
							} catch (Exception e) {
								Log.e("ownshop", e.getMessage());
							}
						}

						@Override
						public void onError(String msg) {
							Log.e("getShopList", msg);
						}
					}).invokeByGET();
		}
	}

	/**
	 * Same request as getmyOwnShop but with type "1", and the result replaces the ForkShopList
	 * table.
	 */
	public void getForkShops(Context c) {
		if (user != null && user.member_id != null) {
			new BaseBO(c).getShopList(this.user.member_id, "1").setShowDlg(false)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (TextUtils.equals(err, "0")) {
									List<ForkShopList> shoplist = new Gson().fromJson(res,
											new TypeToken<List<ForkShopList>>() {
											}.getType());
									db.deleteAll(ForkShopList.class);
									db.saveAll(shoplist);
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onError(String msg) {
						}
					}).invokeByGET();
		}
	}

	public DbUtils getdb() {
		return db;
	}

	/**
	 * Opens or creates the database named and versioned by BaseVar. On an upgrade, the same ALTER
	 * statements run whatever the old and new versions are. Each statement goes through execQuery,
	 * so one failure, such as a column that already exists, is logged and the rest still run.
	 */
	public DbUtils setdb() {
		DbUtils dbutils = DbUtils.create(getBaseContext(), BaseVar.DBNAME, BaseVar.DBVER, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils arg0, int arg1, int arg2) {
				try {

					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_Goods add existed int");
					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_Goods add id text");

					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_HotGoods add existed int");
					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_HotGoods add id text");

					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_Shoptpl add existed int");
					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_Shoptpl add fork_id text");

					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_BankCards add id_card text");
					execQuery(arg0, "Alter table com_brivivel_fenhong_microshop_Model_BankCards add add_time text");

					Log.d("DBUpdate", "数据库升级。。。");
				} catch (Exception e) {
					Log.d("DBUpdate", e.getMessage());
				}
			}
		});
		// setdb also stores the handle itself, so calling it alone is enough to make getdb work.
		this.db = dbutils;
		return dbutils;
	}

	/**
	 * Runs raw SQL and logs failures instead of throwing them.
	 */
	private void execQuery(DbUtils dbUtils, String sql) {
		try {
			dbUtils.execNonQuery(sql);
		} catch (Exception e) {
			Log.e("execQuery", e.getMessage());
		}
	}

	public User getuser() {
		return user;
	}

	/**
	 * Changes only the in-memory user; nothing is written to the database here.
	 */
	public void setUser(User u) {
		this.user = u;
	}

	/**
	 * Replaces the cached BankCards table with the server's list. The dialog flag is set after the
	 * callback, but both are set before the GET is sent.
	 */
	public void getBankCards(Context c) {
		if (user != null && user.member_id != null && user.token != null) {
			new BaseBO(c).getBankCards(user.member_id, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String res = json.getString("result");
						String err = json.getString("error");
						if (TextUtils.equals("0", err)) {
							List<BankCards> cards = new Gson().fromJson(res, new TypeToken<List<BankCards>>() {
							}.getType());
							db.deleteAll(BankCards.class);
							db.saveAll(cards);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onError(String msg) {
				}
			}).setShowDlg(false).invokeByGET();
		}
	}

	/**
	 * Needs member id, name and token. On success, the shop info row is inserted or overwritten
	 * through saveOrUpdate.
	 */
	public void getShopInfo(Context c, String shopid) {
		if (user != null && user.member_id != null && user.member_name != null && user.token != null) {
			new BaseBO(c).getShopinfo(user.member_id, user.member_name, shopid, user.token).setShowDlg(false)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (TextUtils.equals("0", err)) {
									Shopinfo shopinfo = new Gson().fromJson(res, Shopinfo.class);
									db.saveOrUpdate(shopinfo);
								}
							} catch (Exception e) {
								Log.d("Shopinfo", "店铺信息获取失败");
							}
						}

						@Override
						public void onError(String msg) {
						}
					}).invokeByPOST();
		}
	}

	/***
	 * 获取所有模版
	 */
	public void getTplClass(Context c) {
		// On success, the TplClass table is replaced and tplcallback.onSuccess fires. Server
		// errors, parse failures and network errors all go to onExcpt; onError is never called
		// here.
		new BaseBO(c).get_shop_class("0", "100", null).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					if (TextUtils.equals("0", err)) {
						List<TplClass> list = new Gson().fromJson(res, new TypeToken<List<TplClass>>() {
						}.getType());
						db.deleteAll(TplClass.class);
						db.saveAll(list);
						if (tplcallback != null)
							tplcallback.onSuccess();
					} else {
						if (tplcallback != null)
							tplcallback.onExcpt();
					}
				} catch (Exception e) {
					if (tplcallback != null)
						tplcallback.onExcpt();
				}
			}

			@Override
			public void onError(String msg) {
				if (tplcallback != null)
					tplcallback.onExcpt();
			}
		}).setShowDlg(false).invokeByGET();
	}

	/**
	 * One listener at a time; setting a new one replaces the old, and null means no notification.
	 */
	public OnTplRefreshCallBack tplcallback;

	public interface OnTplRefreshCallBack {
		public void onSuccess();

		public void onError();

		public void onExcpt();
	}

	public void setTplRefreshCallBack(OnTplRefreshCallBack cb) {
		this.tplcallback = cb;
	}

	/**
	 * 检查聊天信息
	 * 
	 * @return
	 */
	public Boolean hasunReadMsg() {
		// True when any Friends row has HasNew set; a query failure reports false.
		Boolean b = false;
		try {
			List<Friends> lst = db.findAll(Selector.from(Friends.class).where("HasNew", "=", true));
			if (lst != null && lst.size() > 0)
				b = true;
		} catch (Exception e) {

		}
		return b;
	}

	/**
	 * 检查通知信息
	 * 
	 * @return
	 */
	public Boolean hasunreadNews() {
		Boolean b = false;
		try {
			// True when any PushMessage row is still unread; errors report false.
			List<PushMessage> lst = db.findAll(Selector.from(PushMessage.class).where("hasReaded", "=", false));
			if (lst != null && lst.size() > 0)
				b = true;
		} catch (Exception e) {

		}
		return b;
	}

	/**
	 * Expects a non-null user, since there is no null guard here. Opens the member info screen
	 * when the name is missing, empty or equal to the mobile number.
	 */
	public void checkMemberName(Context c) {
		if (user.member_name == null || user.member_name.length() <= 0
				|| TextUtils.equals(user.member_mobile, user.member_name))
			BaseLib.GotoActivity(c, MemberinfoActivity.class);
	}

}
