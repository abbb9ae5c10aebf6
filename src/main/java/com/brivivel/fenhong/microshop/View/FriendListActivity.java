/*
 * Shows the signed-in user's friends from the local database in a pullable tree list and lets the
 * user filter them by member or shop name. init inflates the layout and injects views. Each
 * onResume then reloads the rows (initData) and rebuilds the adapters and listeners (initView).
 * Typing in the search box runs SearchList on every change and swaps the tree list for the result
 * list while the box holds text. Tapping a friend opens FriendDetailActivity with that friend's
 * data as JSON. RefreshList lets code holding this instance reload the rows after the database
 * changes.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.FriendsAdapter;
import com.brivivel.fenhong.microshop.View.adapter.SearchFriendAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableIphoneTreeView;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseActivity {

    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;

    /**
     * The back button finishes this screen; the header's right-hand icon, made visible in
     * initView, opens AddFriendActivity.
     */
    @OnClick(parentId = R.id.comtop,value = {R.id.backBtn,R.id.comment})
    public  void  onbackBtn(View v){
        switch (v.getId()){
            case R.id.backBtn:finish();break;
            case R.id.comment:baseFunc.GOTOActivity(AddFriendActivity.class);break;
        }
    }

    @ViewInject(R.id.content_view)
    PullableIphoneTreeView content_view;//列表
    private FriendsAdapter adapter = null;
    /**
     * Rows for the tree list, filled by initData and RefreshList from the friends table filtered
     * to the current user.
     */
    private List<Friends> list = new ArrayList<Friends>();

    @ViewInject(R.id.LSearch)
    LinearLayout LSearch;
    @ViewInject(R.id.Ed_Key)
    EditText Ed_Key;
    @ViewInject(R.id.IV_Search)
    ImageView IV_Search;
    @OnClick({R.id.IV_Search})
    public  void  onViewClick(View v){
        switch (v.getId()){
            case R.id.IV_Search:
                // An empty box does not trigger a search, so the last results stay as they were.
                if (Ed_Key.length() > 0) {
                    SearchList(Ed_Key.getText().toString());
                }
            break;
        }
    }
    @ViewInject(R.id.search_content_view)
    PullableSwipeMenuListView search_content_view;//搜索结果
    private SearchFriendAdapter searchadapter;
    /**
     * Passed unchanged to both onPageStart and onPageEnd so the analytics agent pairs the two
     * calls as one page visit.
     */
    private String mPageName = "\u597d\u53cb\u5217\u8868\u9875\u9762";

    @Override
    public void init() {
        super.init();
        // ViewUtils.inject below must run after setContentView, because the injected fields are
        // looked up in this inflated layout.
        setContentView(R.layout.activity_friendlist);
        fhapp.AddActivity(this);
        // Stores this instance on the application object so other code can reach it, for example
        // to call RefreshList.
        fhapp.friendlistActivity = this;
        ViewUtils.inject(this);
    }

    private void initData(){
        try {
            // Any query exception is treated as having no friends rather than crashing the screen.
            list = db.findAll(Selector.from(Friends.class).where("mymember_id", "=", user.member_id));
        }catch (Exception e){
            list = new ArrayList<Friends>();
        }
        // With no cached rows, it asks the application object to load friends; the list shown now
        // stays empty until RefreshList runs.
        if(list == null || list.size() == 0){
            //重新初始化好友
            fhapp.getFriends(mContext);
        }
    }

    @Override
    protected void onResume() {
        //友盟录入统计
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
        // initData runs first because initView copies list into a new adapter.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        //友盟录入统计
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    /**
     * Reloads from the database and pushes the rows into the existing adapter, so initView must
     * have run first; when nothing is found, the adapter keeps its current rows.
     */
    public void RefreshList(){
        try {
            list = db.findAll(Selector.from(Friends.class).where("mymember_id", "=", user.member_id));
        }catch (Exception e){
            list = new ArrayList<Friends>();
        }
        if(list != null && list.size() > 0) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Runs on every resume, so a new FriendsAdapter and new listeners replace the previous ones
     * each time.
     */
    public void initView() {
        headTV.setText("好友列表");
        comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_addf);
        View headView = View.inflate(mContext, R.layout.contact_buddy_list_group, null);
        content_view.setHeaderView(headView);
        content_view.setGroupIndicator(null);
        adapter = new FriendsAdapter(mContext);
        if (list != null && list.size() > 0) {
            adapter.setList(list);
        }
        content_view.setAdapter(adapter);
        //点击好友进入好友详情
        content_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // The child row is copied into a SearchFriend with the shop logo as avatar, the
                // same mapping SearchList uses. Its JSON becomes the id of a ComWebEntity, whose
                // JSON is then passed on, so the detail screen gets JSON nested inside JSON.
                // Returning false leaves the click unconsumed.
                Friends f = adapter.getChild(groupPosition,childPosition);
                SearchFriend sf = new SearchFriend();
                sf.member_id = f.getMember_id();
                sf.member_name = f.getMember_name();
                sf.member_avatar = f.getShop_logo();
                sf.shop_name = f.getShop_name();
                sf.shop_scope = f.getShop_scope();
                ComWebEntity w = new ComWebEntity();
                w.id = new Gson().toJson(sf);
                BaseLib.GOTOActivity(mContext,FriendDetailActivity.class,new Gson().toJson(w));
                return false;
            }
        });
        searchadapter = new SearchFriendAdapter(mContext);
        search_content_view.setAdapter(searchadapter);
        Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int  actionId, KeyEvent event) {
                // Either the IME send action or a hardware Enter key triggers a search; true
                // consumes the event even when the box is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event
                        .getKeyCode())) {
                    if (Ed_Key.length() > 0) {
                        SearchList(Ed_Key.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        Ed_Key.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on each keystroke. Typing "a" then "ab" runs two queries, and the
                // second replaces the results of the first.
                if(Ed_Key.length() > 0){
                    SearchList(Ed_Key.getText().toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A length of 0 puts the friend tree back in view; the search adapter keeps its
                // old results while hidden.
                if(Ed_Key.length() > 0){
                    content_view.setVisibility(View.GONE);
                    search_content_view.setVisibility(View.VISIBLE);
                }else {
                    content_view.setVisibility(View.VISIBLE);
                    search_content_view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the search adapter with the current user's friends whose member name or shop name
     * contains the key; the shop logo is used as the avatar.
     */
    private void SearchList(String  key){
        // The key is wrapped as %key% for SQL LIKE, so "ab" matches "cab" or "abc". Exceptions are
        // swallowed and the previous results remain.
        try{
            //查询好友表中会员名或店铺名匹配的内容
            List<Friends> flist = db.findAll(Selector.from(Friends.class).where("mymember_id", "=", user.member_id).and("member_name", "like","%"+key+"%")
                    .or("mymember_id", "=", user.member_id).and("shop_name","like","%"+key+"%"));
            if(flist != null){
                List<SearchFriend> sflist = new ArrayList<SearchFriend>();
                for(int i=0;i<flist.size();i++){
                    SearchFriend sf = new SearchFriend();
                    sf.member_id = flist.get(i).getMember_id();
                    sf.member_name = flist.get(i).getMember_name();
                    sf.member_avatar = flist.get(i).getShop_logo();
                    sf.shop_name = flist.get(i).getShop_name();
                    sf.shop_scope = flist.get(i).getShop_scope();
                    sflist.add(sf);
                }
                // Only a non-null query result replaces the adapter contents; an empty list clears
                // the shown results.
                searchadapter.setList(sflist);
                searchadapter.notifyDataSetChanged();
            }
        }catch (Exception e){
        }
    }

}
