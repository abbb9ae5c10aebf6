/*
 * Loads a shop's stock goods using a filter that arrives as JSON in the intent's "VAL" extra, and
 * lets the user search, page through results, select goods to put on the shelf, and remove single
 * goods. init parses the filter and puts filter.afilter into either brandkey or storekey,
 * depending on filter.isbrand. initView then builds the Page and the adapter and makes the first
 * getData call. Searches, pull-to-refresh and successful shelving all reset the page to offset 0
 * in refresh mode, while load-more appends. The shared Page object's refresh flag decides in
 * getData's callback whether a batch replaces or extends the list.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.AddGoodsUtils;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Goods;
import com.brivivel.fenhong.microshop.Model.GoodsFilter;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.GoodsAgentAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 增加普通商品
 */
public class GoodsActivity extends BaseActivity {

    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn; // 返回图标

    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;

    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;

    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;

    @ViewInject(R.id.Vnogoods)
    View Vnogoods;

    @ViewInject(R.id.LSearch)
    LinearLayout LSearch;
    @ViewInject(R.id.Ed_Key)
    EditText Ed_Key;
    @ViewInject(R.id.IV_Search)
    ImageView IV_Search;

    private GoodsAgentAdapter mAdapter = null;
    /**
     * Holds the offset, search key and refresh flag sent with each stock request. It is created in
     * initView, so doSearchBtnClick and getData cannot run before initView.
     */
    private Page page;
    /**
     * Parsed from the VAL extra and never null after init, because a null parse result and any
     * exception both fall back to a new GoodsFilter.
     */
    private GoodsFilter filter;
    @ViewInject(R.id.LFloatBottom)
    LinearLayout LFloatBottom;
    @ViewInject(R.id.btn_submit)
    Button btn_submit;
    @ViewInject(R.id.tv_count)
    TextView tv_count;
    /**
     * init puts filter.afilter into only one of brandkey and storekey, depending on
     * filter.isbrand. The other stays null, and both are passed to getStock.
     */
    private String brandkey = null;
    private String storekey = null;
    /**
     * Copied from filter.shopid. getData sends nothing when it is null or empty, and dodelete does
     * nothing when it is null.
     */
    private String shopid;

    /**
     * 返回搜索，商品添加
     *
     * @param view
     */
    @OnClick(value = {R.id.backBtn, R.id.comment}, parentId = R.id.comtop)
    public void onbackBtn(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment: {
                // With an empty list the click does nothing. Otherwise the user confirms first,
                // and then the adapter's selected ids are sent to ShowAddGoods.
                if (mAdapter.getCount() > 0) { // 一键上架
                    new SweetAlertDialog(mContext,
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("您确定上架所有商品吗?")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .showCancelButton(true)
                            .setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(
                                                SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(
                                                SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            // For a store filter, afilter is passed as
                                            // ShowAddGoods' third argument. For a brand filter,
                                            // null is passed.
                                            String bid = filter.isbrand ? null
                                                    : filter.afilter;
                                            new AddGoodsUtils(mContext, fhapp)
                                                    .setCallBack(
                                                            new AddGoodsUtils.AddGoodsCallBack() {

                                                                @Override
                                                                public void onSuccess() {
                                                                    // The selection is cleared before onSelected so the
                                                                    // count reads zero and the bottom bar hides.
                                                                    // doSearchBtnClick then reloads from offset 0 with
                                                                    // the current search text.
                                                                    mAdapter.ClearSelected();
                                                                    onSelected();
                                                                    doSearchBtnClick();
                                                                    baseFunc.ShowMsgLT("上架成功");
                                                                }

                                                                @Override
                                                                public void onError(
                                                                        String msg) {
                                                                    baseFunc.ShowMsgST("上架失败");
                                                                }
                                                            })
                                                    .ShowAddGoods(shopid, mAdapter.getSelectdeIds(), bid);
                                        }
                                    }).show();
                }
            }
            break;
        }

    }

    /**
     * 没有商品布局的点击
     *
     * @param v
     */
    @OnClick(value = R.id.TV_tother, parentId = R.id.Vnogoods)
    public void onnogoodsClick(View v) {
        switch (v.getId()) {
            case R.id.TV_tother:
                finish();
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.goodsactivity);
        ViewUtils.inject(this);
        // init does not return here, so the remaining setup below still runs after finish is
        // called.
        if (uname_notExisit) {
            baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
            baseFunc.GOTOActivity(MemberinfoActivity.class);
            finish();
        }
        // A missing extras bundle, a missing VAL or malformed JSON throws and is caught here. Gson
        // returns null for a null string, which the null check covers.
        try {
            Intent intent = getIntent();
            String val = intent.getExtras().getString("VAL");
            filter = new Gson().fromJson(val, GoodsFilter.class);
            if (filter == null) {
                filter = new GoodsFilter();
            }
        } catch (Exception e) {
            filter = new GoodsFilter();
        }
        // Brand lists hide the one-key shelving icon, and store lists show it with its selector
        // image.
        if (filter.isbrand) {
            comment.setVisibility(View.INVISIBLE);
            brandkey = filter.afilter;
        } else {
            comment.setVisibility(View.VISIBLE);
            comment.setImageResource(R.drawable.selector_btn_onekey);
            storekey = filter.afilter;
        }
        shopid = filter.shopid;
        // Must come after shopid and the brand or store key are set, because initView builds the
        // adapter with shopid and calls getData at once.
        initView();
        IV_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSearchBtnClick();
            }
        });

        Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Fires for the keyboard's send action or an Enter key event. event is null for
                // plain IME actions, hence the check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER))) {
                    doSearchBtnClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 搜索提交
     */
    private void doSearchBtnClick() {
        String key = Ed_Key.getText().toString();
        if (key.length() == 0) {
            // getStock receives null rather than an empty string when nothing was typed.
            key = null; // 没有搜索时置为NULL
        }
        // Refresh mode with offset 0 makes getData's callback replace the adapter list instead of
        // appending to it.
        page.setIsRefresh(true); // 开启刷新模式
        page.setPage(0); // 从0开始加载
        page.setKey(key);
        getData(); // 开始加载商品
    }

    private void initView() {
        page = new Page();
        mAdapter = new GoodsAgentAdapter(mContext, fhapp, shopid);
        content_view.setAdapter(mAdapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Opens the goods detail page in ComWeb. The URL comes from the item's goods_id,
                // the member id, getVid() and shopid, plus extra query parameters, and the entity
                // travels to ComWeb as JSON.
                String url = WebVar.getShareGoodsUrl(
                        mAdapter.getItem(position).goods_id, user.member_id,
                        getVid(), shopid, "0");
                url += "&flag=a&f=goods";
                ComWebEntity entity = new ComWebEntity();
                entity.title = "商品详情";
                entity.url = url;
                entity.shareType = "goods";
                entity.content = mAdapter.getItem(position).goods_name;
                entity.id = mAdapter.getItem(position).goods_id;
                entity.thumb = mAdapter.getItem(position).goods_image;
                BaseLib.GOTOActivity(mContext, ComWeb.class,
                        new Gson().toJson(entity));
            }
        });
        btn_submit.setOnClickListener(listener);
        // The adapter reports two things: selection toggles, which refresh the count and bottom
        // bar, and delete requests for a goods id.
        mAdapter.setOnSelectBtnClick(new GoodsAgentAdapter.OnSelectBtnClick() {

            @Override
            public void onselectclick(View v) {
                onSelected();
            }

            @Override
            public void ondel(String id) {
                dodelete(id);
            }
        });
        headTV.setText(filter.atitle);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down drops the current selection and reloads from offset 0. The search
                // key kept in page is not changed.
                mAdapter.ClearSelected();; // 清空选中数据
                onSelected();
                page.setPage(0);
                page.setIsRefresh(true);
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more keeps the current offset, which getData's callback has already
                // advanced by each loaded batch, so the next batch is appended.
                page.setIsRefresh(false);
                getData();
            }
        });
        getData();
    }

    /**
     * Handles the bottom bar's submit button. It shelves the selected goods with null as the third
     * argument, and on success clears the selection and reloads the same way the one-key path
     * does.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_submit: {
                    new AddGoodsUtils(mContext, fhapp)
                            .setCallBack(new AddGoodsUtils.AddGoodsCallBack() {

                                @Override
                                public void onSuccess() {
                                    mAdapter.ClearSelected();; // 清空选中数据
                                    onSelected();
                                    doSearchBtnClick();
                                    baseFunc.ShowMsgLT("上架成功");
                                }

                                @Override
                                public void onError(String msg) {
                                    baseFunc.ShowMsgST("上架失败");
                                }
                            })
                            .ShowAddGoods(shopid, mAdapter.getSelectdeIds(),
                                    null);
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除商品
     *
     * @param id
     */
    private void dodelete(String id) {
        if (shopid != null) {
            // The response's error field is compared with "0". Any other value is shown as the
            // message itself, while a parse failure or network error shows a generic failure text.
            baseBO.delShopGoods(user.member_id, shopid, id, user.token)
                    .setCallBack(new WebServiceUtil.WebServiceCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String err = json.getString("error");
                                if (TextUtils.equals("0", err)) {
                                    doSearchBtnClick(); // 刷新数据
                                    baseFunc.ShowMsgST("下架成功!");
                                } else {
                                    baseFunc.ShowMsgLT(err);
                                }
                            } catch (Exception e) {
                                baseFunc.ShowMsgLT("下架失败");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            baseFunc.ShowMsgLT("下架失败");
                        }
                    }).invokeByPOST();
        }
    }

    /**
     * 有商品被选中
     */
    private void onSelected() {
        int count = mAdapter.getSelectedCount(); // 获取选中的项
        tv_count.setText(String.valueOf(count));
        // The count animates on every call, including when the count is zero or has not changed.
        YoYo.with(Techniques.SlideInUp).duration(400).playOn(tv_count);
        if (count > 0) {
            // Any selection shows the bottom bar, and no selection hides it.
            BOTAnimation(true);
        } else {
            BOTAnimation(false);
        }
    }

    /**
     * 底部布局动画
     *
     * @param action
     */
    public void BOTAnimation(Boolean action) {
        if (action) {
            // The bar slides in only when it was GONE, so further selections do not restart the
            // animation. The hide branch runs every time the count is zero.
            if (LFloatBottom.getVisibility() == View.GONE) {
                LFloatBottom.setVisibility(View.VISIBLE);
                LFloatBottom.setAnimation(getTransAnim(true));
            }
        } else {
            LFloatBottom.setVisibility(View.GONE);
            LFloatBottom.setAnimation(getTransAnim(false));
        }
    }

    private TranslateAnimation getTransAnim(Boolean action) {
        // Y offsets are fractions of the view's own height. Showing moves from 1 (one full height
        // below) to 0, hiding moves from 0 to 1, and X stays at 0.
        float dxfrom = action ? 1 : 0;
        float dxto = action ? 0 : 1;
        TranslateAnimation titleup = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, dxfrom,
                Animation.RELATIVE_TO_SELF, dxto);
        titleup.setDuration(200);
        // The view's final state comes from setVisibility, so the animation does not keep its end
        // transform.
        titleup.setFillAfter(false);
        return titleup;
    }

    /**
     * 网络获取商品
     */
    private void getData() {
        if (shopid == null || shopid.length() == 0) {
            return;
        }
        // GET request with no progress dialog. Offset, category, depth, key, order and sort come
        // from page, and the brand and store keys come from init.
        baseBO.getStock(shopid, page.getPage(), page.getGcid(),
                page.getDeepth(), page.getKey(), brandkey, storekey,
                page.getOrder(), page.getSort()).setShowDlg(false)
                .setCallBack(new WebServiceUtil.WebServiceCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString and getLong throw if result, error or total is missing.
                            // That lands in the catch below and is treated as having no goods.
                            String res = json.getString("result");
                            String err = json.getString("error");
                            Log.d("total", String.valueOf(json.getLong("total")));
                            // A non-empty result is parsed as a goods list. In refresh mode it
                            // replaces the list, shows the list view and sets the offset to the
                            // batch size. In load-more mode it appends and adds the batch size, so
                            // offset 20 plus a batch of 10 gives 30.
                            if (!"".equals(res)) {
                                List<Goods> lists = new Gson().fromJson(res,
                                        new TypeToken<List<Goods>>() {
                                        }.getType());
                                if (page.getIsRefresh()) {
                                    mAdapter.setList(lists);
                                    Vnogoods.setVisibility(View.GONE);
                                    refresh_view.setVisibility(View.VISIBLE);
                                    page.setPage(lists.size());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.AddList(lists);
                                    page.setPage(page.getPage() + lists.size());
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Log.d("goods", err);
                                // An empty result clears the list only in refresh mode. During
                                // load-more the loaded items stay and only the message appears.
                                if (page.getIsRefresh()) {
                                    nogoodsRefresh();
                                }
                                baseFunc.ShowMsgST("无更多商品");
                            }
                            // Even an empty result finishes with SUCCEED, so the pull indicator
                            // reports success.
                            if (page.getIsRefresh()) {
                                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                            } else {
                                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        } catch (Exception e) {
                            // A JSON or parse error ends the pull as failed. In refresh mode it
                            // also empties the list.
                            if (page.getIsRefresh()) {
                                nogoodsRefresh();
                                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                                refresh_view.refreshFinishText("无商品");
                                baseFunc.ShowMsgST("无商品");
                            } else {
                                refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                                refresh_view.loadmoreFinishText("无更多商品");
                                baseFunc.ShowMsgST("无更多商品");
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On a network failure, refresh mode empties the list, and load-more only
                        // ends its indicator with a failure.
                        if (page.getIsRefresh()) {
                            nogoodsRefresh();
                            refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                            baseFunc.ShowMsgST("刷新失败");
                        } else {
                            refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                            baseFunc.ShowMsgST("加载失败");
                        }
                    }
                }).invokeByGET();
    }

    /**
     * 无商品刷新使用
     */
    private void nogoodsRefresh() {
        try {
            // Empties the adapter and resets the offset to 0, so the next load-more starts from
            // the beginning.
            List<Goods> lst = new ArrayList<Goods>();
            mAdapter.setList(lst);
            page.setPage(0);
            mAdapter.notifyDataSetChanged(); //没数据清空列表
            // The empty-goods view replaces the list only for store filters. Brand lists keep
            // showing the empty list.
            if (!filter.isbrand) {
                Vnogoods.setVisibility(View.VISIBLE);
                refresh_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

}
