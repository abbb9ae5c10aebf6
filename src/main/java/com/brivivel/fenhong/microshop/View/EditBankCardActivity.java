/*
 * Binds a new bank card or edits an existing one for the signed-in member. init first sends the
 * member to MemberinfoActivity when uname_notExisit is set, then parses the "VAL" extra into
 * BankCards. A parsed card fills the form, switches the header to edit mode and keeps its card_id.
 * Otherwise the header reads as binding and card_id stays null. The bank row opens a picker dialog
 * over BaseVar.getBanks(), and the submit button validates the four fields and posts them with
 * card_id through baseBO.setBankCard, closing the page when the reply's error is "0".
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.BankCards;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.citypicker.ScrollerNumberPicker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改银行卡
 */
public class EditBankCardActivity extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;// 头部显示
    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;// 左部btn
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;// 右部btn
    @ViewInject(R.id.tv_bank)
    TextView tv_bank;
    @ViewInject(R.id.ed_bankuser)
    EditText ed_bankuser;
    @ViewInject(R.id.ed_idcardno)
    EditText ed_idcardno;
    @ViewInject(R.id.ed_cardno)
    EditText ed_cardno;
    private BankCards bankCards;
    /**
     * Passed unchanged to setBankCard, and null when no card came in with the Intent.
     */
    private String card_id = null;

    @OnClick(parentId = R.id.comtop, value = R.id.backBtn)
    public void onbackBtn(View view) {
        finish();
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.editbankcard);
        ViewUtils.inject(this);

        // The header's right button is hidden; submitting goes through btn_submit in the form.
        comment.setVisibility(View.INVISIBLE);
        // finish() only requests closing, so the rest of init still runs after the redirect.
        if (uname_notExisit) {
            baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
            baseFunc.GOTOActivity(MemberinfoActivity.class);
            finish();
        }
        try {
            String val = getIntent().getExtras().getString("VAL");
            // Reading card_id from a null bankCards throws, and the catch resets both fields to
            // null.
            bankCards = new Gson().fromJson(val, BankCards.class);
            card_id = bankCards.card_id;
        } catch (Exception e) {
            bankCards = null;
            card_id = null;
        }
        initView();
    }

    private String mPageName = "修改银行卡页面";

    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    private void initView() {
        if (bankCards != null) {
            tv_bank.setText(bankCards.bank_name);
            ed_bankuser.setText(bankCards.bank_user);
            ed_idcardno.setText(bankCards.id_card);
            ed_cardno.setText(bankCards.bank_no);
            headTV.setText("修改银行卡");
            // The bank is recognized as the Alipay entry by its drawable id from
            // BaseVar.getIdByName. The number field's hint then asks for an account instead of a
            // card number.
            if(BaseVar.getIdByName(bankCards.bank_name)==R.drawable.ic_zhifubao){
                ed_cardno.setHint("请输入支付宝账号");
            }else{
                ed_cardno.setHint("请输入卡号");
            }
        } else {
            headTV.setText("绑定银行卡");
        }
    }

    @OnClick({R.id.btn_submit, R.id.Lselect})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.Lselect:
                showSelect();
                break;
            case R.id.btn_submit:
                AddBankCard();
                break;
            default:
                break;
        }
    }

    private void showSelect(){
        // A new dialog and picker are built on every tap.
        final CustomeDialog cd = new CustomeDialog(mContext);
        View sv = View.inflate(mContext, R.layout.selectbanks, null);
        final ScrollerNumberPicker selectsCards = (ScrollerNumberPicker) sv.findViewById(R.id.selectsCards);
        selectsCards.setData(BaseVar.getBanks());
        // The picker always opens at index 0, not at the bank currently shown.
        selectsCards.setDefault(0);
        Button btn_submit = (Button) sv.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) sv.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bank.setText(selectsCards.getSelectedText());
                // Index 0 is given the account hint, matching the drawable-id test in initView.
                // Any other index gets the card-number hint.
                if(selectsCards.getSelected()==0){
                    ed_cardno.setHint("请输入支付宝账号");
                }else{
                    ed_cardno.setHint("请输入卡号");
                }
                cd.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd.dismiss();
            }
        });
        cd.setCustomeView(sv);
        cd.show();
    }

    private void AddBankCard() {
        String bank_user = ed_bankuser.getText().toString();
        String idcardno = ed_idcardno.getText().toString();
        String bank_name = tv_bank.getText().toString();
        String bank_no = ed_cardno.getText().toString();
        // Each failing check toasts, shakes the offending view for 700 ms and stops, so fields are
        // reported one at a time in form order.
        if (bank_user == null || bank_user.length() == 0) {
            baseFunc.ShowMsgST("持卡人姓名不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_bankuser);
            return;
        }
        if (idcardno == null || idcardno.length() == 0) {
            baseFunc.ShowMsgST("身份证号不能为空!");
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_idcardno);
            return;
        }
        if (bank_name == null || bank_name.length() == 0) {
            baseFunc.ShowMsgST("请选择开户行!");
            YoYo.with(Techniques.Shake).duration(700).playOn(tv_bank);
            return;
        }
        // The only check on the number is a minimum of 4 characters, so "123" is rejected and
        // "1234" passes.
        if (bank_no == null || bank_no.length() < 4) {
            baseFunc.ShowMsgST("很奇怪的银行卡!");
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_cardno);
            return;
        }
        // card_id rides along so that the same call serves both binding and editing.
        baseBO.setBankCard(user.member_id, user.member_name,
                bank_name, bank_no, bank_user, user.token, card_id, idcardno)
                .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String err = json.getString("error");
                            if (TextUtils.equals("0", err)) {
                                baseFunc.ShowMsgLT("提交成功");
                                finish();
                            } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                                try {
                                    user.token = null;
                                    db.update(user);
                                } catch (Exception e) {
                                }
                            } else {
                                // Any other error code is shown to the member exactly as the
                                // server sent it.
                                baseFunc.ShowMsgLT(err);
                            }
                        } catch (Exception e) {
                            // Unparseable JSON or a missing "error" key ends here.
                            baseFunc.ShowMsgLT("提交失败");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // The network layer's message is shown as-is and the form stays filled.
                        baseFunc.ShowMsgLT(msg);
                    }
                }).invokeByPOST();
    }
}
