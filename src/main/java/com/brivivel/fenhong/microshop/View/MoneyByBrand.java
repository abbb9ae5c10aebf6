/*
 * Builds a brand-browsing panel with a category list, a brand grid and a keyword search box. The
 * constructor inflates the layout, binds the widgets and calls initView. initView loads the
 * top-level categories from the local database, puts an "all" entry first, and then shows cached
 * brands or fetches them. Searches, category taps and the first load all reset the shared Page
 * state and call getData, which asks the web service for brands and either replaces or extends the
 * grid. Tapping a brand opens GoodsActivity with a JSON-encoded brand filter.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.Brand;
import com.brivivel.fenhong.microshop.Model.GoodsClass;
import com.brivivel.fenhong.microshop.Model.GoodsFilter;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.BrandClassAdapter;
import com.brivivel.fenhong.microshop.View.adapter.BrandsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoneyByBrand {

    GridView grid_view;
    List<Brand> brands = new ArrayList<Brand>();
    List<GoodsClass> classes = new ArrayList<GoodsClass>();
    Context mContext;
    User user;
    private String shopid;
    BrandClassAdapter cAdapter;
    BrandsAdapter adapter;
    ListView list_view;
    /**
     * Shared query state for every fetch: keyword, category id, result offset and refresh flag.
     * The offset grows by the number of brands returned, not by one per page.
     */
    Page page;
    DbUtils db;
    BaseBO baseBO;

    private EditText Ed_Key;
    private ImageView IV_Search;
    public LinearLayout LSearch;

    BaseFunc baseFunc;

    /**
     * The context is cast to Activity and its application to FHApp, so any other context throws
     * ClassCastException before the database is reached.
     */
    public MoneyByBrand(Context context, User user, String shopid) {
        mContext = context;
        this.user = user;
        this.shopid = shopid;
        page = new Page();
        FHApp fhapp = (FHApp) ((Activity) mContext).getApplication();
        db = fhapp.getdb();
        baseBO = new BaseBO(mContext);
        baseFunc = new BaseFunc(mContext);
        // The view must be inflated before FindViewByID runs, because every lookup searches inside
        // it.
        view = View.inflate(mContext, R.layout.moneybybrand, null);
        FindViewByID();
        initView();
    }

    private View view;

    public View getView() {
        return view;
    }

    private void FindViewByID() {
        list_view = (ListView) view.findViewById(R.id.list_view);
        grid_view = (GridView) view.findViewById(R.id.grid_view);
        LSearch = (LinearLayout) view.findViewById(R.id.LSearch);
        Ed_Key = (EditText) view.findViewById(R.id.Ed_Key);
        IV_Search = (ImageView) view.findViewById(R.id.IV_Search);
    }

    /**
     * A search clears the category selection and its id, so a keyword is matched across all
     * categories from offset zero. Both callers pass false, so search results are never written to
     * the brand cache.
     */
    private void OnSearchClick(Boolean flag) {
        cAdapter.ClearSelected();
        String key = Ed_Key.getText().toString();
        // Empty text becomes a null key, which the request then sends the same way as a category
        // tap that has no keyword.
        key = key.length() == 0 ? null : key;
        page.setIsRefresh(true);
        page.setPage(0);
        page.setGcid(null);
        page.setKey(key);
        getData(flag);
    }

    public void initView() {
        IV_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnSearchClick(false);
            }
        });
        Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME actions can arrive with a null event, hence the null check before reading
                // the key code. Other actions return false, which leaves them to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    OnSearchClick(false);
                    handled = true;
                }
                return handled;
            }
        });
        cAdapter = new BrandClassAdapter(mContext);
        list_view.setAdapter(cAdapter);
        adapter = new BrandsAdapter(mContext);
        grid_view.setAdapter(adapter);
        try {
            // Only top-level categories (parent id "0"), ordered by gc_sort. Any database failure
            // is treated as having no categories.
            classes = db.findAll(Selector.from(GoodsClass.class).where("gc_parent_id", "=", "0").orderBy("gc_sort"));
        } catch (Exception e) {
            classes = null;
        }
        if (classes == null || classes.size() == 0)
            classes = new ArrayList<GoodsClass>();
        if (classes != null && classes.size() >= 0) {
            // A synthetic "all" entry with a null id is put at index 0 and selected. The caching
            // checks in getData compare the selected id against this entry.
            GoodsClass all = new GoodsClass();
            all.setGc_id(null);
            all.setGc_name("全部");
            all.setGc_parent_id("0");
            classes.add(0, all);
            cAdapter.setList(classes);
            cAdapter.setSelected(0);
            cAdapter.notifyDataSetChanged();
            try {
                // Cached brands are shown without a network call. Only an empty cache triggers a
                // fetch, with flag true so that its result may be cached.
                brands = db.findAll((Brand.class));
                if (brands != null && brands.size() > 0) {
                    adapter.setList(brands);
                    page.setPage(0);
                    adapter.notifyDataSetChanged();
                } else {
                    page.setGcid(cAdapter.getSelectedID());
                    getData(true);
                }
            } catch (Exception e) {
            }
        } else {
            list_view.setVisibility(View.GONE);
        }
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsFilter entity = new GoodsFilter();
                entity.isbrand = true;
                entity.atitle = adapter.getItem(position).getBrand_name();
                entity.afilter = adapter.getItem(position).getBrand_id();
                entity.shopid = shopid;
                // The filter is passed as JSON text, with the brand id and name taken from the
                // tapped grid item.
                BaseLib.GOTOActivity(mContext, GoodsActivity.class, new Gson().toJson(entity));
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cAdapter.setSelected(position);
                cAdapter.setSelected(position);
                // Picking a category drops any keyword and restarts from offset zero as a refresh,
                // so the grid is replaced rather than appended to.
                page.setGcid(cAdapter.getSelectedID());
                page.setIsRefresh(true);
                page.setKey(null);
                page.setPage(0);
                getData(true);
            }
        });
    }

    /**
     * flag allows the cache to be rewritten, which happens only for a refresh while the "all"
     * category is selected. The response must hold "result" and "error" keys. If either is
     * missing, getString throws inside the swallowed catch and the grid stays as it was.
     */
    public void getData(final Boolean flag) {
        baseBO.getBrands(null, page.getKey(), page.getPage(), page.getGcid())
                .setShowDlg(false)
                .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String res = json.getString("result");
                            String err = json.getString("error");
                            if (!"".equals(res)) {
                                List<Brand> list = new Gson().fromJson(res, new TypeToken<List<Brand>>() {
                                }.getType());
                                if (page.getIsRefresh()) {
                                    adapter.setList(list);
                                    // On a refresh the offset becomes the count received. For
                                    // example, 20 brands set it to 20, and a later append of 20
                                    // more moves it to 40.
                                    page.setPage(list.size());
                                    adapter.notifyDataSetChanged();
                                    // Only cache the brand list when the "all" class is selected
                                    Boolean saveflag = cAdapter.getSelectedID() == classes.get(0).getGc_id();
                                    if (flag && saveflag) {
                                        // The cache is replaced as a whole: old rows are deleted
                                        // first so that stale brands do not remain beside the new
                                        // list.
                                        db.deleteAll((Brand.class));
                                        db.saveAll(list);
                                    }
                                } else {
                                    // Appending keeps the current items and adds the new batch
                                    // after them, so the offset stays in step with the number of
                                    // items shown.
                                    adapter.AddList(list);
                                    page.setPage(page.getPage() + list.size());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty result string counts as "no brands". On a refresh the
                                // grid is emptied, and the cache is also cleared when the request
                                // was cacheable under the same rule as above.
                                Log.e("Brand_error", err);
                                if (page.getIsRefresh())
                                    nobrandsRefresh(flag && cAdapter.getSelectedID() == classes.get(0).getGc_id());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed request only shows a toast, leaving the grid, the offset and
                        // the cache as they were.
                        baseFunc.ShowMsgLT("信息获取失败!");
                    }
                })
                .invokeByGET();
    }

    /**
     * Clears the grid and resets the offset; an unfiltered result also empties the brand cache,
     * so the next start fetches again.
     */
    private void nobrandsRefresh(Boolean clearCache) {
        try {
            List<Brand> lst = new ArrayList<Brand>();
            // A fresh empty list is handed to the adapter rather than the current one being
            // cleared in place.
            adapter.setList(lst);
            page.setPage(0);
            adapter.notifyDataSetChanged();
            if (clearCache)
                db.deleteAll((Brand.class));
        } catch (Exception e) {
        }
    }

}
