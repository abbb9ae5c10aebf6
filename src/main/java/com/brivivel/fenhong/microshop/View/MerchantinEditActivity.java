/*
 * Edits one text value, set up by a MerchantinEdit passed as JSON in the VAL extra: title,
 * starting text, input type, hint, optional tips and a type code that picks the checks. If the
 * extra is missing or fails to parse, the screen closes at once. The finish button checks the text
 * against its type and, when it passes, returns it in VAL with RESULT_OK and finishes.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinEdit;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MerchantinEditActivity extends BaseActivity
{

    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(R.id.ed_content)
    EditText ed_content;
    @ViewInject(R.id.tv_tips)
    TextView tv_tips;

    @OnClick(parentId = R.id.comtop, value = {R.id.backBtn, R.id.headTV, R.id.comment})
    public void onbackBtn(View view)
    {
        switch (view.getId())
        {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment:
                docomment();
            case R.id.headTV:
                break;
        }
    }

    private MerchantinEdit me;

    @Override
    public void init()
    {
        super.init();
        setContentView(R.layout.activity_edit_tips);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        initView();
    }


    private void initView()
    {
        try
        {
            // Any failure, including a missing extras bundle, leaves me null, and the check below
            // then ends the screen.
            this.me = new Gson().fromJson(getIntent().getExtras().getString("VAL"), MerchantinEdit.class);
        } catch (Exception e)
        {
            this.me = null;
        }
        if (this.me == null)
        {
            finish();
            return;
        }
        headTV.setText(me.title);
        ed_content.setText(me.edtvalue);
        // edtkind is used as an InputType value, so the caller chooses the keyboard.
        ed_content.setInputType(me.edtkind);
        ed_content.setHint(me.hint);
        // Type 8 caps input at 18 characters and docomment requires at least 15, so an accepted
        // value is 15 to 18 characters long.
        if (me.type == 8)
        {
            InputFilter[] filters = {new InputFilter.LengthFilter(18)};
            ed_content.setFilters(filters);
        }
        // Null tips hides the tip line; an empty string still shows it, blank.
        if (me.tips != null)
        {
            tv_tips.setText(me.tips);
        } else
        {
            tv_tips.setVisibility(View.GONE);
        }
        comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_finish);

    }

    private void docomment()
    {
        // Checks run in order and stop at the first failure. Empty text shows the hint as the
        // message; after that, type 4 must pass isMobileNO, type 5 must pass isEmail and type 8
        // the length check. Other types only need non-empty text.
        if (ed_content.getText().length() == 0)
        {
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_content);
            baseFunc.ShowMsgST(me.hint);
        } else if (me.type == 4 && !BaseLib.isMobileNO(ed_content.getText().toString()))
        {
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_content);
            baseFunc.ShowMsgST("联系方式格式不正确!");
        } else if (me.type == 5 && !BaseLib.isEmail(ed_content.getText().toString()))
        {
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_content);
            baseFunc.ShowMsgST("邮箱格式不正确!");
        } else if (me.type == 8 && ed_content.getText().length() < 15)
        {
            YoYo.with(Techniques.Shake).duration(700).playOn(ed_content);
            baseFunc.ShowMsgST("身份证格式不正确!");
        } else
        {
            // The result Intent carries the text in VAL for the caller's onActivityResult.
            Intent data = new Intent(mContext, MerchantinStep1Activity.class);
            data.putExtra("VAL", ed_content.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
