/*
 * Edits an existing delivery address or creates a new one, then submits it to the server. init
 * parses the "VAL" intent extra as an Address, and addr stays null if the extra is missing or
 * unparseable. RefreshView then copies addr into the four fields and the city and area ids. The
 * region row opens AreaActivity1 for a result, and onActivityResult passes the pick to setArea,
 * which updates the ids and the region text. The header's right button runs docomment, which
 * validates, copies the fields into addr and calls setAddress. A successful reply saves the
 * address locally and closes the page.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Address;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 收货地址的添加和更改
 */
public class EditAddressActivity extends BaseActivity {

    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;// 左部btn
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;// 头部显示
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;// 右部btn
    @ViewInject(R.id.ed_receiver)
    EditText ed_receiver;
    @ViewInject(R.id.edphone)
    EditText edphone;
    @ViewInject(R.id.tvlocation)
    TextView tvlocation;
    @ViewInject(R.id.edlocdtl)
    EditText edlocdtl;
    /**
     * Null means a new address; docomment creates it at submit time.
     */
    private Address addr;
    /**
     * Set from the loaded address in RefreshView or from the area picker in setArea, and copied
     * into addr on submit. Both ids stay null if neither happened.
     */
    private String cityid;
    private String areaid;

    /**
     * Both header buttons share this handler and are told apart by view id.
     */
    @OnClick(parentId = R.id.comtop, value = {R.id.backBtn, R.id.comment})
    public void onTopClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:// 头部左边
                finish();
                break;
            case R.id.comment:// 头部右边 提交
                docomment();
                break;
            default:
                break;
        }

    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_editaddress);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        try {
            // getExtras() is null when no extras were passed. The resulting exception is caught
            // below and leaves addr null, which puts the page in create mode.
            String val = getIntent().getExtras().getString("VAL");
            Log.d("EditAddressActivity", "before:" + val);
            addr = new Gson().fromJson(val, Address.class);
            Log.d("EditAddressActivity", "after:" + new Gson().toJson(addr));
        } catch (Exception e) {
            addr = null;
        }
        initView();
    }

    @OnClick({R.id.Llocation})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.Llocation:
                selectArea();
                break;

            default:
                break;
        }
    }

    private void initView() {
        headTV.setText("收货地址");
        // The header's right button is reused as the finish/submit button.
        comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_finish);
        RefreshView();
    }

    private String mPageName = "编辑收货地址页面";

    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    private void docomment() {
        // Checks run in field order, and the first failure toasts, shakes that view for 700 ms and
        // returns, so only one problem is reported per tap.
        if (ed_receiver.getText().length() == 0) {
            baseFunc.ShowMsgST("收货人不能为空");
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_receiver);
            return;
        }
        // The length test short-circuits, so for example a 10-digit entry is rejected before
        // BaseLib.isMobileNO is called.
        if (edphone.getText().length() < 11
                || !BaseLib.isMobileNO(edphone.getText().toString())) {
            baseFunc.ShowMsgST("手机号码不正确");
            YoYo.with(Techniques.Shake).duration(700).playOn(edphone);
            return;
        }
        if (tvlocation.getText().length() == 0) {
            baseFunc.ShowMsgST("所在地区不能为空");
            YoYo.with(Techniques.Shake).duration(700).playOn(tvlocation);
            return;
        }
        if (edlocdtl.getText().length() == 0) {
            baseFunc.ShowMsgST("详细地址不能为空");
            YoYo.with(Techniques.Shake).duration(700).playOn(edlocdtl);
            return;
        }
        // A newly created address starts as not default ("0"). An edited one keeps its is_default.
        if (addr == null) {
            addr = new Address();
            addr.is_default = "0";
        }
        addr.true_name = ed_receiver.getText().toString();
        addr.mob_phone = edphone.getText().toString();
        addr.area_info = tvlocation.getText().toString();
        addr.address = edlocdtl.getText().toString();
        // These ids come from the last area pick, or else from the loaded address. They are not
        // derived from the area_info text.
        addr.city_id = cityid;
        addr.area_id = areaid;

        setAddress();

    }

    private void RefreshView() {
        // With no incoming address, the fields keep their layout defaults and the ids stay null.
        if (addr != null) {
            ed_receiver.setText(addr.true_name);
            edphone.setText(addr.mob_phone);
            tvlocation.setText(addr.area_info);
            edlocdtl.setText(addr.address);
            cityid = addr.city_id;
            areaid = addr.area_id;
        }
    }


    private void setAddress() {
        // docomment always sets addr before calling, so this guard only matters for other callers.
        if (addr != null) {
            Log.d("setAddress", new Gson().toJson(addr));
            baseBO.set_address(user.member_id, user.token, addr)
                    .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String res = json.getString("result");
                                String err = json.getString("error");
                                if (TextUtils.equals("0", err)) {
                                    // An address_id means an edit, so the local row is updated.
                                    // Without one, the server's result string is taken as the new
                                    // id before the first local save.
                                    if (addr.address_id != null) {
                                        db.saveOrUpdate(addr);
                                    } else {
                                        addr.address_id = res;
                                        db.save(addr);
                                    }
                                    baseFunc.ShowMsgST("信息提交成功!");
                                    finish();
                                } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                                    try {
                                        user.token = null;
                                        db.update(user);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    baseFunc.ShowMsgST("信息提交失败");
                                }
                            } catch (Exception e) {
                                // This also catches a failing local save after the server accepted
                                // the address, in which case the page stays open.
                                baseFunc.ShowMsgST("信息提交异常");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            baseFunc.ShowMsgST("信息提交异常");
                        }
                    }).invokeByPOST();
        }
    }

    private void selectArea() {
        // Request code 1 matches the case in onActivityResult.
        baseFunc.GOTOActivityForResult(AreaActivity1.class, "2", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a null Intent leaves the region and ids unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // 选择区域 返回[省,市,区]
                    setArea(data.getExtras().getString("provinceid"), data.getExtras()
                            .getString("provincename"), data.getExtras()
                            .getString("cityid"), data.getExtras().getString("cityname"), data
                            .getExtras().getString("areaid"), data.getExtras()
                            .getString("areaname"));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the city and area ids are kept. The text joins the three names with single spaces, so
     * "Guangdong", "Shenzhen" and "Nanshan" give "Guangdong Shenzhen Nanshan".
     */
    private void setArea(String provinceid, String provincename,
                         String cityid, String cityname, String areaid, String areaname) {
        this.cityid = cityid;
        this.areaid = areaid;
        String areainfo = provincename + " " + cityname + " " + areaname;
        tvlocation.setText(areainfo);
    }
}
