/*
 * Shows the member's withdrawal records in a pull-to-refresh list, first from the local database
 * cache and then from the server. init sets the layout, injects views, wires the adapter and
 * refresh listener in initView, and then runs initList, which shows any cached ADeposit rows
 * before calling getData with the loading dialog on. A reply whose error field is "0" replaces
 * both the adapter list and the cached table. Any other non-token error code, a parse failure or a
 * network error empties both through noRecordRefresh. Tapping a row opens MyOrders with that row
 * serialized as JSON.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ADeposit;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.DepositAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现记录
 */
public class DepositRecordActivity extends BaseActivity {

    /**
     * Created in initView, so initView must run before initList, which pushes cached rows into it.
     */
    DepositAdapter adapter = null;
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;
    /**
     * Reassigned wholesale: by the database read in initList, and by each successful server reply.
     */
    List<ADeposit> list = new ArrayList<ADeposit>();
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;// 右部btn
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;// 头部显示

    @OnClick(parentId = R.id.comtop, value = R.id.backBtn)
    public void onbackBtn(View view) {
        finish();
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_deposit_record);
        fhapp.AddActivity(this);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must follow
        // setContentView and precede initView, which dereferences those fields.
        ViewUtils.inject(this);
        initView();
        initList();
    }
    /**
     * The same name is passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause,
     * so the two calls pair up.
     */
    private String mPageName = "提现记录页面";

    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
    private void initView() {

        headTV.setText("提现记录");
        // INVISIBLE hides the header's right button but keeps its layout space.
        comment.setVisibility(View.INVISIBLE);

        adapter = new DepositAdapter(mContext);
        content_view.setAdapter(adapter);// 为listivew绑定一个适配器
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked deposit is turned back into JSON with Gson and handed to MyOrders by
                // BaseLib.GOTOActivity.
                BaseLib.GOTOActivity(mContext, MyOrders.class, new Gson().toJson(adapter.getItem(position)));
            }
        });

        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // false makes setShowDlg skip the loading dialog for pull-down refreshes; the
                // first load in initList passes true.
                getData(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // getData takes no page argument and returns the whole list, so load-more is
                // closed at once with SUCCEED.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    private void initList() {
        try {
            // A failing database read is treated the same as an empty cache.
            list = db.findAll(ADeposit.class);
        } catch (Exception e) {
            list = null;
        }
        // With no cached rows, the adapter keeps its empty list until the server reply arrives.
        if (list != null && list.size() > 0) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
        getData(true);
    }

    private void getData(Boolean flag) {
        baseBO.getCashRecord(user.member_id, user.token).setShowDlg(flag).setCallBack(new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply must be a JSON object with "result" and "error" strings. getString
                    // throws when either key is missing, which lands in the catch that shows the
                    // fault message.
                    JSONObject json = new JSONObject(result);
                    String res = json.getString("result");
                    String err = json.getString("error");
                    if (TextUtils.equals("0", err)) {
                        // On error "0", result holds a JSON array that Gson parses into
                        // List<ADeposit>.
                        list = new Gson().fromJson(res, new TypeToken<List<ADeposit>>() {
                        }.getType());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        // Cache rewrite is delete-then-save. A failure here is ignored because the
                        // list is already on screen.
                        try {
                            db.deleteAll(ADeposit.class);
                            db.saveAll(list);
                        } catch (Exception e) {
                        }
                    } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                        baseFunc.ShowMsgST("密钥已失效,请重新登录");
                        try {
                            // Clearing the stored token and persisting it signs the member out
                            // before the page closes. The list and cache are left as they were.
                            user.token = null;
                            db.update(user);
                            finish();
                        } catch (Exception e) {
                        }
                    } else {
                        noRecordRefresh();
                        baseFunc.ShowMsgLT("无记录");
                    }
                    // Runs after all three branches, so the pull header closes with SUCCEED even
                    // when there are no records.
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                } catch (Exception e) {
                    noRecordRefresh();
                    baseFunc.ShowMsgLT("好像出了点小故障!");
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onError(String msg) {
                noRecordRefresh();
                baseFunc.ShowMsgLT("好像出了点小故障!");
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }).invokeByPOST();
    }

    /**
     * Delete and clear share one try, so if deleteAll throws, the adapter keeps its old rows.
     */
    private void noRecordRefresh() {
        try {
            db.deleteAll(ADeposit.class);
            List<ADeposit> lst = new ArrayList<ADeposit>();
            adapter.setList(lst);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

}
