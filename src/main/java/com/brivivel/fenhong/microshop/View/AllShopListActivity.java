/*
 * Lists the member's shops in a pull-to-refresh list, fetching them with a GET each time the
 * screen resumes and replacing the list wholesale. Any failure, whether a non-"0" error, a parse
 * exception or a network error, empties the list and finishes the refresh with FAIL and a message.
 * A tap is routed by the adapter: the last position opens SeedshopActivity and logs an analytics
 * event, a shop the adapter marks as the member's own opens MyOwnShop with only its shop_id, and
 * any other opens MyForkShop with the whole entry as JSON. The top-right button is hidden in
 * initView; its handler also opens SeedshopActivity, under a separate event id.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShopListAll;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.AllShopListAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*我的微店列表*/
public class AllShopListActivity extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)/*右边添加自己的微店*/
    ImageView comment;

    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;/*下拉刷新组件*/
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;/*内容组件*/

    /**
     * Built with the user and then given shareUtils; its isLast and isOwnShop decide where a tap
     * goes.
     */
    private AllShopListAdapter adapter;//全部微店适配器
    private String mPageName = "我的微店列表";

    public void init() {
        super.init();
        setContentView(R.layout.activity_shoplist);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        initView();

    }

    /**
     * 视图初始化
     */
    private void initView() {
        headTV.setText("我的微店");
        // The icon is set although the button is INVISIBLE, so it keeps its space in the top bar
        // but shows nothing.
        comment.setVisibility(View.INVISIBLE);
        comment.setImageResource(R.drawable.selector_btn_addf);

        //适配器控制
        adapter = new AllShopListAdapter(mContext,user);
        adapter.setShareUtils(shareUtils);
        content_view.setAdapter(adapter);//适配器
        content_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // isLast is checked first, so the final position opens SeedshopActivity before
                // ownership is considered.
                if (adapter.isLast(position)) {
                    baseFunc.GOTOActivity(SeedshopActivity.class);
                    Map<String, String> map_ekv2 = new HashMap<String, String>();
                    map_ekv2.put("user",user.member_name);
                    // "evt006-2" marks entry from the list's last row, while "evt006-1" in
                    // onbackBtn marks the top-bar button; both record member_name.
                    MobclickAgent.onEvent(mContext,"evt006-2",map_ekv2);
                }
                else{
                    if(adapter.isOwnShop(position)) {
                        String shopid = adapter.getItem(position).shop_id;
                        // An own shop passes only its id string, whereas any other shop passes the
                        // full ShopListAll JSON.
                        BaseLib.GOTOActivity(mContext,MyOwnShop.class,shopid);
                    }
                    else
                    {
                        BaseLib.GOTOActivity(mContext,MyForkShop.class,new Gson().toJson(adapter.getItem(position)));
                    }

                }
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
                // No paging: load-more ends at once with SUCCEED and the text "无更多数据".
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.loadmoreFinishText("无更多数据");
            }
        });

    }

    @Override
    protected void onResume() {
        // Fetching in onResume rather than init reloads the list on first show and again each time
        // the user returns from a shop screen.
        getData();
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * 获取数据
     */
    private void getData() {
        String mid = user.member_id;

        // Passes null as the second argument and disables the progress dialog; every branch of the
        // callback finishes the refresh header.
        baseBO.getShopList(mid,null).setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    String result = jsonobj.getString("result");
                    String error = jsonobj.getString("error");// 0:succ
                    // error "0" means result holds the JSON array of shops; any other value is
                    // treated as no data.
                    if (TextUtils.equals(error, "0")) {
                        List<ShopListAll> shoplist = new Gson().fromJson(result,
                                new TypeToken<List<ShopListAll>>() {
                                }.getType());
                        adapter.setList(shoplist);
                        adapter.notifyDataSetChanged();
                        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    else {
                        noDataRefresh();
                        refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                        refresh_view.refreshFinishText("无数据");
                    }
                }
                catch (Exception e) {
                    noDataRefresh();
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("刷新失败");
                }

            }

            @Override
            public void onError(String error) {
                noDataRefresh();
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                refresh_view.refreshFinishText("刷新失败");
            }
        }).invokeByGET();

    }

    /**
     * Clears the list by giving the adapter a new empty ArrayList, so a failed refresh shows no
     * stale shops; exceptions are ignored.
     */
    private void noDataRefresh() {
        try {
            List<ShopListAll> lst = new ArrayList<>();
            adapter.setList(lst);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {

        }
    }

    //---------------------button of back----------------
    @OnClick(parentId = R.id.comtop, value = {R.id.backBtn, R.id.comment})
    public void onbackBtn(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment:
                // Same destination as tapping the last list row, but logged under "evt006-1".
                baseFunc.GOTOActivity(SeedshopActivity.class);
                Map<String, String> map_ekv1 = new HashMap<String, String>();
                map_ekv1.put("user",user.member_name);



                MobclickAgent.onEvent(mContext,"evt006-1",map_ekv1);

                break;
        }

    }


}
