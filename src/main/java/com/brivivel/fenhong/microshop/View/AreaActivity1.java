/*
 * First step of a region picker: it lists top-level areas (pid "0"), drawn from the local AreaInfo
 * table when any are cached and otherwise fetched from the server, which also refills that cache.
 * Tapping an area stores it in ainfo and starts AreaActivity2 for result with request code 1,
 * passing the area's area_id. When that returns OK, this screen copies the city and area extras,
 * adds the stored province, and returns them as its own result before finishing. The "VAL" extra
 * picks which activity class the result intent names.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

public class AreaActivity1 extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    /*标题*/
            TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
            ImageView comment;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;/*下拉刷新组件*/
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;/*内容组件*/

    private TextLineAdapter adapter;/*adapter*/
    /*决定返回结果交给哪个页面: "0"/"1"/"2"*/
    private String activity = null;
    /**
     * Set on each row tap and read in onActivityResult, so it holds the province chosen before
     * AreaActivity2 was started.
     */
    public AreaInfo ainfo;


    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_deposit_record);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        try{
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // caught so activity keeps its null default.
            activity = this.getIntent().getExtras().getString("VAL");
        }
        catch (Exception e){

        }
        initView();
    }

    private void initView() {
        headTV.setText("选择地区");
        comment.setVisibility(View.INVISIBLE);

        adapter = new TextLineAdapter(mContext);
        content_view.setAdapter(adapter);

        try {
            // Cache first: any cached row with pid "0" is drawn without a network call, and only
            // an empty table triggers getData. A database error is ignored, leaving the list empty
            // until the user pulls to refresh.
            List<AreaInfo> list = db.findAll(Selector.from(AreaInfo.class).where("pid", "=", "0"));
            if (list != null && list.size() > 0) {
                DrawList(list);
            }
            else {
                getData();
            }
        }
        catch (Exception e) {

        }
        content_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                ainfo = adapter.getItem(position);
                // Request code 1 is the only one onActivityResult handles; the chosen area_id goes
                // to AreaActivity2 as the extra.
                baseFunc.GOTOActivityForResult(AreaActivity2.class, ainfo.area_id, 1);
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
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick, or a result without an intent, falls through to super without setting
        // a result, so this screen stays open.
        if (resultCode == this.RESULT_OK && intent != null) {
            if (requestCode == 1) {
                // Default target; the checks below override it for "1" and "2", and any other
                // value, including null, keeps it. Example: VAL "2" gives EditAddressActivity.
                Class<?> to=MerchantinStep1Activity.class;
                if(TextUtils.equals("0",activity))
                {
                    to=MerchantinStep1Activity.class;
                }
                if(TextUtils.equals("1",activity))
                {
                    to=MemberinfoActivity.class;
                }
                if(TextUtils.equals("2",activity))
                {
                    to=EditAddressActivity.class;
                }
                // The target class only labels the result intent; setResult hands it back to
                // whichever screen started this one rather than launching it.
                Intent i = new Intent(mContext, to);
                i.putExtra("areaid", intent.getExtras().getString("areaid"));
                i.putExtra("areaname", intent.getExtras().getString("areaname"));
                i.putExtra("cityid", intent.getExtras().getString("cityid"));
                i.putExtra("cityname", intent.getExtras().getString("cityname"));
                // City and area come from AreaActivity2's result and the province from ainfo, so
                // the caller receives all three levels in one intent.
                i.putExtra("provincename", ainfo.area_name);
                i.putExtra("provinceid", ainfo.area_id);
                setResult(RESULT_OK, i);
                finish();
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //---------------------button of back----------------
    @OnClick(parentId = R.id.comtop, value = R.id.backBtn)
    public void onbackBtn(View v) {
        finish();
    }

    /**
     * Ignores a null or empty list, so an empty response does not clear rows already shown.
     */
    private void DrawList(List<AreaInfo> list) {
        if (list != null && list.size() > 0) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // "0" asks for top-level areas, matching the pid filter used for the cache; fetched by GET
        // without a dialog.
        baseBO.getArea("0").setCallBack(new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    String result = jsonobj.getString("result");
                    String error = jsonobj.getString("error");
                    if (TextUtils.equals("0", error)) {
                        List<AreaInfo> list = new Gson().fromJson(result, new TypeToken<List<AreaInfo>>() {
                        }.getType());
                        DrawList(list);
                        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        // 删除旧数据

                        db.delete(AreaInfo.class, WhereBuilder.b("pid", "=", "0"));
                        db.saveAll(list);

                    }
                    else {
                        refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                }
                catch (Exception e) {
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onError(String s) {
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);

            }
        }).setShowDlg(false).invokeByGET();
    }

}
