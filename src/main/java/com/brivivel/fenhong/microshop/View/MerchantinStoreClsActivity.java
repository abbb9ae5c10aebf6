/*
 * Picker screen for store categories: it reads a JSON list of Merchantin_StoreCls from the "VAL"
 * extra, shows it in a pull-to-refresh list, and returns the tapped item as JSON under "VAL" with
 * RESULT_OK, then closes.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Merchantin_StoreCls;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MerchantinStoreClsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.PullableView.PullRefreshListener;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.List;

public class MerchantinStoreClsActivity extends BaseActivity {
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	private MerchantinStoreClsAdapter adapter;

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
		// Reuses the deposit record layout for its pull-to-refresh list view.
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
		headTV.setText("选择店铺分类");
		comment.setVisibility(View.INVISIBLE);
		refresh_view.setOnRefreshListener(new PullRefreshListener());
		// Any failure reading or parsing the extra, such as missing extras or malformed JSON, is
		// caught and leaves the adapter unset, so the list stays empty and no item can be clicked.
		try {
			String json = getIntent().getExtras().getString("VAL");
			List<Merchantin_StoreCls> list = new Gson()
					.fromJson(
							json,
							new TypeToken<List<Merchantin_StoreCls>>() {
							}.getType());
			adapter = new MerchantinStoreClsAdapter(mContext);
			adapter.setList(list);
			content_view.setAdapter(adapter);
		} catch (Exception e) {

		}
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The component named in this Intent does not route it; setResult delivers the
				// Intent to whichever activity started this one for a result.
				Intent i = new Intent(mContext, MerchantinStep2Activity.class);
				// The item travels as a JSON string because the extra holds a String; the receiver
				// must parse it back into Merchantin_StoreCls.
				i.putExtra("VAL", new Gson().toJson(adapter.getItem(position)));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
