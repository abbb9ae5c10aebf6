/*
 * Picker screen for store grades: it parses a JSON list of Merchantin_grade from the "VAL" extra,
 * shows it in a pull-to-refresh list, and on a tap returns that grade serialized to JSON under
 * "VAL" with RESULT_OK before finishing.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Merchantin_grade;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MerchantingradeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.PullableView.PullRefreshListener;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.List;

public class MerchantingradeActivity extends BaseActivity {
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	private MerchantingradeAdapter adapter;

	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn })
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		// Shares the deposit record layout so the same refresh_view and content_view ids resolve.
		setContentView(R.layout.activity_deposit_record);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	private void initView() {
		headTV.setText("选择店铺等级");
		comment.setVisibility(View.INVISIBLE);
		refresh_view.setOnRefreshListener(new PullRefreshListener());
		// If the extras are absent or the JSON does not parse, the exception is swallowed and no
		// adapter is attached, leaving an empty list with nothing to click.
		try {
			String json = getIntent().getExtras().getString("VAL");
			List<Merchantin_grade> list = new Gson()
					.fromJson(json, new TypeToken<List<Merchantin_grade>>() {
					}.getType());
			adapter = new MerchantingradeAdapter(mContext);
			adapter.setList(list);
			content_view.setAdapter(adapter);
		} catch (Exception e) {

		}
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Naming MerchantinStep2Activity here does not pick the receiver; setResult hands
				// the Intent back to the activity that started this picker for a result.
				Intent i = new Intent(mContext, MerchantinStep2Activity.class);
				// The chosen grade is serialized with Gson into the "VAL" extra; the receiving
				// screen has to parse it back into Merchantin_grade.
				i.putExtra("VAL", new Gson().toJson(adapter.getItem(position)));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
