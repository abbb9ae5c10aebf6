/*
 * Builds the add-friend screen. init sets the layout, registers the activity with fhapp, injects
 * the annotated views, hides the top-right button and sets the title. Each handled search row
 * builds a ComWebEntity whose id names the search field and whose content is the label, serializes
 * it to JSON with Gson, and hands that string to SearchFriendActivity through
 * BaseLib.GOTOActivity. The back button finishes the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*添加好友*/
public class AddFriendActivity extends BaseActivity {

    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
            ImageView comment;
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)//大标题
            TextView headTV;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_addfriend);
        fhapp.AddActivity(this);
        // ViewUtils.inject must run after setContentView, since it looks the annotated fields up
        // in the layout just set; comment and headTV are null until this call.
        ViewUtils.inject(this);
        comment.setVisibility(View.INVISIBLE);
        headTV.setText("添加好友");
    }

    @OnClick({R.id.LSearchByShop, R.id.LSearchByName, R.id.LSearchByCode})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.LSearchByShop:
                ComWebEntity byShopName = new ComWebEntity();
                byShopName.id="shop_name";
                byShopName.content = "按店铺名称搜索";
                // The field id ("shop_name") and its label travel together as one JSON string, so
                // SearchFriendActivity receives a single extra rather than two.
                BaseLib.GOTOActivity(mContext, SearchFriendActivity.class, new Gson().toJson(byShopName));
                break;
            case R.id.LSearchByName:
                ComWebEntity byMemberName = new ComWebEntity();
                byMemberName.id="member_name";
                byMemberName.content = "按用户名称搜索";
                BaseLib.GOTOActivity(mContext, SearchFriendActivity.class, new Gson().toJson(byMemberName));
                break;
        }
    }

    //---------------------button of back----------------
    @OnClick(parentId = R.id.comtop, value = R.id.backBtn)
    public void onbackBtn(View v) {
        finish();
    }

}
