/*
 * Lists the areas whose pid matches the "VAL" extra, returns the tapped one to the calling screen
 * as "areaid" and "areaname" extras, and closes. Rows come from the local database cache when it
 * has any. Otherwise, and on every pull-to-refresh, getData loads them from the server, shows them
 * and replaces the cached rows for that pid. AreaActivity2 starts this screen with request code 1
 * and waits for its result.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.AreaInfo;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.TextLineAdapter;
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

import java.util.List;

import org.json.JSONObject;

public class AreaActivity3 extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    //下拉刷新控件
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    //Adapter
    private TextLineAdapter adapter;
    /**
     * Parent id from the "VAL" extra. It is null when the intent has no extras, and then getData
     * makes no request.
     */
    private String pid = null;

    @OnClick(parentId = R.id.comtop, value = R.id.backBtn)
    public void onbackBtn(View view) {
        finish();
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_deposit_record);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        try {
            // An intent without extras makes getExtras() return null. The exception is swallowed
            // and pid remains null.
            pid = getIntent().getExtras().getString("VAL");
        } catch (Exception ex) {
        }
        initView();
    }

    private void initView() {
        headTV.setText("选择地区");
        comment.setVisibility(View.INVISIBLE);
        //初始化Adapter
        adapter = new TextLineAdapter(mContext);
        content_view.setAdapter(adapter);
        try {
            // A non-empty cache is shown directly, and only an empty or null result triggers the
            // network load. Database exceptions are ignored, which leaves the list empty.
            List<AreaInfo> list = db.findAll(Selector.from(AreaInfo.class).where("pid", "=", pid));
            if (list == null || list.size() <= 0) {
                getData();
            } else {
                DrawList(list);
            }
        } catch (Exception e) {
        }
        //初始化点击事件
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target class only labels the result intent. setResult returns the extras to
                // whichever activity started this one for a result, and finish delivers them.
                Intent intent = new Intent(mContext, AreaActivity2.class);
                intent.putExtra("areaid",adapter.getItem(position).area_id);
                intent.putExtra("areaname",adapter.getItem(position).area_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //初始化下拉刷新事件
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging here, so load-more is closed immediately with SUCCEED.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    //渲染数据
    private void DrawList(List<AreaInfo> list) {
        // Null or empty input keeps the current rows, so an empty server reply does not blank the
        // list.
        if (list != null && list.size() > 0) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        // When pid is null, no request is made and no refresh status is set.
        if (pid != null) {
            baseBO.getArea(pid)
                    .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String res = json.getString("result");
                                String err = json.getString("error");
                                // Error "0" is success. Other codes, parse errors and missing keys
                                // all end the refresh with FAIL.
                                if (TextUtils.equals("0", err)) {
                                    List<AreaInfo> list = new Gson().fromJson(res, new TypeToken<List<AreaInfo>>() {
                                    }.getType());
                                    //数据重新装载
                                    DrawList(list);
                                    //结束下拉刷新的loading
                                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    //操作数据库数据
                                    db.delete(AreaInfo.class, WhereBuilder.b("pid", "=", pid));
                                    db.saveAll(list);
                                } else {
                                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                                }
                            } catch (Exception e) {
                                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                    }).setShowDlg(false)
                    .invokeByGET();
        }
    }
}
