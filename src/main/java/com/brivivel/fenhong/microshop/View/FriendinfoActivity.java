/*
 * Shows one shop member's profile (avatar, shop name, member id and name, scope, WeChat and QQ)
 * from JSON passed to it. init inflates the layout, injects views, parses the "VAL" extra into a
 * Shoper and then fills the views from it. If reading the extra throws, an empty Shoper is used so
 * the views show blanks.
 */
package com.brivivel.fenhong.microshop.View;

import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Shoper;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.CircleImageView;

public class FriendinfoActivity extends BaseActivity {

    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;
    @OnClick(parentId = R.id.comtop,value = {R.id.backBtn,R.id.comment})
    public  void  onbackBtn(View v){
        switch (v.getId()){
            case R.id.backBtn:finish();break;
            // The header's right-hand icon is hidden on this screen, so its click does nothing.
            case R.id.comment:break;
        }
    }
    @ViewInject(R.id.profile_image)
    CircleImageView profile_image;
    @ViewInject(R.id.tv_shopname)
    TextView tv_shopname;
    @ViewInject(R.id.tv_meemberid)
    TextView tv_meemberid;
    @ViewInject(R.id.tv_shopscope)
    TextView tv_shopscope;
    @ViewInject(R.id.tv_membername)
    TextView tv_membername;
    @ViewInject(R.id.tv_weixin)
    TextView tv_weixin;
    @ViewInject(R.id.tv_qq)
    TextView tv_qq;
    //好友资料
    private Shoper shoper;
    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_friendinfo);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        try{
            // getExtras() or parsing can throw when the extra is missing or malformed; the catch
            // falls back to an empty Shoper.
            shoper = new Gson().fromJson(getIntent().getExtras().getString("VAL"),Shoper.class);
        }catch (Exception e){
            shoper = new Shoper();
        }
        // initView reads shoper, so it has to run after the parse above.
        initView();
    }
    @OnClick({R.id.btn_addfriend})
    public  void  onViewClick(View v){
        switch (v.getId()){
        }
    }
    /**
     * The avatar loads from shop_logo only when it is non-null and matches the Android web URL
     * pattern. Otherwise a fixed default portrait is displayed, so a blank or malformed logo never
     * reaches the image loader.
     */
    private void initView(){
        // INVISIBLE rather than GONE keeps the icon's space, leaving the header layout unchanged.
        comment.setVisibility(View.INVISIBLE);
        headTV.setText("详细资料");
        //头像
        if(shoper.shop_logo != null && Patterns.WEB_URL.matcher(shoper.shop_logo).matches())
            bUtils.display(profile_image,shoper.shop_logo);
        else
            bUtils.display(profile_image,"http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
        tv_shopname.setText(shoper.shop_name);
        tv_meemberid.setText(shoper.member_id);
        tv_membername.setText(shoper.member_name);
        tv_shopscope.setText(shoper.shop_scope);
        tv_weixin.setText(shoper.member_wx);
        tv_qq.setText(shoper.shop_qq);
    }

}
