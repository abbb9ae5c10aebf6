/*
 * Shows a paged list of shop banners and lets the user mark one. When the finish button in the
 * title bar is pressed, it returns the marked banner as JSON in the "VAL" extra. Page holds both
 * the offset sent to getShopBanner and whether the pending request is a refresh or a load-more.
 * getData reads that flag when the reply arrives to decide between replacing and appending rows,
 * and setRefreshViewStatus reads it again to close the matching indicator. Page start and end are
 * reported to Umeng analytics under mPageName.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.ShopBanner;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ShopBannerAdapter;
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

public class BannerSelectActivity extends BaseActivity{
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    //下拉刷新控件
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    //Adapter
    private ShopBannerAdapter adapter;
    /**
     * Shared by the refresh listener, getData and setRefreshViewStatus. Its page value is an item
     * offset, not a page number.
     */
    private Page page;
    private String mPageName = "选择Banner";

    /**
     * Both title-bar buttons route here and are told apart by view id.
     */
    @OnClick(parentId = R.id.comtop, value = {R.id.backBtn, R.id.comment})
    public void onbackBtn(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment:
                // Without a marked banner, the finish button does nothing and the screen stays
                // open.
                if (adapter.getSelectedItem() != null) {
                    Intent intent = new Intent(mContext, ShopInfoActivity.class);
                    intent.putExtra("VAL", new Gson().toJson(adapter.getSelectedItem()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_bannerselect);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        // The comment slot in the title bar is reused as a visible finish button.
        comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_finish);
        headTV.setText("精选店招");
        initView();
    }

    private void initView() {
        page = new Page();
        //初始化Adapter
        adapter = new ShopBannerAdapter(mContext);
        content_view.setAdapter(adapter);
        //初始化点击事件
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter's selection changes here; notifyDataSetChanged then redraws the
                // rows so the mark moves.
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
        //初始化下拉刷新事件
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts from offset 0 and flags the request so that its reply
                // replaces the list.
                page.setPage(0);
                page.setIsRefresh(true);
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A load-more keeps the current offset and flags the reply to be appended.
                page.setIsRefresh(false);
                getData();
            }
        });
        // The first load is issued straight away, before any pull gesture.
        getData();
    }

    @Override
    protected void onResume() {
        // Each onPageStart is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    private void getData() {
        baseBO.getShopBanner(page.getPage(), null)
                .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String res = json.getString("result");
                            String err = json.getString("error");
                            // Error "0" is success. Any other code reports status 1, and a parse
                            // failure or a missing key reports status 2.
                            if (TextUtils.equals("0", err)) {
                                List<ShopBanner> list = new Gson().fromJson(res, new TypeToken<List<ShopBanner>>() {
                                }.getType());
                                //数据重新装载
                                if (page.getIsRefresh()) {
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    // The offset advances by the number of rows received. A
                                    // refresh returning 10 banners sets it to 10, and a following
                                    // load-more of 10 raises it to 20, the offset of the next
                                    // request.
                                    page.setPage(list.size());
                                } else {
                                    adapter.addList(list);
                                    adapter.notifyDataSetChanged();
                                    page.setPage(page.getPage() + list.size());
                                }
                                setRefreshViewStatus(0);
                            } else {
                                setRefreshViewStatus(1);
                            }
                        } catch (Exception e) {
                            setRefreshViewStatus(2);
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        setRefreshViewStatus(2);
                    }
                }).setShowDlg(false)
                .invokeByGET();
    }

    /**
     * Maps 0 to SUCCEED, 1 (a server error code) to EMPTY with a no-data text, and 2 (an exception
     * or network error) to FAIL. It closes either the refresh or the load-more indicator,
     * according to page's flag.
     */
    private void setRefreshViewStatus(int status) {
        switch (status) {
            case 0:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                break;
            case 1:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.EMPTY);
                    refresh_view.refreshFinishText("无数据");
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.EMPTY);
                    refresh_view.loadmoreFinishText("无更多数据");
                }
                break;
            case 2:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
                break;
            default:
                break;
        }
    }
}
