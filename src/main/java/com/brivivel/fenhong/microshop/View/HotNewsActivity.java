/*
 * Shows a list of shared articles fetched from a fixed URL. getData runs the HTTP GET on a new
 * background thread, parses the JSON into the list field and posts a message code to handler.
 * handler ends the refresh indicator and, on success, gives the list to the adapter.
 * Pull-to-refresh repeats the whole fetch, while load-more requests nothing and at once reports
 * that there is no more data.
 */
package com.brivivel.fenhong.microshop.View;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.HotNews;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.HotNewsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.NetworkUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 抢手文章列表显示
 */
public class HotNewsActivity extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn; // 返回图标

    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;

    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;

    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view; // 刷新布局

    @ViewInject(R.id.gridView)
    GridView gridView;

    @ViewInject(R.id.edcontent)
    EditText edcontent;

    private HotNewsAdapter adapter;
    /**
     * Written by the background thread and read in handler after message 0. Each successful fetch
     * replaces it rather than appending to it.
     */
    private List<HotNews> list = new ArrayList<HotNews>();

    /**
     * 顶部返回点击
     *
     * @param view
     */
    @OnClick(value = {R.id.backBtn, R.id.comment}, parentId = R.id.comtop)
    public void onTopClick(View view) {
        // Only the back button has a case, so a click on the comment icon, which init hides, falls
        // through with no action.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

        }

    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_hotnews);
        ViewUtils.inject(this);
        fhapp.AddActivity(this);
        comment.setVisibility(View.INVISIBLE);
        headTV.setText("分红头条");
        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        adapter = new HotNewsAdapter(mContext);
        content_view.setAdapter(adapter);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // No paging exists, so load-more ends at once as successful with a "no more data"
                // text.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.loadmoreFinishText("无更多数据");
            }
        });
        getData(); // 加载网络
    }

    /**
     * 数据获取
     */
    private void getData() {
        // The network call runs off the main thread, so results go back through handler instead of
        // touching views here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String result = NetworkUtil
                            .httpGet("http://www.shop.example/dproot/task/wxlist/api.php?act=share_list");
                    // 发送带参数的GET请求
                    JSONObject json = new JSONObject(result);
                    String res = json.getString("result");
                    String err = json.getString("error");
                    // Error "0" means success and sends code 0. Any other error value sends code
                    // 2, and any exception, whether network, missing key or bad JSON, sends code
                    // 1.
                    if (TextUtils.equals("0", err)) {
                        list = new Gson().fromJson(res,
                                new TypeToken<List<HotNews>>() {
                                }.getType());
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

    }

    private Handler handler = new Handler() {
        // Code 0 ends the refresh as successful and shows the new list. Code 1 reports a failure
        // with a message, and code 2 marks the refresh failed with no data. On codes 1 and 2 the
        // adapter keeps its previous list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 刷新成功
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refresh_view.refreshFinishText("刷新成功!");
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    break;
                case 1: // 数据获取失败
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("刷新失败");
                    baseFunc.ShowMsgLT("数据获取失败!");
                    break;
                case 2:
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("无数据");
                    break;
            }

        }
    };
}
