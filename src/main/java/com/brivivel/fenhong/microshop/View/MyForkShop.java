/*
 * Shows a shop the user acts as agent for, passed in as JSON in the intent extra "VAL", along with
 * its goods list, which can be refreshed, paged, sorted and filtered. Startup parses the shop,
 * sets up the views, then loads shop info, categories and goods from the web service, first
 * showing any copies cached in the local database. Pulling, the order sheet and the category sheet
 * all change the shared Page state and then call getGoods, which fills the adapter. The top menu
 * can share the shop or give it up; tapping goods or the shop header opens a ComWeb page built
 * from a JSON entity.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ForkGoodsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.ActionSheet;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyForkShop extends BaseFragmentActivity {
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    @ViewInject(R.id.IV_Shop_Banner)
    ImageView IV_Shop_Banner;

    @ViewInject(parentId = R.id.vintro, value = R.id.profile_image)
    CircleImageView profile_image;
    @ViewInject(parentId = R.id.vintro, value = R.id.tv_shopname)
    TextView tv_shop_name;

    @ViewInject(parentId = R.id.vintro, value = R.id.tv_shopscope)
    TextView tv_shopscope;

    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;

    /**
     * Query state shared by getGoods, the pull listener and both sheets: item offset, category id,
     * keyword, sort, order and whether the next result replaces or extends the list.
     */
    private Page page;
    private ForkGoodsAdapter mAdapter = null;
    /**
     * Goods read from the local database in initGoods so the list is not empty before the first
     * web reply.
     */
    private List<ShareGoods> goods = new ArrayList<ShareGoods>();
    /**
     * Shop categories, filled from the web in getShopgclass and from the local database in
     * RefreshClsLocal. showSortSheet reads whichever was assigned last.
     */
    private List<ShopClass> classes = new ArrayList<ShopClass>();
    /**
     * Sort options for the order sheet. Each entry's flag is flipped on every pick so the next
     * pick of it reverses the order.
     */
    private List<Tags> tags = new ArrayList<Tags>();

    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;

    @OnClick(parentId = R.id.comtop, value = {R.id.backBtn, R.id.comment})
    public void onTopClick(View view) {
        // The back button closes the screen. The comment icon opens the popup built by
        // getShopMenu, anchored to that icon.
        switch (view.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.comment:
                baseFunc.ShowPopUpMenu(getShopMenu(), comment, true);
                break;

            default:
                break;
        }
    }

    private Shopinfo shopinfo;
    private ForkShopList fslist;
    /**
     * Page name for the analytics calls. onResume and onPause pair onPageStart and onPageEnd with
     * the same name.
     */
    private String mPageName = "精品微店";
    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.myforkshop);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);

        // When the member name is missing, the profile screen is opened and this one asks to
        // finish. The rest of init still runs in this call.
        if (uname_notExisit) {
            baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
            baseFunc.GOTOActivity(MemberinfoActivity.class);
            finish();
        }
        // A missing extras bundle or bad JSON leaves fslist null. Every method that uses the web
        // then checks for null and skips its request.
        try{
            String val = this.getIntent().getExtras().getString("VAL");
            fslist = new Gson().fromJson(val, ForkShopList.class);
        }catch (Exception ex){
            fslist = null;
        }
        // Must follow the fslist parse: initView already requests categories with fslist.shop_id.
        initView();
        initData();
    }

    private void initData() {
        getShopinfo();
        initGoods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // On first resume shopinfo is usually still null, so placeholders are drawn. Later resumes
        // redraw the last loaded shop and reload categories from the local database.
        RefreshShopinfo(shopinfo);
        RefreshClsLocal();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void initView() {
        page = new Page();
        headTV.setText("我的微店");
        comment.setVisibility(View.VISIBLE);
        profile_image.setClickable(false);
        // The adapter is created here and before initGoods, which puts cached goods into it.
        mAdapter = new ForkGoodsAdapter(mContext);
        content_view.setAdapter(mAdapter);

        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // cached goods can be shown before the shop info has loaded
                if (shopinfo == null)
                    return;
                String vid = getVid();
                // The share URL joins goods id, member id, vid and shop id. The extra flag
                // parameter is appended to the returned string.
                String wapUrl = WebVar.getShareGoodsUrl(mAdapter.getItem(position).goods_id,
                        user.member_id, vid, shopinfo.shop_id,"1") + "&flag=a";
                String price = mAdapter.getItem(position).goods_price;
                // The share text is three lines: a prefix with the shop name, then goods name and
                // price, then the shop scope.
                String sharetxt = mAdapter.getItem(position).goods_name + "  仅需:" + price + "元哦";
                sharetxt = "分红微店--" + shopinfo.shop_name + "\n" + sharetxt;
                sharetxt += "\n" + shopinfo.shop_scope;
                ComWebEntity entity = new ComWebEntity();
                entity.title = "商品详情";
                entity.url = wapUrl;
                entity.shareType = "mygoods";
                entity.shop_id = shopinfo.shop_id;
                entity.shop_type = "1";
                entity.content = sharetxt;
                entity.id = mAdapter.getItem(position).goods_id;
                entity.thumb = mAdapter.getItem(position).goods_image;
                BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(entity));
            }
        });
        // The share action in a row's swipe menu passes the current shopinfo, which may still be
        // null.
        mAdapter.setOnMenuClick(new ForkGoodsAdapter.OnMenuClick() {
            @Override
            public void onShare(int position) {
                shareUtils.ShareGoods(shopinfo, "1", null, mAdapter.getItem(position));
            }
        });

        // The banner keeps a 640:360 ratio at full screen width. Multiplying before dividing keeps
        // integer precision: width 1080 gives 1080*360/640 = 607.
        int authwidth = baseFunc.GetScreenResolution(0);
        int authheight = authwidth * 360 / 640;
        ViewGroup.LayoutParams bannerParams = IV_Shop_Banner.getLayoutParams();
        bannerParams.width = authwidth;
        bannerParams.height = authheight;
        IV_Shop_Banner.setLayoutParams(bannerParams);

        // Category request starts here, in parallel with the later shop info and goods requests.
        // Its reply overwrites classes whenever it arrives.
        getShopgclass();

        tags = BaseVar.getOrderTags();
    }

    /**
     * Requests one batch of goods using the current Page fields. page.getPage() is sent as an item
     * offset, not a page number.
     */
    private void getGoods() {
        if (fslist!=null) {
            baseBO.getShopGoods(fslist.shop_id, page.getPage(), page.getGcid(),
                    page.getKey(), null, page.getSort(), page.getOrder(),"1")
                    .setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String res = json.getString("result");
                        String err = json.getString("error");
                        Log.d("sharegoods", err);
                        // An empty result string counts as no data (status 1). A result of "[]"
                        // parses to an empty list and counts as success, leaving the offset
                        // unchanged.
                        if (!"".equals(res)) {
                            List<ShareGoods> lists = new Gson().fromJson(res, new TypeToken<List<ShareGoods>>() {
                            }.getType());
                            setRefreshLayout(0);
                            // A refresh replaces the list and sets the offset to the batch size. A
                            // load-more appends and adds the batch size. Example: 20 items, then a
                            // load-more of 20, gives offset 40.
                            if (page.getIsRefresh()) {
                                mAdapter.setList(lists);
                                page.setPage(lists.size());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.addList(lists);
                                page.setPage(page.getPage() + lists.size());
                                mAdapter.notifyDataSetChanged();
                            }
                        } else
                            setRefreshLayout(1);
                    } catch (Exception ex) {
                        setRefreshLayout(2);
                    }
                }

                @Override
                public void onError(String msg) {
                    setRefreshLayout(2);
                }
            }).invokeByGET();
        }
    }

    /**
     * Ends the pull or load-more animation. Status 0 is success, 1 is no data and 2 is an error;
     * each picks the refresh or load-more side from page.getIsRefresh().
     */
    private void setRefreshLayout(int status)   {
        switch (status) {
            case 0:
                if (page.getIsRefresh())
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                else
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                break;
            case 1:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("无数据");
                    // Only an empty refresh shows a toast. An empty load-more just changes the
                    // footer text.
                    baseFunc.ShowMsgST("无数据");
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                    refresh_view.loadmoreFinishText("无更多数据");
                }
                break;
            case 2:
                if (page.getIsRefresh()) {
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    refresh_view.refreshFinishText("刷新异常");
                } else {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                    refresh_view.loadmoreFinishText("加载异常");
                }
                break;
        }
    }

    private void initGoods() {
        try {
            // Loads every ShareGoods row in the local database, with no shop filter. The offset is
            // reset to 0 so the first pull replaces these rows instead of appending to them.
            goods = db.findAll(ShareGoods.class);
            if (goods != null && goods.size() > 0) {
                mAdapter.setList(goods);
                page.setPage(0);
                mAdapter.notifyDataSetChanged();
            }
            refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A pull down resets the offset so the reply replaces the list. A pull up
                    // keeps the offset so the next batch starts after the loaded items.
                    page.setPage(0);
                    page.setIsRefresh(true);
                    getGoods();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    page.setIsRefresh(false);
                    getGoods();
                }
            });
            // Starts a refresh right away, which goes through onRefresh and thus getGoods. This is
            // the first goods request of the screen.
            refresh_view.startOnRefresh();

        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing when no sort tags are loaded. The sheet lists one button per tag, in tag order.
     */
    private void showorderby() {
        if (tags == null || tags.size() == 0)
            return;
        String[] orderby = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++)
            orderby[i] = tags.get(i).tag_name;
        this.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.Builder builder = new ActionSheet.Builder(this, getSupportFragmentManager());
        builder.setCancelButtonTitle("取消")
                .setOtherButtonTitles(orderby)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        Boolean bflag = tags.get(index).flag;

                        // The first tag clears sort and order for the default listing. Any other
                        // index is sent as the sort code.
                        if (index == 0) {
                            page.setIsRefresh(true);
                            page.setPage(0);
                            page.setSort(null);
                            page.setOrder(null);
                            getGoods();
                        } else {
                            page.setIsRefresh(true);
                            page.setPage(0);
                            page.setSort(String.valueOf(index));
                            // Order is "1" while the tag's flag is false and "2" while it is true.
                            // The flag then flips, so picking the same tag twice gives 1 then 2.
                            page.setOrder(bflag ? "2" : "1");
                            getGoods();
                        }
                        tags.get(index).flag = !bflag;

                    }
                })
                .setCancelableOnTouchOutside(true);
        builder.show();
    }

    private void showSortSheet() {
        if (classes == null || classes.size() == 0) {
            baseFunc.ShowMsgST("暂未维护分类");
            return;
        }
        // One extra last button is added after the categories for the default category, so the
        // sheet has classes.size() + 1 entries.
        String[] sortclass = new String[classes.size() + 1];
        for (int i = 0; i < classes.size(); i++)
            sortclass[i] = classes.get(i).wclass_name;
        sortclass[classes.size()] = "默认分类";
        this.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.Builder builder = new ActionSheet.Builder(this, getSupportFragmentManager());
        builder.setCancelButtonTitle("取消")
                .setOtherButtonTitles(sortclass)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        // The last button clears category, sort and order together. Picking a
                        // category sets only its id and keeps the current sort and order.
                        if (index == classes.size()) {
                            page.setIsRefresh(true);
                            page.setPage(0);
                            page.setGcid(null);
                            page.setOrder(null);
                            page.setSort(null);
                            getGoods();
                        } else {
                            ShopClass sc = classes.get(index);
                            page.setIsRefresh(true);
                            page.setPage(0);
                            page.setGcid(sc.wclass_id);
                            getGoods();
                        }
                    }
                })
                .setCancelableOnTouchOutside(true);
        builder.show();
    }

    @OnClick(value = {R.id.menu_orderby, R.id.menu_filter, R.id.LExp})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.menu_orderby:
                showorderby();
                break;
            case R.id.menu_filter:
                showSortSheet();
                break;
            // The shop header opens the shop page in ComWeb with share data. It does nothing until
            // shop info has loaded.
            case R.id.LExp:

                if (shopinfo != null) {
                    String vid = getVid();
                    String shop_url = WebVar.getShopUrl(shopinfo.shop_id, user.member_id, vid, "1");
                    // Share text is the shop name line, then the scope, then a fixed slogan in
                    // braces.
                    String sharetxt = "分红微店--" + shopinfo.shop_name + "\n" + shopinfo.shop_scope + "｛0门槛,0成本创业,就来分红微店｝";
                    String shop_logo = shopinfo.shop_logo;
                    shop_logo = "http://www.shop.example/upload/201501/20/weidian.png";
                    ComWebEntity entity = new ComWebEntity();
                    entity.title = "我的店铺";
                    entity.url = shop_url;
                    entity.shareType = "myshop";
                    entity.id = shopinfo.shop_id;
                    entity.shop_id = shopinfo.shop_id;
                    entity.shop_type = "1";
                    entity.thumb = shop_logo;
                    entity.content = sharetxt;
                    BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(entity));
                }
                break;
        }
    }

    /**
     * Draws the current (possibly null) shopinfo first, then asks the server for fresh info by
     * POST. The reply is handled on a callback, not in this call.
     */
    private void getShopinfo() {
        try {
            if (fslist!=null) {
                RefreshShopinfo(shopinfo);
                baseBO.getShopinfo(user.member_id, user.member_name, fslist.shop_id, user.token).setShowDlg(false)
                        .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String res = json.getString("result");
                                    String err = json.getString("error");
                                    // Error "0" means success: the shop is parsed, saved or
                                    // updated locally, and drawn.
                                    if (TextUtils.equals("0", err)) {
                                        shopinfo = new Gson().fromJson(res,Shopinfo.class);
                                        db.saveOrUpdate(shopinfo);
                                        RefreshShopinfo(shopinfo);
                                    } else if("invalid_token".equals(err)||"outdate_token".equals(err)){
                                        baseFunc.ShowMsgST("密钥已失效,请重新登录");
                                        try {
                                            user.token = null;
                                            db.update(user);
                                            finish();
                                        } catch (Exception ex) {
                                        }
                                    }
                                }catch (Exception ex){
                                    Log.d("Shopinfo","店铺信息获取失败");
                                    RefreshShopinfo(shopinfo);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                baseFunc.ShowMsgST("好像出了点小故障");
                            }
                        }).invokeByPOST();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Reads this shop's categories from the local database, ordered by wclass_sort. A null result
     * becomes an empty list so showSortSheet shows its "none" message.
     */
    private void RefreshClsLocal() {
        try {
            // With fslist null this line throws, and the empty catch leaves classes as it was.
            classes = db.findAll(Selector.from(ShopClass.class).where("shop_id", "=", fslist.shop_id).orderBy("wclass_sort"));
            if (classes == null)
                classes = new ArrayList<ShopClass>();
            Log.d("classes", String.valueOf(classes.size()));
        } catch (Exception ex) {

        }
    }

    /**
     * Null input is replaced by an empty Shopinfo, so every field is null and the placeholders
     * below are used.
     */
    private void RefreshShopinfo(Shopinfo aShopinfo) {
        if (aShopinfo == null)
            aShopinfo = new Shopinfo();
        String shop_logo = aShopinfo.shop_logo;
        shop_logo = user.member_avatar;
        String shop_banner = aShopinfo.shop_banner;
        // Only a string that Patterns.WEB_URL accepts is loaded as the avatar; anything else loads
        // a fixed default portrait URL.
        if (shop_logo != null && Patterns.WEB_URL.matcher(shop_logo).matches())
            bUtils.display(profile_image, shop_logo);
        else
            bUtils.display(profile_image, "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
        // A banner that is not a valid URL falls back to the bundled default drawable as
        // background, not as image content.
        if (shop_banner != null && Patterns.WEB_URL.matcher(shop_banner).matches())
            bUtils.display(IV_Shop_Banner, shop_banner);
        else
            IV_Shop_Banner.setBackgroundResource(R.drawable.default_banner);
        // The displayed shop address is a subdomain named after shop_id, or member_id when shop_id
        // is null.
        String shop_url = "http://" + (aShopinfo.shop_id != null ? aShopinfo.shop_id : user.member_id) + ".shop.example";
        tv_shop_name.setText(aShopinfo.shop_name);
        tv_shopscope.setText(shop_url);
        headTV.setText(aShopinfo.shop_name);
    }

    /**
     * Builds a new popup view on each call with one listener shared by both entries, told apart by
     * view id.
     */
    private View getShopMenu() {
        View view = View.inflate(mContext, R.layout.forkshopmenu, null);

        TextView tv_shareMyshop = (TextView) view.findViewById(R.id.tv_shareMyshop);
        final TextView tv_delshop = (TextView) view.findViewById(R.id.tv_delshop);


        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_shareMyshop:
                        // Shares the shop with whatever shopinfo holds at tap time, which may
                        // still be null.
                        shareUtils.shareMyShop(shopinfo, "1", null);
                        break;
                    case R.id.tv_delshop:
                        ConfirmDelShop();
                        break;
                }
            }
        };
        tv_shareMyshop.setOnClickListener(l);
        tv_delshop.setOnClickListener(l);
        return view;
    }

    /**
     * Asks for confirmation first. Only the confirm button goes on to delshop; cancel just closes
     * the dialog.
     */
    private void ConfirmDelShop() {
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
                .setContentText("您确定取消代理该微店吗?").setConfirmText("确定")
                .setCancelText("取消").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                delshop();
            }
        }).show();
    }

    /**
     * Sends the removal by POST with fork_id and shop_id. On error "0" it deletes the local
     * ForkShopList row by fork_id and closes the screen.
     */
    private void delshop() {
        if (fslist!=null) {
            baseBO.delShop(fslist.fork_id, fslist.shop_id, user.member_id, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String err = json.getString("error");
                        if (TextUtils.equals("0", err)) {
                            db.deleteById(ForkShopList.class,fslist.fork_id);
                            baseFunc.ShowMsgLT("操作成功!");
                            finish();
                        } else
                            baseFunc.ShowMsgLT("操作失败!");
                    } catch (Exception ex) {
                        baseFunc.ShowMsgLT("操作失败!");
                    }
                }

                @Override
                public void onError(String msg) {
                    baseFunc.ShowMsgLT("操作失败!");
                }
            }).invokeByPOST();
        }
    }

    /**
     * Fetches this shop's categories by GET. On success it replaces the in-memory list and
     * rewrites the local rows for the shop.
     */
    private void getShopgclass() {
        if (fslist!=null) {
            baseBO.getShopgclass(fslist.shop_id)
                    .setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String res = json.getString("result");
                        String err = json.getString("error");
                        Log.d("err", err);
                        if (TextUtils.equals("0", err)) {
                            List<ShopClass> cls = new Gson().fromJson(res, new TypeToken<List<ShopClass>>() {
                            }.getType());
                            classes = cls;
                            // Old rows for this shop are deleted before the new ones are saved, so
                            // categories removed on the server do not stay in the local database.
                            db.delete(ShopClass.class, WhereBuilder.b("shop_id", "=", fslist.shop_id));
                            db.saveAll(cls);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onError(String msg) {
                }
            }).invokeByGET();
        }
    }
}
