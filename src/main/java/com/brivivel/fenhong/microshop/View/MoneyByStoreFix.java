/*
 * Shows a searchable, paged list of stores fetched from a web service, inside a view that a host
 * screen gets from getView(), since this class is not itself an Activity. The shared Page object
 * holds the search key, the next offset and whether the current request replaces or extends the
 * list. Search, pull-to-refresh and load-more each set those fields and then call getData. getData
 * stores the reply in the adapter and advances the offset, and setRefreshView closes the matching
 * pull gesture. Tapping a row opens the goods of that store, and the adapter callback offers to
 * list all of a store's goods after a confirmation dialog.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.AddGoodsUtils;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.GoodsFilter;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.Stores;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.StoresAdapterFix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class MoneyByStoreFix {
    Context mContext;
    User user;
    // Holds the request state shared by all loads: the key, the offset used as the next start
    // position, and the refresh flag that decides replace versus append.
    Page page;
    private FHApp fhapp;
    DbUtils db;
    BaseBO baseBO;
    BaseFunc baseFunc;
    List<Stores> stores = new ArrayList<Stores>();

    private View view;
    private PullableSwipeMenuListView content_view;
    StoresAdapterFix adapter;
    // Shop identifier passed through to GoodsActivity and to the bulk listing call, and never sent
    // with the store query itself.
    private String shopid;
    private PullToRefreshLayout refresh_view;
    public LinearLayout LSearch;
    private EditText Ed_Key;
    private ImageView IV_Search;

    // Inflates the layout, binds its views and then wires listeners. initView also fires the first
    // load, so everything is ready once the constructor returns.
    public MoneyByStoreFix(Context context, User user, String shopid) {
        this.mContext = context;
        this.user = user;
        this.shopid = shopid;
        page = new Page();
        // The context must be an Activity whose application is FHApp, or this cast throws.
        fhapp = (FHApp) ((Activity) mContext).getApplication();
        db = fhapp.getdb();
        baseBO = new BaseBO(mContext);
        baseFunc = new BaseFunc(mContext);
        view = View.inflate(mContext, R.layout.moneybystore, null);
        FindViewByID();
        initView();
    }

    public View getView() {
        return this.view;
    }

    private void FindViewByID() {
        this.refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        this.content_view = (PullableSwipeMenuListView) view.findViewById(R.id.content_view);
        LSearch = (LinearLayout) view.findViewById(R.id.LSearch);
        Ed_Key = (EditText) view.findViewById(R.id.Ed_Key);
        IV_Search = (ImageView) view.findViewById(R.id.IV_Search);

    }

    // Runs a fresh search from the first store using whatever is in the key box.
    private void doSearchBtnClick() {
        String key = Ed_Key.getText().toString();
        // An empty box becomes a null key, so getStores is called with no key rather than an empty
        // one.
        if (key.length() == 0) {
            key = null;
        }
        // Setting refresh mode and offset 0 makes the reply replace the list instead of being
        // appended to it.
        page.setIsRefresh(true);
        page.setPage(0);
        page.setKey(key);
        getData();
    }

    public void initView() {
        IV_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearchBtnClick();
            }
        });
        Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                boolean handled = false;
                // Searches on the IME send action or on the Enter key. Returning true consumes the
                // action. Anything else goes back to the default handling.
                if (id == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearchBtnClick();
                    handled = true;
                }
                return handled;
            }
        });
        // Pull-down restarts from offset 0 and keeps the current key. Pull-up keeps the offset
        // from earlier loads, so the next page begins after the rows already shown.
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout ptrl) {
                page.setPage(0);
                page.setIsRefresh(true);
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout ptrl) {
                page.setIsRefresh(false);
                getData();
            }
        });
        adapter = new StoresAdapterFix(mContext);
        content_view.setAdapter(adapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Packs the tapped store's name and id with the shop id into a GoodsFilter, and
                // sends it to GoodsActivity as a JSON string.
                GoodsFilter entity = new GoodsFilter();
                entity.isbrand = false;
                entity.atitle = adapter.getItem(position).getStore_name();
                entity.afilter = adapter.getItem(position).getStore_id();
                entity.shopid = shopid;
                BaseLib.GOTOActivity(mContext, GoodsActivity.class, new Gson().toJson(entity));
            }
        });
        // Callback from a row's one-key button; index is that row's adapter position.
        adapter.setCallBack(new StoresAdapterFix.StoresAdapterCallback() {
            @Override
            public void onOneKeyShare(int index) {
                // Asks the user to confirm listing all of this store's goods, and only the confirm
                // button goes on to the network call.
                SweetAlertDialog dlg = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                dlg.setTitleText("温馨提示");
                dlg.setContentText("您确定上架所有商品吗?");
                dlg.setConfirmText("确定");
                dlg.setCancelText("取消");
                dlg.showCancelButton(true);
                dlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                dlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Calls ShowAddGoods with the shop id, an empty second argument and the
                        // chosen store id, and reports the outcome through the callback below.
                        AddGoodsUtils addgoods = new AddGoodsUtils(mContext,fhapp);
                        addgoods.setCallBack(new AddGoodsUtils.AddGoodsCallBack() {
                            @Override
                            public void onSuccess() {
                                // Reloads the list from the start with the current key so it shows
                                // the new state, then shows a success toast.
                                doSearchBtnClick();
                                baseFunc.ShowMsgLT("上架成功");
                            }

                            @Override
                            public void onError(String err) {
                                // Maps the two known error codes to their own messages: all goods
                                // of this store were listed already, or too many goods are listed
                                // to add more. Any other code shows a generic failure.
                                if(TextUtils.equals("agented",err)) {
                                    baseFunc.ShowMsgST("你已上架过该店铺所有商品");
                                }else if(TextUtils.equals("excess_goods",err)){
                                    baseFunc.ShowMsgST("对不起！你上架的商品过多，无法上架新商品");
                                }else{
                                    baseFunc.ShowMsgST("上架失败");
                                }
                            }
                        }).ShowAddGoods(shopid,"",adapter.getItem(index).getStore_id());
                    }
                });
                dlg.show();
            }
        });
        // First load, run with whatever key, offset and refresh flag a new Page starts with.
        getData();
    }

    // Requests one page of stores for the current key and offset without a progress dialog. The
    // JSON reply must carry "result" (a JSON array of stores) and "error", where "0" means
    // success.
    public void getData() {
        baseBO.getStores(page.getKey(), page.getPage())
                .setShowDlg(false)
                .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Reading "result" before "error" means a reply missing either field
                            // throws and is treated as a failure (status 2).
                            String res = json.getString("result");

                            String err = json.getString("error");
                            if (TextUtils.equals("0", err)) {
                                List<Stores> list = new Gson().fromJson(res, new TypeToken<List<Stores>>() {
                                }.getType());
                                // On refresh the list is replaced and the offset becomes the row
                                // count. On load-more the rows are appended and the offset grows
                                // by that count. For example, a refresh returning 20 gives offset
                                // 20, and a later load-more returning 15 gives 35.
                                if (page.getIsRefresh()) {
                                    adapter.setList(list);
                                    page.setPage(list.size());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.AddList(list);
                                    page.setPage(page.getPage() + list.size());
                                    adapter.notifyDataSetChanged();
                                }
                                // Status 0 is success, 1 is a nonzero error code from the server,
                                // and 2 is a parse failure or a transport error from onError.
                                setRefreshView(0);
                            } else {
                                setRefreshView(1);
                            }
                        } catch (Exception ex) {
                            setRefreshView(2);
                        }
                    }

                    @Override
                    public void onError(String errmsg) {
                        setRefreshView(2);
                    }
                }).invokeByGET();
    }

    // Closes whichever gesture started the request, chosen by page.getIsRefresh(), with a result
    // and text that fit the status.
    private void setRefreshView(int status) {
        switch (status) {
            case 0:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                break;
            case 1:
                // A failed refresh empties the list and shows "no goods". A failed load-more keeps
                // the rows already shown and reports that there are no more.
                if (page.getIsRefresh()) {
                    noStoresRefresh();
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("无商品");
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                    refresh_view.loadmoreFinishText("无更多商品");
                }
                break;
            case 2:
                // Transport or parse failures follow the same split, but show refresh-failed or
                // load-failed text instead.
                if (page.getIsRefresh()) {
                    noStoresRefresh();
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("刷新失败");
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                    refresh_view.loadmoreFinishText("加载失败");
                }
                break;
        }
    }

    // Clears the adapter and resets the offset to 0, so a later load-more starts from the first
    // store again. Any exception here is ignored.
    private void noStoresRefresh() {
        try {
            List<Stores> lst = new ArrayList<Stores>();
            adapter.setList(lst);
            page.setPage(0);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }


}
