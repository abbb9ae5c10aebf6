/*
 * Runs the first step of merchant sign-up: it shows the company qualification details, lets the
 * user edit them, and submits them before opening step two. On start the form is disabled while
 * company_info loads the saved record. RefreshView then fills the text views and the two image
 * views. Tapping a row opens an editor or area picker for a result. onActivityResult routes each
 * request code to its text view and to a company_info_save call that sends only that one field.
 * Licence and ID images come from the gallery or camera and are uploaded. Their returned URLs are
 * kept as view tags, and gotonext reads those tags to decide whether each image is present.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.ypyun.UpYunUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Companyinfo;
import com.brivivel.fenhong.microshop.Model.MerchantinEdit;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.OpenFile;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.ActionSheet;

import java.io.File;

import org.json.JSONObject;

public class MerchantinStep1Activity extends BaseFragmentActivity
{
    /**
     * Views are bound by xUtils injection in init. The two with parentId are looked up inside the
     * shared header bar rather than the page body.
     */
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;

    @ViewInject(R.id.tv_company)
    TextView tv_company;
    @ViewInject(R.id.tv_area)
    TextView tv_area;
    @ViewInject(R.id.tv_addrdtl)
    TextView tv_addrdtl;
    @ViewInject(R.id.tv_contact)
    TextView tv_contact;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_eml)
    TextView tv_eml;
    /**
     * Its tag holds the uploaded licence image URL. A null tag is what gotonext treats as "not
     * uploaded yet".
     */
    @ViewInject(R.id.iv_license)
    ImageView iv_license;
    @ViewInject(R.id.tv_card)
    TextView tv_card;
    /**
     * Its tag holds the uploaded ID image URL and is checked the same way as iv_license.
     */
    @ViewInject(R.id.iv_legal)
    ImageView iv_legal;
    @ViewInject(R.id.ck)
    CheckBox ck;
    /**
     * This group is disabled until the initial company_info request finishes, whether it succeeds
     * or fails.
     */
    @ViewInject(R.id.LHold)
    LinearLayout LHold;
    @ViewInject(R.id.iv_upload1)
    ImageView iv_upload1;
    @ViewInject(R.id.iv_upload2)
    ImageView iv_upload2;
    /**
     * Set by showActionSheet when the camera is chosen and read back in onActivityResult for
     * request 9 or 16. If it is null at that point, the photo result is ignored.
     */
    private File cameraFile;

    private BaseBO_M baseBO_M;

    /**
     * Handles the header bar buttons. The comment button is made invisible in initView and its
     * case does nothing.
     */
    @OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
    public void onbackBtn(View view)
    {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment:
                break;
        }
    }

    /**
     * setContentView must come before ViewUtils.inject, which looks the annotated views up in that
     * layout. baseBO_M must exist before initView, because getinfo uses it straight away.
     */
    @Override
    public void init()
    {
        super.init();
        setContentView(R.layout.activity_merchantin_step1);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        baseBO_M = new BaseBO_M(mContext);

        initView();
    }

    private void initView()
    {
        headTV.setText("公司资质信息");
        comment.setVisibility(View.INVISIBLE);
        BaseLib.EnableViewGroup(LHold, false);
        bUtils.configDefaultLoadingImage(R.drawable.loading_img);
        getinfo();
    }

    /**
     * GETs the member's company record. Both callbacks re-enable LHold so the form never stays
     * locked. A reply whose "error" field is not "0", or which cannot be parsed, shows the same
     * network-failure message.
     */
    private void getinfo()
    {
        baseBO_M.company_info(user.member_id).setCallBack(new WebServiceUtil_M.WebServiceCallBack() {

            @Override
            public void onSuccess(String result)
            {
                BaseLib.EnableViewGroup(LHold, true);
                try {
                    JSONObject json = new JSONObject(result);
                    // Read before the error check, so a reply missing "result" throws and falls
                    // into the catch branch.
                    String res = json.getString("result");
                    if (TextUtils.equals(json.getString("error"), "0")) {
                        checkStep(res);
                    } else {
                        baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
                    }
                } catch (Exception e) {
                    baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
                }
            }

            @Override
            public void onError(String msg)
            {
                BaseLib.EnableViewGroup(LHold, true);
                baseFunc.ShowMsgST("信息获取失败,请检查你的网络!");
            }
        }).invokeByGET();
    }

    /**
     * Fills the form only when the result JSON contains the business_licence_number_electronic
     * key. A result without it, or one that is not valid JSON, leaves the form empty with no
     * message.
     */
    private void checkStep(String result)
    {
        if (result == null)
            baseFunc.ShowMsgST("信息错误!");
        else {
            Boolean chkcmp = false;
            try {
                JSONObject json = new JSONObject(result);
                chkcmp = json.has("business_licence_number_electronic");
            } catch (Exception e) {
            }

            if (chkcmp == true) {
                // Gson maps the same JSON onto Companyinfo. A null mapping prompts the user to
                // complete the company details.
                Companyinfo cmpinfo = new Gson().fromJson(result, Companyinfo.class);
                if (cmpinfo != null)
                    RefreshView(cmpinfo);
                else
                    baseFunc.ShowMsgST("请完善公司资质信息!");
            }
        }
    }

    /**
     * Text fields are set straight from the model. Each image is shown and tagged only when its
     * value matches Patterns.WEB_URL, so an empty or malformed value leaves the image hidden and
     * its tag null. gotonext will then ask for an upload.
     */
    private void RefreshView(Companyinfo info)
    {
        if (info != null) {
            tv_company.setText(info.company_name);
            tv_area.setText(info.company_address);
            tv_addrdtl.setText(info.company_address_detail);
            tv_contact.setText(info.contacts_name);
            tv_phone.setText(info.contacts_phone);
            tv_eml.setText(info.contacts_email);
            tv_card.setText(info.identity_code);
            if (info.business_licence_number_electronic != null && Patterns.WEB_URL.matcher(info.business_licence_number_electronic).matches()) {
                iv_license.setVisibility(View.VISIBLE);
                bUtils.display(iv_license, info.business_licence_number_electronic);
                iv_license.setTag(info.business_licence_number_electronic);
                Log.d("iv_license", info.business_licence_number_electronic);
            }
            if (info.identity_code_electronic != null && Patterns.WEB_URL.matcher(info.identity_code_electronic).matches()) {
                iv_legal.setVisibility(View.VISIBLE);
                bUtils.display(iv_legal, info.identity_code_electronic);
                iv_legal.setTag(info.identity_code_electronic);
                Log.d("iv_legal", info.identity_code_electronic);
            }
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. For example, if the
     * agreement is ticked and the company name is empty, only the name message appears and the
     * name view shakes. For missing images the upload button bounces rather than the image, which
     * may be hidden. Only when every check passes does Confirm run.
     */
    private void gotonext()
    {
        if (!ck.isChecked())
            baseFunc.ShowMsgST("请阅读并同意入驻协议!");
        else if (tv_company.getText().length() == 0) {
            baseFunc.ShowMsgST("公司名称不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_company);
        } else if (tv_area.getText().length() == 0) {
            baseFunc.ShowMsgST("公司所在地不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_area);
        } else if (tv_addrdtl.getText().length() == 0) {
            baseFunc.ShowMsgST("公司详细地址不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_addrdtl);
        } else if (tv_contact.getText().length() == 0) {
            baseFunc.ShowMsgST("联系人姓名不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_contact);
        } else if (tv_phone.getText().length() == 0) {
            baseFunc.ShowMsgST("联系人电话不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_phone);
        } else if (tv_eml.getText().length() == 0) {
            baseFunc.ShowMsgST("联系人邮箱不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_eml);
        } else if (iv_license.getTag() == null) {
            baseFunc.ShowMsgST("请上传营业执照电子版!");
            YoYo.with(Techniques.Bounce).duration(700).playOn(iv_upload1);
        } else if (tv_card.getText().length() == 0) {
            baseFunc.ShowMsgST("身份证号不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_card);
        } else if (iv_legal.getTag() == null) {
            baseFunc.ShowMsgST("请上传身份证电子版!");
            YoYo.with(Techniques.Bounce).duration(700).playOn(iv_upload2);
        } else
            Confirm();
    }

    /**
     * The dialog warns that the details cannot be changed afterwards. Only the confirm button
     * reaches company_info_submit; cancel just closes the dialog.
     */
    private void Confirm()
    {
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示")
                .setContentText("信息一旦确定不可修改，你确定吗?")
                .setConfirmText("确定")
                .setCancelText("取消")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismiss();
                        company_info_submit();
                    }
                }).show();
    }

    /**
     * POSTs the final submission. On error "0" it opens step two and finishes this screen, so back
     * does not return here. For any other code, chkToken(err) is consulted, and the generic
     * failure message shows only when chkToken returns false.
     */
    private void company_info_submit()
    {
        baseBO_M.company_info_submit(user.member_id, user.token).setCallBack(new WebServiceUtil_M.WebServiceCallBack() {

            @Override
            public void onSuccess(String result)
            {
                try {
                    JSONObject json = new JSONObject(result);
                    String err = json.getString("error");
                    if (TextUtils.equals("0", err)) {
                        baseFunc.ShowMsgST("提交成功!");
                        baseFunc.GOTOActivity(MerchantinStep2Activity.class);
                        finish();
                    } else if (!chkToken(err))
                        baseFunc.ShowMsgST("信息提交失败,请重试!");
                } catch (Exception e) {
                    baseFunc.ShowMsgST("信息提交失败,请重试!");
                }
            }

            @Override
            public void onError(String msg)
            {
                baseFunc.ShowMsgST("信息提交失败,请重试!");
            }
        }).invokeByPOST();
    }

    /**
     * Each editor row sends a MerchantinEdit as JSON and uses its type as the request code. That
     * type must match the case number in onActivityResult that stores the returned "VAL". For
     * example, the phone row uses type 4, so its result updates tv_phone and the contacts_phone
     * slot.
     */
    @OnClick({ R.id.Lcompany, R.id.Larea, R.id.Lcontact, R.id.Lphone, R.id.Leml, R.id.LAddrdtl, R.id.iv_upload2, R.id.iv_upload1, R.id.tv_policy, R.id.Lcard, R.id.iv_legal, R.id.iv_license, R.id.btn_next })
    public void onViewClick(View view)
    {
        switch (view.getId()) {
            case R.id.tv_policy:
                ComWebEntity entity = new ComWebEntity();
                entity.title = "入驻协议";
                entity.url = "http://www.shop.example/shop/index.php?act=index_news_wap&id=178&f=android";
                BaseLib.GOTOActivity(mContext, NormalWeb.class, new Gson().toJson(entity));
                break;

            case R.id.Lcompany: {
                MerchantinEdit me = new MerchantinEdit();
                me.edtkind = InputType.TYPE_CLASS_TEXT;
                me.edtvalue = tv_company.getText().toString();
                me.title = "编辑公司名称";
                me.hint = "请输入公司名称";
                me.type = 1;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.Larea:
                // The area picker uses request 17, which onActivityResult handles separately
                // because it returns province, city, area and province id instead of "VAL".
                baseFunc.GOTOActivityForResult(AreaActivity1.class, "0", 17);
                break;

            case R.id.LAddrdtl: {
                MerchantinEdit me = new MerchantinEdit();
                me.edtkind = InputType.TYPE_CLASS_TEXT;
                me.edtvalue = tv_addrdtl.getText().toString();
                me.title = "编辑公司详细地址";
                me.hint = "请输入公司详细地址";
                me.type = 2;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.Lcontact: {
                MerchantinEdit me = new MerchantinEdit();
                me.edtkind = InputType.TYPE_CLASS_TEXT;
                me.edtvalue = tv_contact.getText().toString();
                me.title = "编辑联系人姓名";
                me.hint = "请输入联系人姓名";
                me.type = 3;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.Lphone: {
                MerchantinEdit me = new MerchantinEdit();
                me.edtkind = InputType.TYPE_CLASS_PHONE;
                me.edtvalue = tv_phone.getText().toString();
                me.title = "编辑联系人电话";
                me.hint = "请输入联系人电话";
                me.type = 4;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.Leml: {
                MerchantinEdit me = new MerchantinEdit();
                // Combines the text class with the email variation flag so the editor shows an
                // email keyboard.
                me.edtkind = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                me.edtvalue = tv_eml.getText().toString();
                me.title = "编辑电子邮箱";
                me.hint = "请输入电子邮箱";
                me.type = 5;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.Lcard: {
                MerchantinEdit me = new MerchantinEdit();
                me.edtkind = InputType.TYPE_CLASS_TEXT;
                me.edtvalue = tv_card.getText().toString();
                me.title = "编辑身份证号";
                me.hint = "请输入身份证号";
                // The ID number uses 8, because 6 and 7 are taken by the gallery picks for the two
                // images.
                me.type = 8;
                baseFunc.GOTOActivityForResult(MerchantinEditActivity.class, new Gson().toJson(me), me.type);
            }
                break;

            case R.id.iv_upload1:
                // Request 6 marks the licence image. showActionSheet maps it to gallery request 6
                // or camera request 9.
                showActionSheet(6);
                break;

            case R.id.iv_upload2:
                // Request 7 marks the ID image, mapped to gallery request 7 or camera request 16.
                showActionSheet(7);
                break;

            // Opens the disk-cached copy of the tagged image in an external viewer. If the image
            // has no tag or no cached file, the tap does nothing.
            case R.id.iv_license:
                if (iv_license.getTag() != null) {
                    File cache = bUtils.getBitmapFileFromDiskCache(iv_license.getTag().toString());
                    if (cache != null) {
                        Intent i = OpenFile.getImageFileIntent(cache.getPath());
                        startActivity(i);
                    }
                }
                break;

            case R.id.iv_legal:
                if (iv_legal.getTag() != null) {
                    File cache = bUtils.getBitmapFileFromDiskCache(iv_legal.getTag().toString());
                    if (cache != null) {
                        Intent ii = OpenFile.getImageFileIntent(cache.getPath());
                        startActivity(ii);
                    }
                }
                break;

            case R.id.btn_next:
                gotonext();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 9 and 16 are the camera requests for the licence and the ID card
        if ((requestCode == 9 || requestCode == 16) && resultCode == RESULT_OK) {
            if (cameraFile != null) {
                if (requestCode == 9)
                    upload(cameraFile.getPath(), iv_license);
                else if (requestCode == 16)
                    upload(cameraFile.getPath(), iv_legal);
            }
        } else {
            // Requests 6, 7 and 17 carry no "VAL" extra, so val stays empty for them. Reading it
            // for those codes could dereference missing extras.
            if (resultCode == RESULT_OK && data != null) {
                String val = "";
                if (requestCode != 6 && requestCode != 7 && requestCode != 17)
                    val = data.getExtras().getString("VAL");
                switch (requestCode) {
                    case 1:
                        tv_company.setText(val);
                        // company_info_save sends only the non-null argument, so each edit updates
                        // one server field. Argument positions must follow the parameter order:
                        // here the first slot is company_name.
                        company_info_save(val, null, null, null, null, null, null, null, null, null);
                        break;
                    case 2:
                        tv_addrdtl.setText(val);
                        company_info_save(null, null, null, val, null, null, null, null, null, null);
                        break;
                    case 3:
                        tv_contact.setText(val);
                        company_info_save(null, null, null, null, val, null, null, null, null, null);
                        break;
                    case 4:
                        tv_phone.setText(val);
                        company_info_save(null, null, null, null, null, val, null, null, null, null);
                        break;
                    case 5:
                        tv_eml.setText(val);
                        company_info_save(null, null, null, null, null, null, val, null, null, null);
                        break;
                    case 6: {
                        // The gallery returns a content Uri. BaseLib.getPhotoPath turns it into a
                        // file path for the uploader.
                        Uri uri = data.getData();
                        String photoPath = BaseLib.getPhotoPath(mContext, uri);
                        upload(photoPath, iv_license);
                        break;
                    }
                    case 7: {
                        Uri uri = data.getData();
                        String photoPath = BaseLib.getPhotoPath(mContext, uri);
                        upload(photoPath, iv_legal);
                        break;
                    }
                    case 8:
                        tv_card.setText(val);
                        // The ID number goes in the ninth slot, identity_code, not in the tenth,
                        // which holds the ID image URL.
                        company_info_save(null, null, null, null, null, null, null, null, val, null);
                        break;
                    case 17:
                        setArea(data.getExtras().getString("provincename"), data.getExtras().getString("cityname"), data.getExtras().getString("areaname"), data.getExtras().getString("provinceid"));
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the file and, on success, shows the returned URL in the given view. The view passed
     * in decides which server field is saved: iv_legal fills the tenth slot, iv_license the
     * eighth.
     */
    private void upload(String path, final ImageView iv)
    {
        new UpYunUtil(mContext, user.member_id).setUploadFile(path).setOnUploaded(new UpYunUtil.OnUploaded() {

            @Override
            public void onSuccess(String result)
            {
                // The cache entry for the returned address is cleared before display so the new
                // picture is loaded rather than an older cached one.
                bUtils.clearCache(result);
                iv.setVisibility(View.VISIBLE);
                bUtils.display(iv, result);
                if (iv == iv_legal)
                    company_info_save(null, null, null, null, null, null, null, null, null, result);
                if (iv == iv_license)
                    company_info_save(null, null, null, null, null, null, null, result, null, null);
                // The tag is set only after a successful upload. A failed upload leaves any
                // earlier tag, and so gotonext's check, unchanged.
                iv.setTag(result);
            }

            @Override
            public void onError(String result)
            {
                baseFunc.ShowMsgST("上传失败,请重试!");
            }
        }).upload();
    }

    /**
     * Joins the names with single spaces for display and storage. For example, "A", "B", "C"
     * become "A B C". The province id travels separately in the second slot.
     */
    private void setArea(String province, String city, String area, String provinceid)
    {
        String areainfo = province + " " + city + " " + area;
        tv_area.setText(areainfo);
        company_info_save(null, provinceid, areainfo, null, null, null, null, null, null, null);
    }

    /**
     * Shared partial-update call. Each caller passes exactly one non-null value and nulls
     * elsewhere. Every successful save shows a toast. A non-zero error defers to chkToken before
     * the generic failure message appears.
     */
    private void company_info_save(String company_name, String province_id, String company_address, String company_address_detail, String contacts_name, String contacts_phone, String contacts_email, String business_licence_number_electronic, String identity_code,
                                   String identity_code_electronic)
    {
        baseBO_M.company_info_save(user.member_id, user.token, company_name, province_id, company_address, company_address_detail, contacts_name, contacts_phone, contacts_email, business_licence_number_electronic, identity_code, identity_code_electronic).setCallBack(
                new WebServiceUtil_M.WebServiceCallBack() {

                    @Override
                    public void onSuccess(String result)
                    {
                        try {
                            JSONObject json = new JSONObject(result);
                            String err = json.getString("error");
                            if (TextUtils.equals(err, "0")) {
                                baseFunc.ShowMsgST("更新成功!");
                            } else if (!chkToken(err))
                                baseFunc.ShowMsgST("更新失败,请重试!");
                        } catch (Exception e) {
                            baseFunc.ShowMsgST("更新失败,请重试!");
                        }
                    }

                    @Override
                    public void onError(String msg)
                    {
                        baseFunc.ShowMsgST("更新失败,请重试!");
                    }

                }).invokeByPOST();
    }

    /**
     * The request code passed in is kept by the listener. Index 0 opens the gallery with that same
     * code (6 or 7). Index 1 starts the camera with 9 or 16 and keeps the target file in
     * cameraFile.
     */
    private void showActionSheet(final int request)
    {
        // The theme is applied before the builder is created so the action sheet picks up its
        // style.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.Builder builder = new ActionSheet.Builder(this,
                getSupportFragmentManager());
        builder.setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选取", "拍照")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel)
                    {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index)
                    {
                        switch (index) {
                            case 0:
                                baseFunc.SelectFile("image/*", request);
                                break;
                            case 1:
                                if (request == 6)
                                    cameraFile = BaseLib.takeCamera(MerchantinStep1Activity.this, 9);
                                else if (request == 7)
                                    cameraFile = BaseLib.takeCamera(MerchantinStep1Activity.this, 16);
                                break;
                        }
                    }
                }).setCancelableOnTouchOutside(true);
        builder.show();
    }
}
