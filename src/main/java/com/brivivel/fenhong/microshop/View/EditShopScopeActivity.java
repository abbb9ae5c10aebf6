/*
 * Edits the shop's recommendation line and returns it to the caller. init reads the current text
 * from the "VAL" extra. initView then fills the editor, wires a 50-character counter and loads
 * suggested lines from the server into a list; tapping a line copies it into the editor. The
 * finish icon puts the text into an Intent under "VAL" and ends with RESULT_OK, and the change
 * button reloads the suggestions.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.AreaInfo;
import com.brivivel.fenhong.microshop.Model.Scope;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.TextLineAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditShopScopeActivity extends BaseActivity{

	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn) ImageView backBtn;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment) ImageView comment;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV) TextView headTV;
	@ViewInject(R.id.LVSCOPE) ListView LVSCOPE;
	@ViewInject(R.id.tv_calculate) TextView tv_calculate;
	@ViewInject(R.id.edscope) EditText edscope;
	private TextLineAdapter adapter;
	/**
	 * Text passed in by the caller under "VAL"; it stays null when the extra is absent.
	 */
	private String ascope;
	 private String mPageName = "编辑店招页面";
	
	@OnClick(parentId=R.id.comtop,value={R.id.backBtn,R.id.comment})
	public void onbackBtn(View v){
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			// The Intent names ShopInfoActivity, but setResult hands it back to whichever activity
			// started this one for a result.
			Intent data = new Intent(mContext, ShopInfoActivity.class);
			// An empty editor returns a fixed default line instead of an empty string.
			if (edscope.getText().length() == 0) {
				data.putExtra("VAL", "你赚钱的方式很特别");
			} else {
				data.putExtra("VAL", edscope.getText().toString());
			}
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_edit_shopscope);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		headTV.setText("店铺推荐语");
		try{
			// getExtras returns null when no extras were passed; the catch then leaves ascope
			// null.
			ascope = getIntent().getExtras().getString("VAL");
		}catch(Exception e){
			
		}
		
		initView();
	}
	
	private void initView() {
		edscope.setText(ascope);
        adapter = new TextLineAdapter(mContext);
        adapter.setTextStyle(16, Color.rgb(129, 129, 129), 16);
        LVSCOPE.setAdapter(adapter);
        LVSCOPE.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Suggestions are held as AreaInfo, so the text copied in is area_name, which
				// trans2AreaInfo filled from scope_content.
				edscope.setText(adapter.getItem(position).area_name);
			}
        	
		});
        // The watcher is added after setText(ascope), so the counter only reflects the text from
        // the first edit on. Example: typing a 12th character shows "(12/50)".
        edscope.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_calculate.setText("("+String.valueOf(s.length()) + "/50" + ")");	
			}
		});
        getScope();
	}
	/*view点击事件处理*/
	@OnClick(R.id.LChange)
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.LChange:
			getScope();
			break;
		}
	}
	
	@Override
	protected void onResume() {
	    MobclickAgent.onPageStart(mPageName); //统计页面
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    MobclickAgent.onPageEnd(mPageName);
	    super.onPause();
	}

	private void getScope(){
		// Fetched by GET without a progress dialog; a network failure or a non-"0" error leaves
		// the current list unchanged.
		baseBO.getScope().setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String error = json.getString("error");
					// An "error" of "0" means success, and "result" then holds the JSON array text
					// that Gson turns into Scope objects.
					if(TextUtils.equals(error, "0")){
						Gson gson = new Gson();
						List<Scope> list = gson.fromJson(res,new TypeToken<List<Scope>>(){}.getType());
						List<AreaInfo> lst = trans2AreaInfo(list);
						adapter.setList(lst);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onError(String msg) {
				
			}
		}).invokeByGET();
	}
	
	/**
	 * Copies scope_id to area_id and scope_content to area_name, keeping the order; a null list
	 * gives an empty one. Example: two Scope entries produce two AreaInfo entries at the same
	 * positions.
	 */
	private List<AreaInfo> trans2AreaInfo(List<Scope> list){
    	List<AreaInfo> res = new ArrayList<AreaInfo>();
    	if(list!=null){
    		for(int i=0;i < list.size();i++){
        		AreaInfo ai = new AreaInfo();
        		ai.area_id = list.get(i).scope_id;
        		ai.area_name = list.get(i).scope_content;
        		res.add(ai);
        	}
    		return res;
    	}else{
    		return res;
    	}
    }
}
