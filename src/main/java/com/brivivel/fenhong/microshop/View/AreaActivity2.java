/*
 * Shows the areas whose pid matches the "VAL" extra, lets the user pick one, and then opens
 * AreaActivity3 for a second pick. Rows come from the local database cache when it has any.
 * Otherwise, and on every pull-to-refresh, getData fetches them from the server and replaces the
 * cached rows for that pid. The clicked row is kept in ainfo, so that when AreaActivity3 returns
 * its choice, both levels are sent back together in one result and this screen closes.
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

public class AreaActivity2 extends BaseActivity {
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
     * Parent id used for both the cache query and the request. It stays null when the intent has
     * no extras, and then getData makes no request.
     */
    private String pid = null;
    /**
     * The row clicked last. onActivityResult reads its area_id and area_name, so it must be set
     * before the request-code-1 result comes back.
     */
    public AreaInfo ainfo;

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
        // getExtras() returns null when the intent carries no extras. The resulting exception is
        // swallowed and pid stays null.
        try {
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
            // Cached rows are tried first, so a revisit needs no network call. Any database
            // exception is swallowed, and the listeners below are still installed.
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
                ainfo = adapter.getItem(position);
                // Request code 1 is the code onActivityResult checks for.
                baseFunc.GOTOActivityForResult(AreaActivity3.class, ainfo.area_id, 1);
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
                // Areas arrive as one full list, so a load-more gesture is ended straight away.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from request 1 is handled. A cancelled pick leaves this
        // screen open for another choice.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                // The component in this intent is not started. setResult only hands the extras
                // back to the caller, adding this level's city fields to the area fields from
                // AreaActivity3.
                Intent intent=new Intent(mContext, AreaActivity1.class);
                intent.putExtra("areaid", data.getExtras().getString("areaid"));
                intent.putExtra("areaname", data.getExtras().getString("areaname"));
                intent.putExtra("cityid", ainfo.area_id);
                intent.putExtra("cityname", ainfo.area_name);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //渲染数据
    private void DrawList(List<AreaInfo> list) {
        // A null or empty list keeps whatever the adapter already shows.
        if (list != null && list.size() > 0) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        // When pid is null, no request is made and no refresh status is set here.
        if (pid != null) {
            baseBO.getArea(pid)
                    .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String res = json.getString("result");
                                String err = json.getString("error");
                                // The server signals success with error "0". Any other value, or a
                                // missing "result" or "error" key, ends the refresh with FAIL.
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
